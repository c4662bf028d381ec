/*
 * Extends Unit with a charge meter held in static fields, so every instance shares one meter.
 * canRun decides per slot whether an action may start, checking liveness, flags and, in mode 3, a
 * full meter before it starts or queues actions. onSlotCleared stops slot 2 once slot 0 or 1 ends.
 */
package unnamed;

public class Combat extends Unit {

	private static int elapsedTicks = 0;
	private static int progressPercent = 0;

	// Advances the charge meter; it reaches 100 after 30 calls.
	public static void advanceCharge() {
		elapsedTicks++;
		// Integer division: after 15 calls this gives 15 * 100 / 30 = 50, and from call 30 on the
		// clamp below holds it at 100.
		progressPercent = elapsedTicks * 100 / 30;
		progressPercent = progressPercent > 100 ? 100 : progressPercent;
	}

	public static void resetProgress() {
		elapsedTicks = 0;
		progressPercent = 0;
	}

	public static int getProgressPercent() {
		return progressPercent;
	}

	public boolean canRun(int slotIndex) {
		switch (slotIndex) {
		case 0:
			if (!isAlive())
				return false;
			// In mode 3 the slot needs a full meter, and running the action uses the meter up
			// through the reset.
			if (status.mode == 3) {
				if (getProgressPercent() < 100)
					return false;
				resetProgress();
				startAction(0);
			}
			if (hasFlag(1))
				return false;
			startAction(0);
			queueAction(2);
			return true;
		case 1:
			if (hasFlag(1))
				return false;
			startAction(1);
			queueAction(2);
			return true;
		case 2:
			if (!isAlive())
				return false;
			if (hasFlag(0)) {
				if (!status.keyHeld) {
					// Combines the sign bit with the key code, so the stored mode is negative and
					// can never equal modes 1 to 3.
					status.mode = Integer.MIN_VALUE | status.keyCode;
					status.active = false;
					applyFlag(0);
				}
				return true;
			} else {
				if (isBusy())
					if (!hasFlag(2) && !hasFlag(1))
						return false;
			}
			return true;
		default:
			super.startAction(slotIndex);
			return true;
		}
	}

	public void onSlotCleared(int slotIdx) {
		if (!isBusy())
			setTimer(0, Integer.MAX_VALUE);
		if (slotIdx == 1 || slotIdx == 0)
			stopAction(2);
	}
}
