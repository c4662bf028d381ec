/*
 * Widget laid out by a short array: entry 1 names a background drawable, entries 2 and 3 give its
 * columns and rows, and from entry 4 on each id, x, y triple places a further drawable relative to
 * the drawing position. Flag k of hidden skips the background when k is 0, or the k-th triple
 * otherwise, and indexOf maps a drawable id to that same k.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class TiledImage extends Widget
{
    public short[] tileIds;

    public boolean[] hidden;

    public TiledImage()
    {
    }

    public boolean load(int type, int sub, byte[] data, int start, int end)
    {
        short[] tileIds = VMTask.toShortArray(data, start, end);
        // At least 4 shorts are needed; no triple is required.
        if (tileIds.length < 4)
        {
            throw new ArithmeticException("TileImage: tileData is short than 4");
        }
        this.tileIds = tileIds;
        return true;
    }

    public int indexOf(int id)
    {
        // Checks entry 1, then each triple id at 4, 7 and so on; i / 3 gives 0 for the background
        // and 1, 2 and on for the triples, so an id found at 7 returns 2.
        for (int i = 1; i + 2 < this.tileIds.length; i = i + 3)
        {
            if (this.tileIds[i] == id)
            {
                return i / 3;
            }
        }
        return -1;
    }

    public void setHidden(int index, boolean reverse)
    {
        if (this.hidden == null)
        {
            // Created on first use with one flag per three shorts, so a 10-short array gets 3
            // flags; out-of-range indexes are ignored.
            this.hidden = new boolean[this.tileIds.length / 3];
        }
        if (index >= 0 && index < this.hidden.length)
        {
            this.hidden[index] = reverse;
        }
    }

    public void drawTiles(Graphics g, int x, int y, Widget tile, int offsetX, int offsetY,
                          boolean isBound)
    {
        // Without a given tile, the drawable named by entry 1 is used, and its own width and
        // height become the step. Id 0, or a drawable whose getBounds returns false, leaves no
        // background. A caller passing a tile supplies the step in offsetX and offsetY.
        if (!isBound && tile == null)
        {
            int imageId = this.tileIds[1];
            if (imageId != 0)
            {
                tile = ObjectStorage.getDrawable(imageId);
                if (tile != null)
                {
                    int[] bounds = new int[4];
                    if (!tile.getBounds(0, 0, bounds))
                    {
                        tile = null;
                    }
                    else
                    {
                        offsetX = bounds[2];
                        offsetY = bounds[3];
                    }
                }
            }
        }

        // background tile repeated cols x rows
        if (tile != null && (this.hidden == null || !this.hidden[0]))
        {
            short cols = this.tileIds[2];
            short rows = this.tileIds[3];

            // A 16 by 16 tile with 3 columns and 2 rows paints at x, x+16 and x+32 on rows y and
            // y+16.
            for (int r = 0, posy = y; r < rows; r++)
            {
                for (int c = 0, posx = x; c < cols; c++)
                {
                    tile.paint(g, posx, posy);
                    posx += offsetX;
                }
                posy += offsetY;
            }
        }
        // further entries are id, x, y triples
        for (int i = 4; (i + 2 < this.tileIds.length); i += 3)
        {
            Widget image = ObjectStorage.getDrawable(this.tileIds[i]);
            if (image != null && (this.hidden == null || !this.hidden[i / 3]))
            {
                image.paint(g, x + this.tileIds[i + 1], y + this.tileIds[i + 2]);
            }
        }
    }

    public void paint(Graphics g, int x, int y)
    {
        this.drawTiles(g, x, y, null, 0, 0, false);
    }

    public boolean getBounds(int x, int y, int[] pos)
    {
        // Returns false, so a TiledImage named as another TiledImage's background draws no
        // background there.
        return false;
    }

    public void release()
    {
        this.tileIds = null;
    }
}
