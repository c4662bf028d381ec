/*
 * Widget whose four shorts are an x offset, a y offset, a width and a height, all relative to the
 * drawing position.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A rectangle outline drawn in the current color.
 */
public class RectShape extends Widget
{
    public short[] rect;

    public RectShape()
    {
    }
    public boolean load(int type, int sub, byte[] data, int start, int end)
    {
        // The byte range becomes shorts through VMTask.toShortArray, and setRect checks the count.
        setRect(VMTask.toShortArray(data, start, end));
        return true;
    }

    public void setRect(short[] rect)
    {
        // Exactly four values are required, because paint and getBounds index 0 to 3.
        if (rect.length!=4)
        {
            throw new ArithmeticException("invalid rect data: size!=4");
        }
        this.rect = rect;
    }
    public void paint(Graphics g, int x, int y)
    {
        // Rect {2,3,10,5} drawn at (100,50) outlines a 10 by 5 box starting at (102,53); getBounds
        // reports the same box.
        g.drawRect(x + this.rect[0], y + this.rect[1], this.rect[2], this.rect[3]);
    }
    public boolean getBounds(int x, int y, int[] pos)
    {
        pos[0] = x + this.rect[0];
        pos[1] = y + this.rect[1];
        pos[2] = this.rect[2];
        pos[3] = this.rect[3];
        return true;
    }
    public void release()
    {
        this.rect = null;
    }
}
