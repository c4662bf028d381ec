package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of a scene: the play area it keeps its items in (screenWidth x screenHeight at x, y) and
 * the viewport it is shown through (width x height, 0 until the scene knows the canvas). Its
 * attributes arrive as tagged records, like any other object the VM creates.
 */
public abstract class VisualBase implements PacketHandler, MessageHandler
{
    public int x;
    public int y;
    public int screenWidth;
    public int screenHeight;
    public int width;
    public int height;
    public short[] indexTable;
    public int targetValue;
    public int currentValue;
    public int setting;
    public int option;

    public void setBounds( int x, int y, int w, int h )
    {
        this.x = x;
        this.y = y;
        this.screenWidth = w;
        this.screenHeight = h;
    }

    public void applySetting( int value )
    {
        setting = value;
    }

    public void applyOption( int value )
    {
        option = value;
    }

    public boolean load( int id, int version, byte[] data, int offset, int end )
    {
        return VMTask.runOn( this, data, offset, end );
    }

    /**
     * Moves the graphics origin so that the focus stays in view when the play area is larger than
     * the viewport; a play area that fits is drawn at x, y.
     */
    public void drawLayers( AnchorItem focus, Graphics g )
    {
        g.translate( x + shift( focus.getX(), width, screenWidth ) - g.getTranslateX(),
            y + shift( focus.getY(), height, screenHeight ) - g.getTranslateY() );
    }

    private static int shift( int pos, int view, int size )
    {
        if( view <= 0 || size <= view )
        {
            return 0;
        }
        int offset = view / 2 - pos;
        if( offset > 0 )
        {
            return 0;
        }
        return offset < view - size ? view - size : offset;
    }

    public void reset()
    {
        indexTable = null;
    }
}
