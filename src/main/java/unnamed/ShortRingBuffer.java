/*
 * Fixed-capacity FIFO of shorts that drops the oldest value when full; save and readInto are
 * synchronized. One array slot always stays empty, so equal indexes mean empty.
 */
package unnamed;

public class ShortRingBuffer
{
    public static class Holder
    {
        public int value;
    }
    public short[] buffer;
    public int readIndex;
    public int writeIndex;
    public Holder holder = new Holder();

    public ShortRingBuffer( int size )
    {
        // 保存1位来标记
        buffer = new short[size + 1];
        readIndex = 0;
        writeIndex = readIndex;
    }

    public synchronized void save( short value )
    {
        if( value == -1 )
        {
            // 0xffff == -1
            throw new ArithmeticException( "cannot save 0" );
        }
        // When full, the oldest value is read into the shared holder and discarded, which frees
        // one slot for the retry.
        if( !tryStore( value ) )
        {
            readInto( holder );
            tryStore( value );
        }
    }

    private boolean tryStore( short value )
    {
        // Size 3 gives a 4-slot array that holds at most 3 values.
        int nextWrite = ( writeIndex + 1 ) % buffer.length;
        if( nextWrite == readIndex )
        {
            return false;
        }
        buffer[writeIndex] = value;
        writeIndex = nextWrite;
        return true;
    }

    public synchronized boolean readInto( Holder holder )
    {
        if( readIndex == writeIndex )
        {
            return false;
        }

        short value = buffer[readIndex];
        readIndex = ( readIndex + 1 ) % buffer.length;
        holder.value = value;
        return true;
    }
}
