package unnamed;

/**
 * One kind of action a MoveAction runs. start refuses with false; update returns false when the
 * action is done; isFinished is called when the same kind is requested again while it runs.
 */
public abstract class ActionState
{
    public MoveAction owner;

    public abstract int getKind();

    public abstract boolean start();

    public abstract boolean isFinished();

    public abstract boolean update( int timeDelta );

    public abstract void finish();

    public void detach()
    {
        owner = null;
    }

    /**
     * The owner struck hit: it keeps the unit as a target.
     */
    public void notifyOwner( Unit hit )
    {
        if( owner instanceof Unit )
        {
            ( ( Unit )owner ).addTarget( hit );
        }
    }
}
