/*
 * Wait screen shown before a battle. In mode 0 it paints the list with either a centered yellow
 * text or a progress bar; in any other mode it paints a black full-screen panel with a centered
 * waiting notice. handleData lays the form out and enables it, and setText and setProgress repaint
 * through refresh.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class BattleWaitScreen extends ItemList
{
    /**
     * -1 means no bar, and text is shown instead.
     */
    public int progress = -1;
    public String text;
    public int mode = 0;
    public boolean closing = false;
    public BattleWaitScreen()
    {
    }
    public void disable()
    {
        // Disabling also releases the screen.
        super.disable();
        release();
    }
    public boolean handleData(int tag, byte[] data, int start, int end)
    {
        boolean ret = super.handleData(tag, data, start, end);
        scheduler.layoutForm(this);
        // Takes offsetY - 1 off anchorY, so offsetY 11 and anchorY 100 give 90. This happens before
        // enable(), so the first paint already uses the reduced height.
        anchorY = anchorY - (offsetY - 1);
        enable();
        return ret;
    }
    public void setProgress(int progress)
    {
        this.progress = progress;
        refresh();
    }
    public void setMode(int mode)
    {
        this.mode = mode;
    }
    public void setText(String text)
    {
        this.text = text;
        refresh();
    }
    //----------------------------------
    // mode 0: text or progress bar, otherwise the full-screen "waiting" notice
    //----------------------------------
    public void paint(Graphics g)
    {
        // The clip saved here is restored after both branches, since the notice branch widens it.
        int oldX = g.getClipX();
        int oldY = g.getClipY();
        int oldWidth = g.getClipWidth();
        int oldHeight = g.getClipHeight();
        if (this.mode == 0)
        {
            super.paint(g);
            g.setColor(0xffff00);
            if (this.progress < 0)
            {
                //no progress
                if (this.text != null)
                {
                    g.drawString(this.text, this.width / 2, (this.height - g.getFont().getHeight()) / 2, Graphics.TOP | Graphics.HCENTER);
                }
            }
            else
            {
                // The bar uses 100 - progress, so a progress of 30 draws 70.
                Widget.drawBar(g, this.offsetX, this.offsetY, this.anchorX, this.anchorY, 100 - this.progress, 1);
            }
        }
        else
        {
            g.setColor(0x0);

            // Negating the translation puts the clip and the fill at the screen's top-left corner,
            // whatever the current origin.
            g.setClip(-g.getTranslateX(), -g.getTranslateY(), scheduler.getWidth(), scheduler.getHeight());


            g.fillRect( -g.getTranslateX() + 0, -g.getTranslateY() + 0, 176, 196);
            g.setColor(0xffff00);

            g.drawString("等待战斗开始", -g.getTranslateX() +0 + 88, -g.getTranslateY() +0 + 98, Graphics.BOTTOM | Graphics.HCENTER);
            
        }
        
        
        g.setClip(oldX, oldY, oldWidth, oldHeight);
    }
    public void onKeyPressed(int key)
    {
        // Once closing is set, any key closes the screen; otherwise only key 14 acts, by
        // dispatching -30003.
        if (this.closing)
        {
            disable();
        }
        else if (key == 14)
        {
            PacketCache.dispatch((short) -30003);
        }
    }
}
