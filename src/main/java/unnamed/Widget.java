package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A drawable kept in ObjectStorage under its id. createOp builds one for version 1, and deleteOp
 * removes it from there again.
 */
public abstract class Widget implements PacketHandler, Disposable
{
    public abstract void paint( Graphics g, int x, int y );

    /**
     * Fills out with x, y, width and height when drawn at x, y. False when the drawable has no
     * bounds.
     */
    public abstract boolean getBounds( int x, int y, int[] out );

    public boolean install( short id, Object parent )
    {
        ObjectStorage.putObject( id, this );
        return true;
    }

    /**
     * Draws the stored drawable with this id; an unknown id draws nothing.
     */
    public static void drawById( Graphics g, int id, int x, int y )
    {
        Widget widget = ObjectStorage.getDrawable( id );
        if( widget != null )
        {
            widget.paint( g, x, y );
        }
    }

    /**
     * Fills percent of the box in the current colour: mode 0 from the left edge, mode 1 from the
     * right edge, any other mode from the bottom. The percent is clamped to 0..100.
     */
    public static void drawBar( Graphics g, int x, int y, int w, int h, int percent, int mode )
    {
        if( percent < 0 )
        {
            percent = 0;
        }
        else if( percent > 100 )
        {
            percent = 100;
        }
        if( mode == 0 || mode == 1 )
        {
            int filled = w * percent / 100;
            g.fillRect( mode == 0 ? x : x + w - filled, y, filled, h );
        }
        else
        {
            int filled = h * percent / 100;
            g.fillRect( x, y + h - filled, w, filled );
        }
    }
}
