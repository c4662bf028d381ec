package unnamed;

/**
 * A behaviour of a unit the player does not control. owner and unit are the same unit; status is
 * its status, where the behaviour writes walk orders. child is the point or item it goes for.
 */
public abstract class ActorBase implements Closeable
{
    public Unit owner;
    public Unit unit;
    public RangeValue child;
    public ActorStatus status;

    public ActorBase( Unit owner )
    {
        this.owner = owner;
        this.unit = owner;
        this.status = owner.status;
    }

    public void setChild( RangeValue child )
    {
        this.child = child;
    }

    /**
     * One tick of the behaviour; false once it has nothing more to do.
     */
    public abstract boolean activate();

    public void release()
    {
        owner = null;
        unit = null;
        child = null;
        status = null;
    }

    public void close()
    {
        release();
    }
}
