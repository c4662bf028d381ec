package unnamed;

/**
 * A scene item that moves and runs actions, one action of each kind at most. A kind's flag bit is
 * set while it is requested or running; only one action runs at a time, since all of them play on
 * the one FrameSequencer. Between actions the idle pose in status plays. Moving items live in
 * layer 1.
 */
public class MoveAction extends ViewNode
{
    public ActorStatus status = new ActorStatus();
    public ActionState[] entries = new ActionState[5];
    private int flagBits;
    /**
     * What the last move of each running kind ran into: a ViewNode, an int[] box, or null.
     */
    private Object[] hits = new Object[5];
    private int facing;

    public MoveAction()
    {
        activeIndex = 1;
    }

    /**
     * Requests an action of this kind; canRun decides, and may start it at once.
     */
    public void applyFlag( int kind )
    {
        if( canRun( kind ) )
        {
            flagBits |= 1 << kind;
        }
    }

    public boolean hasFlag( int kind )
    {
        return ( flagBits & ( 1 << kind ) ) != 0;
    }

    public void queueAction( int kind )
    {
        flagBits |= 1 << kind;
    }

    public boolean isBusy()
    {
        return running() >= 0;
    }

    private int running()
    {
        for( int i = 0; i < entries.length; i++ )
        {
            if( entries[i] != null )
            {
                return i;
            }
        }
        return -1;
    }

    public boolean canRun( int kind )
    {
        startAction( kind );
        return true;
    }

    /**
     * Called after the action of this kind finished.
     */
    public void onSlotCleared( int kind )
    {
    }

    /**
     * A running action of this kind is asked to take the request again. Otherwise the running
     * action ends and a new one of this kind starts; one that refuses clears the kind's flag.
     */
    public void startAction( int kind )
    {
        ActionState action = entries[kind];
        if( action != null )
        {
            action.isFinished();
            return;
        }
        int other = running();
        if( other >= 0 )
        {
            stopAction( other );
        }
        action = TaskPool.obtain( kind );
        if( action != null )
        {
            action.owner = this;
            if( action.start() )
            {
                entries[kind] = action;
                flagBits |= 1 << kind;
                return;
            }
            action.detach();
        }
        flagBits &= ~( 1 << kind );
    }

    /**
     * Ends the action of this kind, if it runs, and clears its flag.
     */
    public void stopAction( int kind )
    {
        flagBits &= ~( 1 << kind );
        ActionState action = entries[kind];
        if( action != null )
        {
            entries[kind] = null;
            action.finish();
            action.detach();
            onSlotCleared( kind );
        }
    }

    /**
     * Plays pose for timeout passes as the idle pose, unless the pose is locked.
     */
    public void setTimer( int pose, int timeout )
    {
        if( status.locked )
        {
            return;
        }
        status.state = pose;
        status.timeout = timeout;
        findPart( pose, timeout );
    }

    public boolean isOwnerReady()
    {
        return flagBits != 0 || isBusy() || sequencer.frames != null;
    }

    /**
     * One tick: the running action goes on, or a requested one starts, or the idle pose plays on.
     */
    public void notifyOwner( int timeDelta )
    {
        int kind = running();
        if( kind >= 0 )
        {
            if( !entries[kind].update( timeDelta ) )
            {
                stopAction( kind );
            }
            return;
        }
        for( kind = 0; kind < entries.length; kind++ )
        {
            if( hasFlag( kind ) )
            {
                startAction( kind );
                return;
            }
        }
        if( advance( timeDelta ) == -1 )
        {
            findPart( status.state, status.timeout );
        }
    }

    /**
     * Angles count counterclockwise from the right, so 90 faces up the screen.
     */
    public void setAngle( int angle )
    {
        facing = angle;
        sequencer.setDirection( angle / 90 % 4 );
    }

    public int getAngle()
    {
        return facing;
    }

    /**
     * Moves by dx, dy as far as the scene's edges, clip rects and other items allow, and returns
     * what stopped it (kept as the running kind's target), or null.
     */
    public Object moveBy( int dx, int dy )
    {
        if( handler == null || bindings == null || bindings.getItem() == null )
        {
            return null;
        }
        Object hit = handler.clipSpriteMove( this, dx, dy );
        Object blocker = handler.moveAndVisit( this, offsetX, offsetY, null );
        if( blocker != null )
        {
            hit = blocker;
        }
        setPosition( posX + offsetX, posY + offsetY );
        int kind = running();
        if( kind >= 0 )
        {
            hits[kind] = hit;
        }
        return hit;
    }

    /**
     * Moves distance along the facing.
     */
    public Object moveBy( int distance )
    {
        return moveBy( VisualScene.cosStep( distance, facing ), -VisualScene.sinStep( distance, facing ) );
    }

    public Object getTarget( int kind )
    {
        return hits[kind];
    }

    public void clearTarget( int kind )
    {
        hits[kind] = null;
    }

    /**
     * Fills box with the current frame's hit box; false when the frame has none.
     */
    public boolean getHitBox( int[] box )
    {
        return sequencer.frames != null && sequencer.checkCollision( posX, posY, box );
    }

    /**
     * How far the current frame moved the item since the last advance.
     */
    public int getFrameStep()
    {
        return sequencer.getDelta();
    }

    public int[] getArea()
    {
        return getBounds();
    }
}
