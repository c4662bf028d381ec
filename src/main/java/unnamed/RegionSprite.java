package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class RegionSprite extends Widget{
  public short frame;
  public short imageId;
  public Image image;

  public boolean load(int typetag,int serverid,
                 byte[] pack,int offset,int size){
     short[] re=VMTask.toShortArray(pack,offset,size);
     // The first short is frame, the second imageId; at least two shorts are required.
     frame=re[0];
     imageId=re[1];
    return true;
  }

  public void paint(Graphics g,int drawX,int drawY){
    // The image is resolved once and kept. Until imageId names an ImageShape, nothing is drawn.
    if(image==null){
      Widget obj=ObjectStorage.getDrawable(imageId);
      if(!(obj instanceof ImageShape))
        return ;
      image=((ImageShape)obj).image;
    }
    // frame is the drawRegion transform.
    g.drawRegion(image,0,0,image.getWidth(),image.getHeight(),this.frame,drawX,drawY,Graphics.TOP|Graphics.LEFT);
  }

  public boolean getBounds(int left,int top,int[] size){
    return false;
  }

  public void release(){
  }

}
