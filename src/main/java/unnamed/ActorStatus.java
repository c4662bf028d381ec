package unnamed;

/**
 * What a unit's actions read and the code that requests them writes, one per MoveAction.
 */
public class ActorStatus
{
    /**
     * Combo request (kind 0): attack mode 1 to 3, or MIN_VALUE | angle for a turn; active forces a
     * new stage.
     */
    public int mode;
    public boolean active;
    /**
     * Direction key (kind 2): its angle, and whether it has been released.
     */
    public int keyCode;
    public boolean keyHeld = true;
    public int keyTimer = -1;
    /**
     * Idle pose: the motion played while no action runs, for timeout passes. A locked pose is
     * kept whatever ends.
     */
    public int state;
    public int timeout = Integer.MAX_VALUE;
    public int priority;
    public boolean locked;
    /**
     * Hit (kind 1): who struck, and the knock-back mode (1 short, 2 long).
     */
    public Unit node;
    public int rangeMode;
    /**
     * Effect (kind 3): the unit it acts for, the animation it plays and its second value.
     */
    public Unit tracked;
    public int targetId;
    public int sourceB;
    /**
     * Walk order (kind 2): angle and distance to go; finished once it is done or blocked.
     */
    public int angle;
    public int distance;
    public boolean finished = true;
}
