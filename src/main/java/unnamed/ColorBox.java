/*
 * Holds a width, height and RGB color read by load from a short array, and paints them as a filled
 * rectangle or, once setBarMode picks a mode, as a bar filled to the percent from setPercent.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class ColorBox extends Widget
{
  public int width = 0; public int height = 0; public int color = 0;
  public int barMode = -1; public int percent = 0;

  public boolean load(int x, int y, byte[] data, int offset, int length) {
    short[] values = VMTask.toShortArray(data, offset, length);
    this.width = values[0];
    this.height = values[1];
    // Only the low byte of values 2, 3 and 4 is kept, packed as red, green and blue: 255, 128, 0
    // gives 0xFF8000.
    this.color = ((0xFF & values[2]) << 16);
    this.color += ((0xFF & values[3]) << 8);
    this.color += (0xFF & values[4]);
    return true;
  }

  public void setBarMode(int barMode) {
    this.barMode = barMode;
  }

  public void setPercent(int percent) {
    this.percent = percent;
  }

  public void paint(Graphics g, int x, int y) {
    // Bar mode -1 means a plain rectangle; otherwise a bar filled to percent is drawn.
    g.setColor(this.color);
    if (this.barMode != -1)
      Widget.drawBar(g, x, y, this.width, this.height, this.percent, this.barMode);
    else
      g.fillRect(x, y, this.width, this.height);
  }

  public boolean getBounds(int x, int y, int[] out) {
    out[0] = x;
    out[1] = y;
    out[2] = this.width;
    out[3] = this.height;
    return true;
  }

  public void release() {
  }
}
