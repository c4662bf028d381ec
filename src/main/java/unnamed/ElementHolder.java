package unnamed;

/**
 * One motion of a unit (an "action desc"): the animations it plays and the numbers of the attack it
 * stands for. createOp builds it for version 14 from big-endian shorts:
 *
 * <pre>
 * index  field
 * 0      width          attack reach in pixels (the AI falls back to 40/60 below 20)
 * 1      recoveryDelay  ticks the combo waits after its last stage
 * 2      counterBase    knock-back mode of a strong hit, minus one
 * 3      effectChance   roll (0..99) at or under which a locked stage spawns an effect
 * 4      effectSourceA  animation id the spawned effect plays
 * 5      effectSourceB  second value handed to the spawned effect (its status.sourceB)
 * 6..    handleIds      animation ids played in order
 * </pre>
 */
public class ElementHolder implements PacketHandler, Disposable
{
    public static final int HEADER = 6;

    public short[] handleIds;
    public int width;
    public int recoveryDelay;
    public int counterBase;
    public int effectChance;
    public int effectSourceA;
    public int effectSourceB;
    /**
     * The animations resolved from handleIds, kept once every id was found.
     */
    private Animation[] handles;

    public boolean load( int id, int version, byte[] data, int offset, int end )
    {
        short[] values = VMTask.toShortArray( data, offset, end );
        if( values.length < HEADER )
        {
            return false;
        }
        width = values[0];
        recoveryDelay = values[1];
        counterBase = values[2];
        effectChance = values[3];
        effectSourceA = values[4];
        effectSourceB = values[5];
        handleIds = new short[values.length - HEADER];
        System.arraycopy( values, HEADER, handleIds, 0, handleIds.length );
        return true;
    }

    public boolean install( short id, Object parent )
    {
        ObjectStorage.putObject( id, this );
        return true;
    }

    /**
     * The animations of handleIds that are loaded, in order. Never null: a holder without ids gives
     * an empty array.
     */
    public Animation[] getHandles()
    {
        if( handles != null )
        {
            return handles;
        }
        if( handleIds == null )
        {
            return new Animation[0];
        }
        Animation[] found = new Animation[handleIds.length];
        int count = 0;
        for( int i = 0; i < handleIds.length; i++ )
        {
            Animation animation = ObjectStorage.getAnimation( handleIds[i] );
            if( animation != null )
            {
                found[count++] = animation;
            }
        }
        if( count == found.length )
        {
            handles = found;
            return found;
        }
        Animation[] loaded = new Animation[count];
        System.arraycopy( found, 0, loaded, 0, count );
        return loaded;
    }

    /**
     * Drops the resolved animations, so they are looked up again on the next use.
     */
    public void reset()
    {
        handles = null;
    }

    public void release()
    {
        reset();
        handleIds = null;
    }
}
