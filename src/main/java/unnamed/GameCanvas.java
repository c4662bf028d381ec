/*
 * Runs the game loop of a canvas on its own thread. Each pass reads one key from the key queue and
 * routes it to the topmost active form, or to the subclass when no form is active. It then runs
 * scheduled tasks once per elapsed 10 ms step and repaints when a repaint was asked for. paint
 * draws the subclass content first and then the form stack on top; its timing counters only grow
 * while frameChanged is set. forms is a stack with later entries on top, and adding or removing a
 * form asks for a repaint under the canvas lock.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public abstract class GameCanvas extends KeyCanvas implements Runnable {

    public Thread thread;
    public Sprite focusedForm;
    public NotificationPanel mainPanel;
    public Sprite pinnedForm;
    public Vector forms;
    /**
     * Set under the canvas lock and cleared by run, which repaints when this flag or
     * repaintPending is set.
     */
    public boolean repaintRequested;
    public boolean repaintPending;
    public String status;
    public String facing;
    public short pendingFormId;
    public static String[] PROFILE_LABELS = {
            "C,", "L", "P", "R", "F", "E", "T"
    };
    /**
     * One slot per label, sized from PROFILE_LABELS so the two arrays stay the same length.
     */
    public static long[] profileTotals = new long[PROFILE_LABELS.length];
    public long lastPaintCost;
    public long formDrawTime;
    public long formDrawCount;
    public long paintTotalTime;
    public long paintTotalCount;
    public long loopTime;
    public long loopCount;
    public long repaintTime;
    public long repaintCount;
    public long paintDrawTime;
    public long paintDrawCount;
    public long paintSum;
    public long paintSumCount;
    public long repaintSumTime;
    public long repaintSumCount;
    /**
     * Log.count value at which the profiling counters were last reset.
     */
    public int lastFrameMark;
    /**
     * Cleared at the start of each loop pass; while it stays false, no timing is added to any
     * counter.
     */
    public boolean frameChanged;

    public long lastTick;
    public long lastTickCheck;

    public abstract void onKeyPressed(int keyCode);

    public abstract void onKeyReleased(int keyCode);

    public abstract void drawContent(Graphics g);

    public GameCanvas() {
        this.pinnedForm = null;
        forms = new Vector(3);
        this.repaintRequested = false;
        this.repaintPending = false;
        this.lastFrameMark = Log.count;
        this.frameChanged = false;

        status = "free";
        facing = "NE";
        pendingFormId = 0;
        lastTick = 0;
        lastTickCheck = 0;
    }

    public void startThread() {
        // Only one loop thread is started; a second call while thread is set does nothing.
        if (thread == null) {
            thread = new Thread(this);
            thread.start();
        }
    }

    public synchronized void requestRepaint() {
        repaintRequested = true;
    }

    public final void dispatchKeyPressed(int keyCode) {
        // Keys 13 and 14 also set the pressed state on the main panel, whichever form then
        // receives the key.
        if ((keyCode == 13 || keyCode == 14) && mainPanel != null) {
            mainPanel.setActionPressed(keyCode, true);
        }
        // The topmost active form takes the key; the subclass handler runs only when no form is
        // active.
        Sprite form = findActiveForm();
        if (form == null) {
            onKeyPressed(keyCode);
        } else {
            form.onKeyPressed(keyCode);
        }
        requestRepaint();
    }

    public final void dispatchKeyReleased(int keyCode) {
        if ((keyCode == 13 || keyCode == 14) && mainPanel != null) {
            mainPanel.setActionPressed(keyCode, false);
        }
        Sprite form = findActiveForm();
        if (form == null) {
            onKeyReleased(keyCode);
        } else {
            form.onKeyReleased(keyCode);
        }
        requestRepaint();
    }

    public synchronized void addForm(Sprite form) {
        // A form with netId -30001 is remembered as pinnedForm and still joins the stack below.
        if (form.netId == -30001) {
            pinnedForm = form;
        }
        // Only one NotificationPanel is tracked. A new one releases the previous panel and goes in
        // at index 0, the bottom, so the other forms paint over it and are searched before it.
        if (form instanceof NotificationPanel) {
            if (mainPanel != null) {
                mainPanel.release();
            }
            mainPanel = (NotificationPanel) form;
            forms.insertElementAt(mainPanel, 0);
        } else if (!forms.contains(form)) {
            forms.addElement(form);
            if (form.locked) {
                focusedForm = form;
            }
        }
        requestRepaint();
    }

    public synchronized void removeForm(Sprite form) {
        forms.removeElement(form);
        if (form instanceof NotificationPanel) {
            mainPanel = null;
        }
        // Focus moves to the topmost remaining locked form, or to null if none is left.
        focusedForm = null;
        for (int i = forms.size() - 1; i >= 0; i--) {
            Sprite candidate = (Sprite) forms.elementAt(i);
            if (candidate.locked) {
                focusedForm = candidate;
                break;
            }
        }
        requestRepaint();
    }

    public synchronized void clearForms() {
        // The loop ends only when forms is empty, so each disable call must take its form off the
        // stack.
        while (forms.size() > 0) {
            ((Sprite) forms.elementAt(0)).disable();
        }
    }

    public synchronized boolean hasForm(short netId) {
        for (int i = 0; i < forms.size(); i++) {
            if (((Sprite) forms.elementAt(i)).netId == netId) {
                return true;
            }
        }
        return false;
    }

    private Sprite findActiveForm() {
        for (int i = forms.size() - 1; i >= 0; i--) {
            Sprite form = (Sprite) forms.elementAt(i);
            if (form.active) {
                return form;
            }
        }
        return null;
    }

    private void paintForms(Graphics g) {
        applyPendingForm();
        // Resets translation and clip to the full canvas, so forms draw in canvas coordinates
        // whatever drawContent left behind.
        g.translate(-g.getTranslateX(), -g.getTranslateY());
        g.setClip(0, 0, getWidth(), getHeight());
        for (int i = 0; i < forms.size(); i++) {
            try {
                Sprite form = (Sprite) forms.elementAt(i);
                // Unlocked forms always paint, bottom to top; a locked form paints only while it
                // is the focused one.
                if (!form.locked || form == focusedForm) {
                    form.applyTranslation(g);
                    form.paint(g);
                }
            } catch (Exception e) {
                // A failing form is logged and skipped, so the forms above it still paint.
                e.printStackTrace();
                Log.logError(new StringBuffer("Document Form painting error: ").append(e.toString()).toString());
            }
        }
    }

    /**
     * Centres horizontally; centres vertically when alignment is 1, otherwise sits at the bottom
     * plus one pixel. A canvas 240 wide and a form 200 wide give originX 20.
     */
    public void layoutForm(Sprite form) {
        form.originX = (getWidth() - form.width) / 2;
        int canvasHeight = getHeight();
        form.originY = (form.alignment == 1) ? ((canvasHeight - form.height) / 2) : (canvasHeight - form.height + 1);
        // anchorX is the width less both side insets: width 200 with offsetX 4 gives 192. anchorY
        // takes offsetY plus 2 off the height.
        form.anchorX = form.width - (form.offsetX << 1);
        form.anchorY = form.height - form.offsetY - 2;
    }

    public void requireMainPanel() {
        if (mainPanel == null) {
            // With no main panel, id -11 is dispatched through PacketCache.
            PacketCache.dispatch((short) -11);
        }
    }

    public void applyPendingForm() {
        // Runs at the start of each form paint. The form whose netId matches goes to
        // PacketCache.deliver, and the id is cleared whether or not a match was found.
        if (pendingFormId != 0) {
            Sprite target = null;
            for (int i = 0; i < forms.size(); i++) {
                if (((Sprite) forms.elementAt(i)).netId == pendingFormId) {
                    target = (Sprite) forms.elementAt(i);
                    break;
                }
            }
            if (target != null) {
                PacketCache.deliver(target);
            }
            pendingFormId = 0;
        }
    }

    public void setPendingFormId(short id) {
        pendingFormId = id;
    }

    public void run() {
        TaskScheduler taskScheduler = TaskScheduler.getInstance();
        lastTick = System.currentTimeMillis();
        lastTickCheck = System.currentTimeMillis();
        // Out-parameter for readInto.
        ShortRingBuffer.Holder holder = new ShortRingBuffer.Holder();
        // The loop ends once thread is cleared (AppMidlet.destroyApp).
        while (thread != null) {
            long loopStart = System.currentTimeMillis();
            frameChanged = false;
            // Profiling counters restart whenever the log counter changes.
            if (Log.count != lastFrameMark) {
                paintSumCount = 0L;
                paintSum = 0L;
                loopCount = 0L;
                loopTime = 0L;
                formDrawCount = 0L;
                formDrawTime = 0L;
                paintDrawCount = 0L;
                paintDrawTime = 0L;
                repaintCount = 0L;
                repaintTime = 0L;
                paintTotalCount = 0L;
                paintTotalTime = 0L;
                repaintSumCount = 0L;
                repaintSumTime = 0L;
                lastFrameMark = Log.count;
            }
            try {
                long pollStart = System.currentTimeMillis();
                // Only one key is handled per pass; a release code carries RELEASE_FLAG, which is
                // masked off before dispatch.
                if (keyQueue.readInto(holder)) {
                    int key = holder.value;
                    if ((key & KeyCanvas.RELEASE_FLAG) != 0) {
                        dispatchKeyReleased(key & KeyCanvas.KEY_MASK);
                    } else {
                        dispatchKeyPressed(key);
                    }
                }
                long pollEnd = System.currentTimeMillis();
                // Whole 10 ms steps since the last tick: 35 ms gives 3. Under 10 ms nothing runs
                // and lastTick stays put, so short passes add up. When steps do run, lastTick
                // jumps to now and the part of a step left over is dropped.
                int steps = (int) (pollEnd - lastTick) / 10;
                boolean shouldPaint = false;
                if (steps > 0) {
                    lastTick = pollEnd;
                    taskScheduler.runTasks(steps);
                    if (frameChanged) {
                        repaintSumTime += System.currentTimeMillis() - pollStart;
                        repaintSumCount += 1L;
                    }
                    // Both flags are read and cleared under the canvas lock, so a requestRepaint
                    // from another thread is either seen here or kept for a later pass.
                    synchronized (this) {
                        if (repaintRequested) {
                            shouldPaint = true;
                            repaintRequested = false;
                        }
                        if (repaintPending) {
                            shouldPaint = true;
                            repaintPending = false;
                        }
                    }
                    // Once destroyApp cleared thread, the display no longer serves repaints.
                    if (shouldPaint && thread != null) {
                        long repaintStart = System.currentTimeMillis();
                        repaint();
                        // serviceRepaints blocks until the pending paint has run, so drawing
                        // finishes before the next key is read.
                        serviceRepaints();
                        if (frameChanged) {
                            repaintTime += System.currentTimeMillis() - repaintStart;
                            repaintCount += 1L;
                        }
                    }
                }
                if (!shouldPaint) {
                    // Sleeps only on passes that did not paint; a pass that painted goes straight
                    // on to the next one.
                    Utils.sleep(75L);
                }
            } catch (Exception e) {
                // Any exception in a pass is printed and the loop carries on.
                e.printStackTrace();
            }
            if (frameChanged) {
                loopTime += System.currentTimeMillis() - loopStart;
                loopCount += 1L;
            }
        }
    }

    public final void paint(Graphics g) {
        long paintStart = System.currentTimeMillis();
        // lastPaintCost covers only the gaps between clock reads at the start and end of paint,
        // not the drawing between them.
        long probeStart = System.currentTimeMillis();
        long probeNow = System.currentTimeMillis();
        lastPaintCost = probeNow - probeStart;
        long drawStart = System.currentTimeMillis();
        // Subclass content paints first, and the forms go on top of it.
        drawContent(g);
        if (frameChanged) {
            paintDrawTime += System.currentTimeMillis() - drawStart;
            paintDrawCount += 1L;
        }
        long formStart = System.currentTimeMillis();
        paintForms(g);
        if (frameChanged) {
            formDrawTime += System.currentTimeMillis() - formStart;
            formDrawCount += 1L;
        }
        probeNow = System.currentTimeMillis();
        lastPaintCost += System.currentTimeMillis() - probeNow;
        if (frameChanged) {
            paintSum += lastPaintCost;
            paintSumCount += 1L;
            paintTotalTime += System.currentTimeMillis() - paintStart;
            paintTotalCount += 1L;
        }
    }

}
