/*
 * Steers a unit toward a nearby ally target in timed steps. activate() keeps or reselects the
 * target through findNearest, points a placement child at it, and reads distance and angle through
 * VisualScene.computeDirection into the inherited distances array. tick() imposes a wait after
 * each step, shorter when the target is farther. When the wait ends, tick picks a new attackMode
 * and range; activate then tries placement within that range and, if placement fails, issues
 * movement modes through unit.status and applyFlag. When no target is found, the controller
 * registers itself as an attack listener, so onAttack can supply one.
 */
package unnamed;

import java.util.Vector;

public class AiController extends CalloutPlacer
	implements AttackListener
{
	/**
	 * Distance to the current target, where Integer.MAX_VALUE means none; onAttack replaces the
	 * target only with a closer unit.
	 */
	public int bestDistance = -1;

	public long lastTime = -1L;

	public boolean hasTarget = false;

	public boolean moved = false;

	public static int DEFAULT_RANGE = 50;

	public int attackMode = 2;
	public int range = DEFAULT_RANGE;

	public boolean active = false;

	public AiController( Unit owner)
	{
		super(owner);
	}

	/**
	 * With no child there is nothing to place, so this succeeds at once; otherwise it defers to
	 * tryPlaceWithin with both bounds.
	 */
	public boolean checkRange( int minDistance, int maxRadius)
	{
		if (this.child == null)
			return true;

		return tryPlaceWithin(this.child, minDistance, maxRadius);
	}

	public void markActive()
	{
		this.active = true;
		this.lastTime = System.currentTimeMillis();
	}

	/**
	 * Caps the placement radius by distance band: 120 gives 100, 70 gives 50 and 40 gives 30.
	 */
	public int walkLimit( int distance )
	{
		if (distance > 100)
			return 100;
		if (distance > 50)
			return 50;
		return 30;
	}

	/**
	 * Returns true while the unit must keep waiting. It returns false when activate may act,
	 * either because no step is pending or because the wait just ended.
	 */
	public boolean tick(int distance)
	{
		if (!(this.active)) {
			return false;
		}
		int delay;
		if (distance > 100)
			delay = 0;
		else if (distance > 50)
			delay = 200;
		else {
			delay = 300;
		}

		// A busy unit restarts the wait, so the delay counts from the moment it becomes idle;
		// meanwhile it only turns to face the target.
		if (this.unit.isBusy())
		{
			this.lastTime = System.currentTimeMillis();

			if (this.unit.hasFlag(0))
			{
				VisualScene.computeDirection(this.unit, this.unit.target, distances);

				if (this.unit.getAngle() != distances[1])
				{
					// The new angle is stored as the status mode with the sign bit set.
					this.unit.status.mode = Integer.MIN_VALUE | distances[1];
					this.unit.status.active = true;
					this.unit.applyFlag(0);
				}

			}

			return true;
		}

		if (System.currentTimeMillis() - this.lastTime > delay)
		{
			int mode;
			// Picks a mode counted from 5 or from 2; both draws span slotCount - 1 values.
			if (GameHelper.nextRandom(3) == 1)
				mode = GameHelper.nextRandom((this.unit.slotCount - 2 + 1)) + 5;
			else {
				mode = GameHelper.nextRandom((this.unit.slotCount - 2 + 1)) + 2;
			}

			this.attackMode = mode;

			ElementHolder motion = this.unit.shapeAt(this.attackMode);

			// A missing shape falls back to mode 2, but range is still taken from the returned
			// shape's width.
			if (motion == ViewNode.NULL_SHAPE)
				this.attackMode = 2;

			this.range = motion.width;
			// Narrow shapes get a floor of 60 for modes above 4 and 40 otherwise; modes above 4
			// are then shifted by nextRandom(20) - 10.
			if (this.range < 20)
			{
				if (this.attackMode > 4)
					this.range = 60;
				else {
					this.range = 40;
				}

			}

			if (this.attackMode > 4)
			{
				this.range += (GameHelper.nextRandom(20) - 10);
			}

			this.active = false;

			return false;
		}

		return true;
	}

	public boolean activate()
	{
		// Remembered so that a target with a different type tag gets a fresh placement child
		// below.
		int previousTargetId = (this.unit.target == null) ? -1 : (
			this.unit.target.typeTag).intValue();

		BattleScene scene = this.unit.getMap();

		if (this.unit.target == null)
		{
			findNearest();
		}
		else if (this.unit.target.getMap() != scene)
		{
			findNearest();
		}
		else if ((this.unit.target.isAlive()) && 
			(VisualScene.distanceBetween(this.unit, this.unit.target) <= 50))
		{
			// An alive target within 50 is kept unless it has allies and this unit is not one of
			// them.
			if ((this.unit.target.getAllyCount() >= 1) && 
				(!(this.unit.target.isAlly(this.unit))))
				findNearest();
		}
		else
		{
			findNearest();
		}

		if (this.unit.target == null)
		{
			return false;
		}

		if (previousTargetId != this.unit.target.typeTag.intValue())
		{
			RangeValue point = new RangeValue();
			point.source = this.unit.target;

			super.setChild(point);
		}

		VisualScene.computeDirection(this.unit, this.unit.target, distances);

		int distance = distances[0];

		// Far targets reset range to the default 50.
		if (distance > DEFAULT_RANGE)
		{
			this.range = DEFAULT_RANGE;
		}

		if (tick(distance)) {
			return true;
		}
		// When placement fails, movement steps follow: mode 1 repeated k times, then one final
		// mode. attackMode 7 gives two mode-1 steps and then mode 2; attackMode 3 gives one mode-1
		// step and then mode 1.
		if (!(checkRange(this.range, walkLimit(distance))))
		{
			int k = this.attackMode - 5;
			if (k < 0)
				k = this.attackMode - 2;

			for (int m = 0; m < k; ++m)
			{
				this.unit.status.mode = 1;
				this.unit.status.active = true;
				this.unit.applyFlag(0);
			}

			k = (this.attackMode - 5 >= 0) ? 2 : 1;
			this.unit.status.active = true;
			this.unit.status.mode = k;
			this.unit.applyFlag(0);

			this.hasTarget = false;
			this.moved = true;
		}
		else
		{
			this.moved = false;
		}

		// Starts the next wait, which tick measures from lastTime.
		markActive();

		return true;
	}

	// Picks the closest living ally within 50 as the new target, dropping allies that are too far away.
	private void findNearest()
	{
		this.unit.target = null;
		this.bestDistance = Integer.MAX_VALUE;

		Vector allies = this.unit.getAllies();

		for (int i = 0; i < allies.size(); ++i)
		{
			Unit ally = (Unit)allies.elementAt(i);

			if (ally.isAlive())
			{
				int distance = VisualScene.distanceBetween(this.unit, ally);

				// Allies beyond 50 are removed from the unit's ally list whether or not a target
				// is found.
				if (distance > 50)
				{
					this.unit.removeAlly(ally);
				}
				else if (distance < this.bestDistance)
				{
					this.unit.target = ally;
					this.bestDistance = distance;
				}

			}
		}

		allies = null;

		// With no target, onAttack takes over and compares candidates against MAX_VALUE.
		if (this.unit.target == null)
		{
			this.bestDistance = Integer.MAX_VALUE;
			this.unit.addListener(this);
		}
	}

	public void onAttack( Unit source, Unit target )
	{
		// If the attacked unit has several allies and the attacker is one of them, it becomes the
		// target outright. Setting bestDistance to 0 then blocks any later replacement by
		// distance.
		if (target.getAllyCount() > 1)
		{
			if (target.isAlly(source))
			{
				this.bestDistance = 0;

				this.unit.target = null;
				this.unit.target = target;
			}

			return;
		}

		int distance = VisualScene.distanceBetween(source, target);

		// Units closer than 50 become allies of the attacker; the target switches only if this
		// unit is closer than the best so far.
		if (distance < 50) {
			source.addAlly(target);
		}
		if (distance < this.bestDistance)
		{
			this.unit.target = target;
			this.bestDistance = distance;
		}
	}
}
