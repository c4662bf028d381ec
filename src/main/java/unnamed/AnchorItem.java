package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A positioned scene item that plays its animations through one FrameSequencer. The primary x and
 * y override the position as the point others aim at; MIN_VALUE means there is none.
 */
public abstract class AnchorItem implements PacketHandler, MessageHandler
{
    public int posX;
    public int posY;
    /**
     * The move allowed by the scene's last clip or collision check.
     */
    public int offsetX;
    public int offsetY;
    private int primaryX = Integer.MIN_VALUE;
    private int primaryY = Integer.MIN_VALUE;
    public FrameSequencer sequencer = new FrameSequencer();

    public void setPosition( int x, int y )
    {
        posX = x;
        posY = y;
    }

    public int getX()
    {
        return posX;
    }

    public int getY()
    {
        return posY;
    }

    public void setPrimaryX( int value )
    {
        primaryX = value;
    }

    public void setPrimaryY( int value )
    {
        primaryY = value;
    }

    public int getPrimaryX()
    {
        return primaryX;
    }

    public int getPrimaryY()
    {
        return primaryY;
    }

    /**
     * Starts playing frames times over; returns 2 as a new part does.
     */
    public int attach( Animation[] frames, int times, int scale, int speed )
    {
        return sequencer.start( frames, times, scale, speed );
    }

    /**
     * -1 when nothing plays or the last pass ended, otherwise FrameSequencer.advance's code.
     */
    public int advance( int time )
    {
        if( sequencer.frames == null )
        {
            return -1;
        }
        return sequencer.advance( time );
    }

    /**
     * x, y, width and height of the current frame's collision box, or null without one.
     */
    public int[] getBounds()
    {
        int[] bounds = new int[4];
        if( sequencer.frames != null && sequencer.checkCollision( posX, posY, bounds ) )
        {
            return bounds;
        }
        return null;
    }

    public int getCenterX()
    {
        int[] bounds = getBounds();
        return bounds == null ? posX : bounds[0] + bounds[2] / 2;
    }

    public int getCenterY()
    {
        int[] bounds = getBounds();
        return bounds == null ? posY : bounds[1] + bounds[3] / 2;
    }

    public boolean load( int id, int version, byte[] data, int offset, int end )
    {
        return VMTask.runOn( this, data, offset, end );
    }

    public void paint( Graphics g )
    {
        if( sequencer.frames != null )
        {
            sequencer.draw( g, posX, posY );
        }
    }

    public void paintBounds( Graphics g )
    {
        int[] bounds = getBounds();
        if( bounds != null )
        {
            g.drawRect( bounds[0], bounds[1], bounds[2], bounds[3] );
        }
    }

    public void release()
    {
        sequencer.close();
    }
}
