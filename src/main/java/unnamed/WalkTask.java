package unnamed;

/**
 * Holds the owner in its idle pose (kind 4) for status.timeout ticks; a new request starts the
 * wait over.
 */
public class WalkTask extends ActionState
{
    private int remaining;

    public int getKind()
    {
        return 4;
    }

    public boolean start()
    {
        remaining = owner.status.timeout;
        return owner.findPart( owner.status.state, Integer.MAX_VALUE ) != -1;
    }

    public boolean isFinished()
    {
        remaining = owner.status.timeout;
        return true;
    }

    public boolean update( int timeDelta )
    {
        owner.advance( timeDelta );
        remaining -= timeDelta;
        return remaining > 0;
    }

    public void finish()
    {
        remaining = 0;
    }
}
