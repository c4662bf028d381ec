/*
 * Game room canvas that shows a sequence of intro stage scenes until a BattleScene is active, and
 * then shows that session. test, the IntPredicate method, takes an elapsed amount capped at 10. It
 * swaps in a pending session, counts down two cooldown slots and advances the session's pending
 * actions, asking for a repaint when they report a change. Slot 0 paces the stage scenes, or sends
 * a timer request when no sequence is running; slot 1 makes the main panel blink after an item is
 * used. Key presses set the selected actor's status and flags, and four keys map to facing angles.
 */
package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public class GameRoom extends GameCanvas implements Closeable, IntPredicate {

    public Font font;
    public AnimationTicker tickTimer;
    /**
     * currentValues holds each slot's period and is -1 while the slot is off; limits holds the
     * time left before the slot fires.
     */
    public int[] currentValues;
    public int[] limits;
    public int progress;
    public BattleScene currentSession;
    public BattleScene pendingSession;
    public long lastTickTime;
    public int tickCount;
    public byte[] pendingData;
    /**
     * Scenes shown in order during the intro; STEP_DELAYS gives the delay set on entering each
     * one.
     */
    public static final int[] ROOM_IDS = {
            -32020, -32021
    };
    public static final int[] STEP_DELAYS = {
        100, 300
    };
    public int stageIndex;
    public NavigationPage stageResource;
    private boolean blinkPhase;
    public boolean active;
    /**
     * KEY_CODES and KEY_ANGLES are parallel: the key at index i faces the angle at index i.
     */
    private static int[] KEY_CODES = {
        2, 5, 1, 6
    };
    private static int[] KEY_ANGLES = {
        180, 0, 90, 270
    };

    public GameRoom() {
        font = Font.getFont(0, 0, Font.SIZE_SMALL);
        currentValues = new int[] {
            -1, -1
        };
        // Slot 0 starts with 500 left, but it does not count down until currentValues[0] becomes
        // positive.
        limits = new int[] {
            500, -1
        };
        tickCount = 0;
        stageIndex = -1;
        blinkPhase = false;
        active = true;
        GameHelper.setDisplay(this);
        // The first scene loads here; drawContent starts its delay on the first paint without a
        // session.
        stageResource = ResourceLoader.loadRoomScene(ROOM_IDS[0]);
    }

    public void clearCooldown(int slot) {
        currentValues[slot] = -1;
    }

    public void setCooldown(int slot, int amount) {
        if (slot >= 0 && slot < currentValues.length) {
            currentValues[slot] = amount;
            // Only shortens the time left; a longer amount takes effect after the next firing.
            if (limits[slot] > amount) {
                limits[slot] = amount;
            }
        }
    }

    public void setCooldownFull(int slot, int amount) {
        if (slot >= 0 && slot < currentValues.length) {
            currentValues[slot] = amount;
            limits[slot] = amount;
        }
    }

    // Counts down every active slot and fires its event when it runs out, then restarts it.
    private void tickCooldowns(int n) {
        // Each slot fires at most once per call: a slot with 30 left and n 10 drops to 20, and
        // once it goes below zero it fires and restarts from its period.
        if (n > 10) {
            n = 10;
        }
        for (int slot = 0; slot < currentValues.length; slot++) {
            if (currentValues[slot] > 0) {
                limits[slot] -= n;
                if (limits[slot] < 0) {
                    handleEvent(slot);
                    limits[slot] = currentValues[slot];
                }
            }
        }
    }

    public boolean useItem(int n) {
        // Succeeds only while the item slot is off. Slot 1 then fires every 40, and progress sets
        // how many blink steps follow: n 20 gives 50.
        if (currentValues[1] < 0) {
            setCooldownFull(1, 40);
            progress = n * 100 / 40;
            if (mainPanel != null) {
                mainPanel.setLocked(true);
            }
            return true;
        }
        // Otherwise the item is refused and the main panel shows a message.
        if (mainPanel != null) {
            mainPanel.show(0, "\u4f60\u521a\u521a\u4f7f\u7528\u8fc7\u836f\u54c1,\u6682\u65f6\u4e0d\u80fd\u4f7f\u7528", 0, null);
        }
        return false;
    }

    public void handleEvent(int slot) {
        switch (slot) {
            case 0:
                // While a stage sequence runs, each firing replaces the scene with the next one;
                // after the last scene, resource set 0 loads and the sequence ends at -1.
                if (stageIndex != -1) {
                    if (stageResource != null) {
                        stageResource.disable();
                        stageResource = null;
                    }
                    stageIndex++;
                    if (stageIndex >= ROOM_IDS.length) {
                        ResourceLoader.loadResourceSet(0);
                        stageIndex = -1;
                        return;
                    }
                    setCooldownFull(0, STEP_DELAYS[stageIndex]);
                    stageResource = ResourceLoader.loadRoomScene(ROOM_IDS[stageIndex]);
                    return;
                } else {
                    // With no sequence running, the firing asks the server for the session's
                    // timer.
                    sendTimeRequest();
                    return;
                }
            case 1:
                updateBlink();
                return;
            default:
                return;
        }
    }

    private void updateBlink() {
        // Each firing uses one step. Once progress drops below zero, the panel is unlocked and
        // slot 1 turns off, which lets useItem succeed again.
        progress--;
        if (progress < 0) {
            if (mainPanel != null) {
                mainPanel.setLocked(false);
                requestRepaint();
            }
            clearCooldown(1);
            return;
        }
        // Until then the lock flips on each firing, which makes the panel blink.
        blinkPhase = !blinkPhase;
        if (mainPanel != null) {
            mainPanel.setLocked(blinkPhase);
            requestRepaint();
        }
    }

    public void sendTimeRequest() {
        if (currentSession == null) {
            return;
        }
        // Nothing is sent until the session has a pending kind other than ZERO and a selected
        // entry; the command carries the kind and the entry's coordinates.
        if (currentSession.pendingKind == BattleScene.ZERO) {
            return;
        }
        AnchorItem entry = currentSession.selected;
        if (entry == null) {
            return;
        }
        String cmd = "j_timerequest " + currentSession.pendingKind + " " + entry.getX() + " " + entry.getY();
        ServerConnection.getInstance().send(ProtocolMessages.fromText(cmd), -1);
    }

    public void storeData(Integer key, byte[] value) {
        // Only key 12 is kept; a later press of key 12 feeds this payload to parseBytes through
        // flushData.
        if (key.shortValue() == 12) {
            pendingData = value;
        }
    }

    public void flushData() {
        if (currentSession != null && currentSession.selected != null) {
            // Runs only while the selected unit is alive and some data has been stored.
            if (!currentSession.selected.isAlive()) {
                return;
            }
            if (pendingData != null) {
                VMTask.getInstance().parseBytes(pendingData);
                return;
            }
            return;
        }
    }

    /**
     * tickCount goes one lower per stopTimer and one higher per startTimer, capped at zero. Only
     * on reaching zero is the ticker created if needed, resumed and timestamped.
     */
    public void startTimer() {
        // Two stopTimer calls need two startTimer calls before the ticker resumes: -2 goes to -1,
        // then to 0.
        tickCount++;
        if (tickCount >= 0) {
            tickCount = 0;
        }
        if (tickCount == 0) {
            if (tickTimer == null) {
                tickTimer = new AnimationTicker(this, true);
            }
            tickTimer.resume();
            lastTickTime = System.currentTimeMillis();
        }
    }

    public void stopTimer() {
        tickCount--;
        // Pauses on every call; resuming waits until all stops have been matched.
        if (tickTimer != null) {
            tickTimer.pause();
        }
    }

    public synchronized void resumeSession() {
        setPendingSession(currentSession);
    }

    public synchronized void setPendingSession(BattleScene session) {
        // A pending session that differs from the current one is not replaced until
        // activatePending consumes it.
        if (pendingSession == null || pendingSession == currentSession) {
            pendingSession = session;
        }
    }

    public synchronized void activatePending() {
        if (pendingSession != null) {
            // Asks for the main panel first, since switchSession writes the session title to its
            // footer.
            requireMainPanel();
            switchSession(pendingSession);
            requestRepaint();
            pendingSession = null;
        }
    }

    private void switchSession(BattleScene session) {
        // Any pinned form is closed on every switch, even when the session is unchanged.
        if (pinnedForm != null) {
            pinnedForm.disable();
            pinnedForm = null;
        }
        // updateAll runs even for the current session; only a different session resets the old one
        // and restarts slot 0 at 500.
        session.updateAll();
        if (session == currentSession) {
            return;
        }
        if (currentSession != null) {
            currentSession.reset();
            currentSession = null;
        }
        currentSession = session;
        setCooldownFull(0, 500);
        mainPanel.setFooter(currentSession.title);
        requestRepaint();
    }

    public void reset() {
        if (currentSession != null) {
            currentSession.reset();
            currentSession = null;
        }
    }

    public boolean test(int amount) {
        if (amount > 10) {
            amount = 10;
        }
        activatePending();
        tickCooldowns(amount);
        if (currentSession != null) {
            // hitBoxTimer counts down only while it is positive, and a repaint is asked for once
            // it drops below zero.
            if (GameHelper.hitBoxTimer > 0) {
                GameHelper.hitBoxTimer -= amount;
                if (GameHelper.hitBoxTimer < 0) {
                    requestRepaint();
                }
            }
            // Setting frameChanged here makes the GameCanvas loop add its timings for this pass.
            if (currentSession.doPendingActions(amount)) {
                frameChanged = true;
                requestRepaint();
            }
        }
        // Returns true on every call.
        return true;
    }

    public void drawContent(Graphics g) {
        g.setFont(font);
        if (currentSession == null) {
            // The first paint without a session starts the stage sequence at index 0 with its
            // delay, provided the first scene loaded.
            if (stageResource != null && stageIndex == -1) {
                stageIndex = 0;
                setCooldownFull(0, STEP_DELAYS[stageIndex]);
            }
            g.setColor(0xffffff);
            // Clip and fill use the negated translation, so the white rectangle covers the whole
            // canvas wherever the origin is.
            g.setClip(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
            g.fillRect(-g.getTranslateX(), -g.getTranslateY(), getWidth(), getHeight());
        } else {
            try {
                // The cast requires the selected unit to be a Combat; any other type throws and is
                // logged below.
                Unit human = (Combat) currentSession.selected;
                if (mainPanel != null && human != null) {
                    // Bars 0 and 1 show hp and mana as percentages of their maxima, and bar 2 the
                    // shared charge meter.
                    mainPanel.setBar(0, Utils.percent(human.hp, human.maxHp));
                    mainPanel.setBar(1, Utils.percent(human.mana, human.maxMana));
                    mainPanel.setBar(2, Combat.getProgressPercent());
                }
                currentSession.paint(g);
            } catch (Exception e) {
                e.printStackTrace();
                Log.logError(new StringBuffer("room.draw:").append(e.toString()).toString());
            }
        }
    }

    public void onKeyPressed(int keyCode) {
        if (currentSession == null) {
            return;
        }
        if (currentSession.selected == null) {
            return;
        }
        try {
            ActorStatus state = currentSession.selected.status;
            int flag = -1;
            // Keys 9 to 11 select modes 1 to 3 and apply flag 0, direction keys set the facing and
            // apply flag 2, and the other keys act without a flag.
            switch (keyCode) {
                case 8:
                    mainPanel.useIcon();
                    break;
                case 9:
                    state.active = true;
                    state.mode = 1;
                    flag = 0;
                    break;
                case 10:
                    state.active = true;
                    state.mode = 2;
                    flag = 0;
                    break;
                case 11:
                    state.active = true;
                    state.mode = 3;
                    flag = 0;
                    break;
                case 12:
                    flushData();
                    break;
                case 13:
                    PacketCache.dispatch((short) -10);
                    break;
                case 14:
                    PacketCache.dispatch((short) -30002);
                    break;
                default:
                    int angle = keyAngle(keyCode);
                    if (angle >= 0) {
                        state.keyCode = angle;
                        state.keyHeld = false;
                        // A press stores keyHeld false and a release stores true, and both reset
                        // keyTimer to -1.
                        state.keyTimer = -1;
                        flag = 2;
                    }
                    break;
            }
            if (flag != -1) {
                currentSession.selected.applyFlag(flag);
            }
        } catch (Exception e) {
            Log.logError(new StringBuffer("keyPressded:").append(e.toString()).toString());
        }
    }

    public void onKeyReleased(int keyCode) {
        if (currentSession == null) {
            return;
        }
        if (currentSession.selected == null) {
            return;
        }
        int angle = keyAngle(keyCode);
        if (angle >= 0) {
            ActorStatus state = currentSession.selected.status;
            state.keyCode = angle;
            state.keyHeld = true;
            state.keyTimer = -1;
            currentSession.selected.applyFlag(2);
        }
    }

    // Maps a direction key to its facing angle, or -1 if it is not a direction key.
    public static int keyAngle(int keyCode) {
        for (int i = 0; i < KEY_CODES.length; i++) {
            if (KEY_CODES[i] == keyCode) {
                return KEY_ANGLES[i];
            }
        }
        return -1;
    }

    public void addForm(Sprite form) {
        // Adding a form that is hidden and active stops the ticker, and removing such a form
        // starts it again, so tickCount stays balanced.
        if (form.hidden && form.active) {
            stopTimer();
        }
        super.addForm(form);
    }

    public void removeForm(Sprite form) {
        if (form.hidden && form.active) {
            startTimer();
        }
        super.removeForm(form);
    }
}
