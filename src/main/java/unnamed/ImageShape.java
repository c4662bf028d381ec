/*
 * Widget that draws one Image from its top-left corner; the image is decoded from a byte range by
 * load or given by setImage.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ImageShape extends Widget
{
    public Image image;

    public ImageShape()
    {
    }
    public boolean load(int type, int sub, byte[] data, int start, int end)
    {
        // Decodes end - start bytes from start; bytes that can't be decoded make createImage throw
        // IllegalArgumentException.
        this.image = Image.createImage(data, start, end - start);
        return true;
    }

    public void setImage(Image image)
    {
        this.image = image;
    }
    public void paint(Graphics g, int x, int y)
    {
        // x,y is the image's top-left corner.
        g.drawImage(this.image, x, y, Graphics.TOP | Graphics.LEFT);
    }
    public boolean getBounds(int x, int y, int[] pos)
    {
        // Always returns true; without an image the size is 0 by 0.
        pos[0] = x;
        pos[1] = y;
        pos[2] = this.image != null ? this.image.getWidth() : 0;
        pos[3] = this.image != null ? this.image.getHeight() : 0;
        return true;
    }
    public void release()
    {
        this.image = null;
    }
}
