package unnamed;

import java.util.Hashtable;

import com.vellavik.game.app.AppMidlet;

/**
 * What the whole game shares: the room canvas, the random generator, the hit-chance table, the
 * variables filled into outgoing lines and the client id.
 */
public class GameHelper
{
    private static GameRoom canvas;
    public static ModRandom random;
    /**
     * Hit chance by level difference (target minus attacker): [min, max, chance for min..max]. The
     * server may replace it (AppMidlet message name 16).
     */
    public static byte[] hitChanceTable = { -2, 2, 90, 75, 60, 45, 30 };
    /**
     * Countdown in 10 ms ticks; GameRoom repaints once when it runs out.
     */
    public static int hitBoxTimer;
    private static Hashtable variables = new Hashtable();

    public static GameRoom getCurrentCanvas()
    {
        return canvas;
    }

    /**
     * Keeps the room and makes it the current screen.
     */
    public static void setDisplay( GameRoom room )
    {
        canvas = room;
        AppMidlet.getInstance().display.setCurrent( room );
    }

    public static void initRandom()
    {
        random = new ModRandom( System.currentTimeMillis() );
    }

    /**
     * 0 to n - 1, for n up to 256.
     */
    public static int nextRandom( int n )
    {
        return random.next( n );
    }

    public static void putVariable( String name, String value )
    {
        variables.put( name, value );
    }

    /**
     * Replaces each %name% of a stored variable with its value; any other text stays as it is.
     */
    public static String expandVariables( String text )
    {
        StringBuffer sb = new StringBuffer();
        int from = 0;
        int start;
        while( ( start = text.indexOf( '%', from ) ) >= 0 )
        {
            int end = text.indexOf( '%', start + 1 );
            if( end < 0 )
            {
                break;
            }
            Object value = variables.get( text.substring( start + 1, end ) );
            if( value == null )
            {
                sb.append( text.substring( from, end ) );
                from = end;
            }
            else
            {
                sb.append( text.substring( from, start ) ).append( value );
                from = end + 1;
            }
        }
        return sb.append( text.substring( from ) ).toString();
    }

    /**
     * This phone's client id, made once and kept in RMS (info key 73); "0" when it cannot be kept.
     */
    public static String getClientId()
    {
        String id = SaveStore.readInfo( ( byte )73 );
        if( id == null )
        {
            id = Long.toString( System.currentTimeMillis() ^ random.nextLong(), 36 ).replace( '-', 'x' );
            if( !SaveStore.writeInfo( ( byte )73, id ) )
            {
                id = "0";
            }
        }
        return id;
    }

    public static String bytesToString( byte[] data, int offset, int length, String encoding )
        throws Exception
    {
        return new String( data, offset, length, encoding );
    }
}
