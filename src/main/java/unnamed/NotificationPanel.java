/*
 * Draws a one-line status strip: a notification message that scrolls left with a blinking icon, or
 * else the first non-null subtitle or footer, centred. show and showWithOptions store the message
 * and start an AnimationTicker; its calls to test count down two blink timers that toggle the icon
 * and move the text, and paint disposes the ticker once no message or icon remains. handleData
 * sets bar modes on ColorBox drawables and maps itemIds to indices in the background TiledImage,
 * after which setBar, setActionPressed and setLocked show or hide those items.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class NotificationPanel extends ItemList
  implements IntPredicate
{
  public AnimationTicker ticker;
  /**
   * Slot 0 is the message, 1 the subtitle, 2 the footer.
   */
  public String[] lines = new String[3];
  public int iconId;
  public byte[] iconData;
  public int messagePriority = 0;
  public boolean sticky;
  /**
   * Pairs of drawable id and bar mode, applied to ColorBox drawables in handleData.
   */
  public static final int[] BAR_MODES;
  /**
   * Drawable ids until handleData replaces each with its index in palette.
   */
  public int[] itemIds = { -725, -733, -726, -723, -724, -727 };
  public TiledImage palette;
  public static final int[] HP_BARS;
  public static final int[] MANA_BARS;
  public static final int[] CHARGE_BARS;
  public int textX;
  public boolean showIcon = false;

  public int[] blinkCounters = { 50, 15 };
  public int[] blinkDefaults = { 50, 15 };

  /**
   * -729 and -730 get mode 0, -731 and -732 mode 1, -733 mode 2; the three arrays group the same
   * ids for setBar.
   */
  static
  {
    int[] pairs = new int[10];
    pairs[0] = -729; pairs[1] = 0;
    pairs[2] = -730; pairs[3] = 0;
    pairs[4] = -731; pairs[5] = 1;
    pairs[6] = -732; pairs[7] = 1;
    pairs[8] = -733; pairs[9] = 2;
    BAR_MODES = pairs;

    HP_BARS = new int[] { -729, -730 };

    MANA_BARS = new int[] { -731, -732 };

    CHARGE_BARS = new int[] { -733 };
  }

  public NotificationPanel()
  {
    this.active = false;
  }

  public boolean handleData(int code, byte[] data, int offset, int length) {
    boolean handled = super.handleData(code, data, offset, length);
    // Bar modes and item indices are applied after layout whatever super returned, and that result
    // is passed back unchanged.
    this.scheduler.layoutForm(this);
    for (int i = 0; i < BAR_MODES.length; i += 2) {
      Widget widget = ObjectStorage.getDrawable(BAR_MODES[i]);
      if ((widget instanceof ColorBox))
        ((ColorBox)widget).setBarMode(BAR_MODES[(i + 1)]);
    }
    Widget widget = ObjectStorage.getDrawable(this.backgroundId);
    if ((widget instanceof TiledImage))
      this.palette = ((TiledImage)widget);
    if (this.palette != null) {
      for (int i = 0; i < this.itemIds.length; i++)
        this.itemIds[i] = this.palette.indexOf(this.itemIds[i]);
      setItemVisible(3, true);
      setItemVisible(4, true);
    }
    setLocked(false);
    super.enable();
    return handled;
  }

  /**
   * Mode 0 uses HP_BARS, mode 1 uses MANA_BARS, and any other mode uses CHARGE_BARS. For other
   * modes, a value below 100 shows item 2 in place of items 0 and 1.
   */
  public void setBar(int mode, int value) {
    int[] ids;
    if (mode == 0) {
      ids = HP_BARS;
    }
    else
    {
      if (mode == 1) {
        ids = MANA_BARS;
      }
      else {
        ids = CHARGE_BARS;
        if (value < 100) {
          setItemVisible(0, false);
          setItemVisible(1, false);
          setItemVisible(2, true);
        }
        else {
          setItemVisible(0, true);
          setItemVisible(1, true);
          setItemVisible(2, false);
        }
      } } for (int i = 0; i < ids.length; i++) {
      Widget widget = ObjectStorage.getDrawable(ids[i]);
      if ((widget instanceof ColorBox))
        ((ColorBox)widget).setPercent(value);
    }
  }

  public void setActionPressed(int action, boolean visible) {
    // Actions 13 and 14 hide items 4 and 3 while their key is down.
    if (action == 13)
      setItemVisible(4, !visible);
    else if (action == 14) {
      setItemVisible(3, !visible);
    }
  }

  private void setItemVisible(int index, boolean visible)
  {
    Widget widget = ObjectStorage.getDrawable(this.backgroundId);
    if ((widget instanceof TiledImage))
      ((TiledImage)widget).setHidden(this.itemIds[index], !visible);
  }

  public void setFooter(String footer)
  {
    this.lines[2] = footer;
  }

  public void setSubtitle(String subtitle) {
    this.lines[1] = subtitle;
  }

  public void show(int priority, String text, int icon, byte[] data) {
    showWithOptions(priority, text, icon, data, false);
  }

  public void showWithOptions(int priority, String text, int icon, byte[] data, boolean sticky)
  {
    // Empty text is ignored, and a message without data gets no icon.
    if ((text == null) || (text.length() == 0))
      return;
    if (data == null)
      icon = 0;
    // A lower priority message does not replace the one being shown
    if ((this.lines[0] == null) || (priority >= this.messagePriority)) {
      this.sticky = sticky;
      this.lines[0] = text;
      this.iconId = icon;
      this.iconData = data;
      this.messagePriority = priority;
      // The text starts at the clip's right edge, offsetX + anchorX, and test moves it left by 10
      // per step.
      this.textX = (this.offsetX + this.anchorX);
      // Shares the lock with the disposal in paint, so creating and disposing the ticker do not
      // interleave.
      synchronized (this) {
        if (this.ticker == null)
          this.ticker = new AnimationTicker(this, false);
      }
    }
  }

  public void clearSticky() {
    // Non-sticky messages are left; messagePriority is kept either way.
    if (this.sticky) {
      this.lines[0] = null;
      this.iconId = 0;
      this.iconData = null;
    }
  }

  public boolean test(int delta)
  {
    boolean shouldWork = false;
    for (int i = 0; i < this.blinkCounters.length; i++) {
      this.blinkCounters[i] -= delta;
      // A counter fires once it drops below zero and restarts from its default: counter 0 toggles
      // the icon, counter 1 moves the text.
      if (this.blinkCounters[i] < 0) {
        this.blinkCounters[i] = this.blinkDefaults[i];
        if (i == 0) {
          this.showIcon = (!this.showIcon);
          if (this.iconId != 0)
            shouldWork = true;
        } else {
          this.textX -= 10;
          if (this.lines[0] != null) {
            shouldWork = true;
          }
        }
      }
    }
    if (shouldWork) {
      this.refresh();
    }

    return true;
  }

  public void useIcon() {
    if (this.iconData != null) {
      // The stored bytes go to VMTask, and the icon is cleared whether or not there were any.
      VMTask.getInstance().parseBytes(this.iconData);
    }
    this.iconId = 0;
    this.iconData = null;
  }

  public void paint(Graphics g) {
    super.paint(g);
    int clipX = g.getClipX();
    int clipY = g.getClipY();
    int clipWidth = g.getClipWidth();
    int clipHeight = g.getClipHeight();
    // Clips to anchorX by anchorY at the panel offset; the previous clip is restored afterwards.
    g.setClip(this.offsetX, this.offsetY, this.anchorX, this.anchorY);
    int xPos = this.width / 2;
    int textY = this.offsetY;
    if (this.lines[0] != null) {
      xPos = this.textX;
      // A message scrolled fully past x = 0 is dropped, letting the other lines show.
      if (xPos + g.getFont().stringWidth(this.lines[0]) < 0)
        this.lines[0] = null;
    }
    String text = this.lines[0];
    if (text == null)
      for (int i = 1; i < this.lines.length; i++) {
        if ((text = this.lines[i]) != null) {
          // E.g. width 176 and text width 76 centre the line at x = 50.
          xPos = (this.width - g.getFont().stringWidth(text)) / 2;
          break;
        }
      }
    if (text != null) {
      g.setColor(0xffffff);
      g.drawString(text, xPos, textY, Graphics.TOP | Graphics.LEFT);
    }
    if ((this.showIcon) && (this.iconId != 0)) {
      // The icon sits 20 pixels left of the text, offset vertically by (font height - 11) / 2,
      // e.g. 2 for a 15 pixel font.
      xPos -= 20;
      Widget.drawById(g, this.iconId, xPos, this.offsetY + (g.getFont().getHeight() - 11) / 2);
    }
    g.setClip(clipX, clipY, clipWidth, clipHeight);
    synchronized (this) {
      // With no message or icon left the ticker is disposed; the next shown message creates a new
      // one.
      if ((this.lines[0] == null) && (this.iconId == 0) && (this.ticker != null)) {
        this.ticker.dispose();
        this.ticker = null;
      }
    }
  }

  public void setLocked(boolean locked) {
    setItemVisible(5, !locked);
  }

  public void onKeyPressed(int action) {
  }

  public void releaseAction(int action) {
  }
}
