package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * Reads the framing that resource files and server replies share: records of a big-endian u16
 * length and that many bytes, each one command.
 */
public class NetworkClient
{
    /**
     * Reads records until the end of the stream, or until length bytes when length is known
     * (length above 0 also moves progress). With a parser, each record runs as it arrives. Returns
     * the records in order; empty records are skipped.
     */
    public static byte[][] readResponse( InputStream in, int length, BattleWaitScreen progress, VMTask parser )
        throws IOException
    {
        if( in == null )
        {
            throw new IOException( "no stream" );
        }
        DataInputStream data = new DataInputStream( in );
        Vector records = new Vector();
        int read = 0;
        while( length < 0 || read < length )
        {
            int high = data.read();
            if( high < 0 )
            {
                break;
            }
            byte[] record = new byte[high << 8 | data.readUnsignedByte()];
            data.readFully( record );
            read += 2 + record.length;
            if( record.length > 0 )
            {
                records.addElement( record );
                if( parser != null )
                {
                    parser.parseCommand( record, 0, record.length );
                }
            }
            if( progress != null && length > 0 )
            {
                progress.setProgress( read * 100 / length );
            }
        }
        byte[][] result = new byte[records.size()][];
        records.copyInto( result );
        return result;
    }
}
