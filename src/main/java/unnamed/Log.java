package unnamed;

/**
 * Debug output. count goes up with every error, so a changed count tells the canvas to restart its
 * profile. enabled also draws debug outlines.
 */
public class Log
{
    public static boolean enabled = false;
    public static int count = 0;

    public static void logError( String message )
    {
        count++;
        System.out.println( "ERROR " + message );
    }

    public static void log( String message )
    {
        if( enabled )
        {
            System.out.println( message );
        }
    }

    /**
     * Throws when the condition does not hold.
     */
    public static void assertTrue( boolean condition )
    {
        if( !condition )
        {
            throw new ArithmeticException( "assertion failed" );
        }
    }

    public static String describe( short[] values )
    {
        if( values == null )
        {
            return "null";
        }
        StringBuffer sb = new StringBuffer();
        for( int i = 0; i < values.length; i++ )
        {
            sb.append( values[i] ).append( ',' );
        }
        return sb.toString();
    }

    /**
     * Hex dump of data[offset..offset+length), clamped to the array, so a negative offset is safe.
     */
    public static String bytesToString( byte[] data, int offset, int length )
    {
        if( data == null )
        {
            return "null";
        }
        int end = offset + length;
        if( offset < 0 )
        {
            offset = 0;
        }
        if( end > data.length )
        {
            end = data.length;
        }
        StringBuffer sb = new StringBuffer();
        for( int i = offset; i < end; i++ )
        {
            sb.append( Integer.toHexString( ( data[i] & 0xff ) | 0x100 ).substring( 1 ) ).append( ' ' );
        }
        return sb.toString();
    }
}
