package unnamed;

/**
 * Walks the owner (kind 2): along the walk order in its status until the distance is covered or
 * something blocks it, or else along the direction key until the key is released. The walk
 * motion (pose 1) sets the pace: each tick the owner goes as far as the current frame moves.
 */
public class WalkAction extends ActionState
{
    public static final int POSE = 1;

    public int getKind()
    {
        return 2;
    }

    public boolean start()
    {
        return owner.findPart( POSE, Integer.MAX_VALUE ) != -1;
    }

    /**
     * A new request only changes what update reads from the status.
     */
    public boolean isFinished()
    {
        return true;
    }

    public boolean update( int timeDelta )
    {
        ActorStatus status = owner.status;
        boolean order = !status.finished;
        if( !order && status.keyHeld )
        {
            return false;
        }
        int angle = order ? status.angle : status.keyCode;
        if( angle != owner.getAngle() )
        {
            owner.setAngle( angle );
        }
        owner.advance( timeDelta );
        int step = owner.getFrameStep();
        if( order && step > status.distance )
        {
            step = status.distance;
        }
        if( step > 0 && owner.moveBy( step ) != null && order )
        {
            status.distance = 0;
        }
        if( order )
        {
            status.distance -= step;
            if( status.distance <= 0 )
            {
                status.finished = true;
                return false;
            }
        }
        return true;
    }

    /**
     * An interrupted walk order is over too.
     */
    public void finish()
    {
        owner.status.finished = true;
    }
}
