/*
 * Draws separate line segments from a flat array of x1,y1,x2,y2 groups shifted by the paint
 * offset; load fills it from big-endian bytes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class PolylineItem extends Widget
{
    private short[] points;

    public boolean load( int id, int version, byte[] raw, int offset, int length )
    {
        short[] values = VMTask.toShortArray( raw, offset, length );
        setPoints( values );
        return true;
    }

    public void setPoints( short[] value )
    {
        points = value;
    }

    public void paint( Graphics g, int dx, int dy )
    {
        // i lands on each group's last value, so a trailing partial group is skipped: 10 values
        // draw 2 segments.
        for( int i = 3; i < points.length; i += 4 )
        {
            g.drawLine( points[i - 3] + dx, points[i - 2] + dy,
                points[i - 1] + dx, points[i] + dy );
        }
    }

    public boolean getBounds( int x, int y, int[] out )
    {
        return false;
    }

    public void release()
    {
        points = null;
    }
}
