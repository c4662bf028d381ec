/*
 * Holds the items of one scene in layered ItemQueues, places new items, draws them and moves
 * sprites with collision checks. New ViewNodes wait in items after insertItem and reach the layers
 * only when updateAll runs; items marked through markDeleted are removed at the end of that pass.
 * byId maps each nonzero typeTag to its latest ViewNode, and an item's layer index is its
 * activeIndex, with layers growing as needed. moveAndVisit either clips a sprite's offset against
 * clipRects and blocking items and returns what stopped it, or, given an ItemVisitor, reports
 * every item the move would overlap. The static helpers compute rectangle overlap, an approximate
 * distance and eight-way angles.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

abstract public class VisualScene extends VisualBase
{
  /**
   * Indexed by a ViewNode's activeIndex; an entry may be null until placeItem creates it, and
   * placeItem also grows the array.
   */
  public ItemQueue [] layers = null;

  /** 目前场景中的所有VisualItem*/
  public ItemQueue items = new ItemQueue(ItemQueue.MODE_SINGLE);

  /** 待删除的*/
  public Vector removed=new Vector(1);

  /**
   * Ids drawn through Widget.drawById: the background goes below every layer, the overlay goes
   * between the paint pass and the label pass.
   */
  public int backgroundId,overlayId;

  /** 是否暂停*/
  public boolean paused=false;

  /** 指向对象的指针，重复的记录将被覆盖*/
  public Hashtable byId=new Hashtable();

  /** 不可走出的区域*/
  public short []clipRects;

  /**
   * Used only when moveAndVisit runs without a visitor, to decide whether the sprite is tested
   * against an item of its own layer.
   */
  abstract public boolean canCollide(ViewNode a,ViewNode b);

  public VisualScene() {
    // From construction on, layers 0 and 1 exist, so moveAndVisit can read layers[0] before any
    // item has been placed.
    layers = new ItemQueue[2];
    layers[0] = new ItemQueue(ItemQueue.MODE_SINGLE);
    layers[1] = new ItemQueue(ItemQueue.MODE_SINGLE);
  }

  /** 删除所有已标记为待删除的对象*/
  public synchronized void removeDeleted(){
    // Each removal is guarded on its own, so one failing item does not stop the rest, and the
    // vector is cleared afterwards either way.
    for(int i=0;i<removed.size();i++){
      try{
        ViewNode item=(ViewNode)removed.elementAt(i);
        removeItem(item);
      }
      catch(Exception e){
        e.printStackTrace();
        Log.logError("destroyDeleted="+e.toString());
      }
    }
    removed.removeAllElements();
  }

    public void reset(){
        super.reset();
        // Under the scene lock the pending queues are closed and set to null, so hasItems reports
        // false after reset.
        synchronized (this) {
            if (items!=null) {
                items.close();
                items = null;
            }
            if (removed != null) {
                removed.removeAllElements();
                removed.trimToSize();
                removed = null;
            }
        }
      releaseLayers();
      
      if(byId!=null){
        byId.clear();
        byId=null;
      } 
    }

    private void releaseLayers() {
        if (layers==null)
            return;
        for (int i = 0; i < layers.length; i++) {
            ItemQueue lst = layers[i];
            if (lst != null) {
                lst.close();
                layers[i] = null;
                lst = null;
            }
        }
        layers = null;
    }

    public synchronized boolean insertItem(ViewNode item)
    {
        // Only the item's bindings node is queued; the item is not drawn or found by id until
        // updateAll places it.
        items.add(item.bindings);
        return true;
    }

    public synchronized boolean hasItems()
  {
    if(items==null)
      return false;

    if(removed==null)
      return false;
    
    // False when nothing is pending for updateAll, meaning no queued insertions and no marked
    // deletions.
    if(items.size()<=0&&removed.size()<=0)
      return false;

    return true;
  }

    /**
     * First, every pending item replaces any older item with the same typeTag and takes its
     * position. An older entry still pending in items is unlinked too, so only the last item with
     * a tag is placed. Then items is drained into the layers, and items that fail to place lose
     * their id entry and are released. Marked deletions go last.
     */
    public synchronized void updateAll() {
        ListNode node = null;
        // The first pass only walks the queue, so every pending item is registered in byId before
        // any is placed; placeItem can then resolve a layer reference to an item queued in the
        // same batch.
        while ((node=items.nextForward(node))!=null) {
            ViewNode vi = (ViewNode) ((DataItem) node).value;
            replaceById(vi);
        }
        // pollFirst takes each node off the queue, so items ends empty.
        while ((node=items.pollFirst()) !=null) {
            ViewNode vi = (ViewNode) ((DataItem) node).value;
            if (!placeItem(vi)) {
                byId.remove(vi.typeTag);
                vi.release();
                ((DataItem) node).close();
            }
            vi = null;
            node = null;
        }
        // Deletions marked before or during this pass are applied after all placements.
        removeDeleted();
    }

    private void replaceById(ViewNode vi) {
            // Tag 0 items are never indexed, so any number of them can coexist. With two items
            // tagged 7, the second takes the first's position and the first is removed and
            // released.
            if (vi.typeTag.intValue() == 0)
                return;
            ViewNode older = (ViewNode) (byId.get(vi.typeTag));
            if (older != null) {
                vi.setPosition(older.posX, older.posY);
                removeItem(older);
            }
            byId.put(vi.typeTag, vi);
    }

    public boolean placeItem(ViewNode vi)
  {
    // A negative activeIndex cannot name a layer, so the item is rejected and updateAll releases
    // it.
    if(vi.activeIndex<0){
      Log.logError(vi.text+","+vi.typeTag+" visual layer is wrong");
      return false;
    }

      // A nonzero layer field is the id of another indexed item, and the position is taken as
      // relative to it: posX 5 under an item at posX 100 becomes 105.
      if (vi.layer != 0) {
          AnchorItem vi2 = findById(vi.layer);
          if (vi2 == null) {
              Log.logError(vi.text+","+vi.typeTag+"cannot find ref "+vi.layer);
              return false;
          }
          vi.posX += vi2.posX;
          vi.posY += vi2.posY;
      }

    // The array grows to exactly activeIndex+1 entries; activeIndex 4 with 2 layers gives 5
    // entries, the new ones null until created below.
    if(vi.activeIndex>=layers.length){
      ItemQueue[] newlist=new ItemQueue[vi.activeIndex+1];
      System.arraycopy(layers,0,newlist,0,layers.length);
      layers=newlist;
    }
      if (layers[vi.activeIndex]==null) {
          layers[vi.activeIndex]=new ItemQueue(ItemQueue.MODE_SINGLE);
      }
      // MoveActions go through placeSprite so their layer stays ordered by posY. Their position is
      // zeroed first, placeSprite writes the clamped coordinates, and those become
      // originX/originY.
      if (vi instanceof MoveAction) {
          MoveAction spr = (MoveAction) vi;
          int newx = vi.posX;
          int newy = vi.posY;
          vi.posX = 0;
          vi.posY = 0;
          if (!placeSprite(spr,newx,newy)) {
              Log.logError("update Sprite in visual failed");
              return false;
          }
          vi.originX = vi.posX;
          vi.originY = vi.posY;
      } else{
          layers[vi.activeIndex].add(vi.bindings);
      }
    // Only items that get this far receive the scene as handler.
    vi.setHandler(this);
    vi.findPart(-1,Integer.MAX_VALUE);
    return true;
  }

    public void removeItem(ViewNode vi){
        ItemQueue lst;
        // getItem gives the queue that currently holds the bindings node, so the same call takes
        // the item out of items or out of whichever layer it sits in.
        if (vi.bindings!=null &&(lst=vi.bindings.getItem())!=null)
            lst.remove(vi.bindings);
        // Items tagged with the shared ViewNode.ZERO instance skip the id table.
        if (vi.typeTag!=ViewNode.ZERO)
            byId.remove(vi.typeTag);
        vi.release();
    }

    public ViewNode findById(int id) {
        return (ViewNode)(byId.get(new Integer(id)));
    }

  public synchronized void markDeleted(ViewNode vi)
  {
    // Only queues the item; removal happens in removeDeleted, so the item stays drawn until the
    // next updateAll.
    removed.addElement(vi);
  }

    public synchronized void markDeletedById(int id) {
        ViewNode item = findById(id);
        if (item!=null)
            markDeleted(item);
    }

    public void drawLayers(Graphics g,boolean up) {
        // The label pass is skipped while PauseState.depth is above 0; the paint pass always runs.
        if (!up && PauseState.depth>0)
            return;
        if(layers==null)
          return;
        // Lower layer indexes are drawn first, so higher ones appear on top.
        for (int i = 0; i < layers.length; i++) {
            ItemQueue lst = layers[i];
            if (lst==null)
                continue;
            drawList(lst,g,up);
        }
    }


  public void paint (Graphics g)
  {
    // Drawing order is background, every item's paint, overlay, then every item's label, so labels
    // sit above the overlay.
    Widget.drawById(g,backgroundId,0,0);
    drawLayers(g,true);
    Widget.drawById(g,overlayId,0,0);
    drawLayers(g, false);
// draw clip region area
    if(Log.enabled){
    // Debug outline of clipRects, read as x, y, width, height groups of four; a trailing group of
    // fewer than four values is ignored.
    if(this.clipRects!=null){
      g.setColor(0xffff00);
      for(int i=0;i<=this.clipRects.length-4;i+=4){
        g.drawRect(clipRects[i],clipRects[i+1],clipRects[i+2],clipRects[i+3]);
      }
    }
    }
  }

    private void drawList(ItemQueue lst,Graphics g,boolean up) {
        ListNode node = null;
        if (up) {
            // Queue order is drawing order, so an item drawn later covers the earlier ones.
            while ((node = lst.nextForward(node)) != null) {
                ViewNode vi = (ViewNode) ((DataItem) node).value;
                vi.paint(g);
            }
        }
        else {
            while ((node = lst.nextForward(node)) != null) {
                ViewNode vi = (ViewNode) ((DataItem) node).value;
                vi.drawLabel(g);
            }
        }
    }

    public boolean placeSprite(MoveAction sp, int x2,int y2) {
        int x = x2;
        int y = y2;
        // The position is clamped to x in [0, screenWidth-24] and y in [10, screenHeight-32], the
        // same box clipSpriteMove keeps, and each correction is logged.
        if (x < 0) {
            x = 0;
            Log.logError(
                "sprites: x y from server is error: " + x + " " + y + " name=" +sp.text);
        }
        if (x > screenWidth - 24) {
            x = screenWidth - 24;
            Log.logError(
                "sprites: x y from server is error: " + x + " " + y + " name=" + sp.text);
        }
        if (y < 10) {
            y = 10;
            Log.logError(
                "sprites: x y from server is error: " + x + " " + y + " name=" + sp.text);
        }
        if (y > screenHeight - 32) {
            y = screenHeight - 32;
            Log.logError(
                "sprites: x y from server is error: " + x + " " + y + " name=" + sp.text);
        }

        ItemQueue lst = layers[sp.activeIndex];
        ListNode node = null;
        // Finds the first item whose posY is at least y and inserts the sprite before it. With
        // items at y 20, 40 and 60 and y 45, the sprite goes before the one at 60.
        while ((node = lst.nextForward(node)) != null) {
            AnchorItem vi = (AnchorItem) ((DataItem) node).value;
            if (vi.posY < y)
                continue;
            break;
        }
        lst.insertBefore(node, sp.bindings);
        node = null;
        sp.posX = x;
        sp.posY = y;
        return true;
    }

    /** 待移动对象移动前的位置与界限，只是调整移动的位移，不调整举行的大小*/
    public int[] clipSpriteMove(MoveAction sp,int offx,int offy) {
        // For a sprite that is in no queue, the result is null and its offsets are left unchanged.
        if (sp.bindings.getItem() == null)
            return null;
        int[] oppRect=null;
        // The offset is shrunk so the sprite stays in the box placeSprite uses, and the result is
        // a 20-pixel strip just past the crossed edge, or null if no edge is crossed; a vertical
        // hit replaces a horizontal strip. With posX 5 and offx -8, offx becomes -5 and the strip
        // is {-20, 0, 20, screenHeight}.
        int newX = sp.posX + offx;
        int newY = sp.posY + offy;
        if (newX < 0) {
          offx = 0 - sp.posX;
          oppRect = new int[]{ -20, 0, 20, screenHeight};
        }
        else if (newX > screenWidth-24) {
          offx = screenWidth-24 - sp.posX;
          oppRect = new int[]{ screenWidth, 0, 20, screenHeight};
        }
        if (newY < 10) {
          offy = 10 - sp.posY;
          oppRect = new int[]{ 0, -10, screenWidth, 20};
        }
        else if (newY > screenHeight-32) {
          offy = screenHeight-32 - sp.posY;
          oppRect = new int[]{ 0, screenHeight, screenWidth, 20};
        }

        sp.offsetX=offx;//移动距离
        sp.offsetY=offy;
        return oppRect;
    }

    public synchronized boolean clipToBounds(ViewNode item, int[] rect,
                                             int offx, int offy, int x, int y,
                                             int w, int h) {
        // Returns true when the move is free, meaning there is no rect or the rect shifted by the
        // offset misses the x, y, w, h box. Otherwise it stores the allowed offsets in
        // item.offsetX/offsetY, 0 on an axis with no movement, and returns false.
        if (rect == null)
            return true;
        if (!overlapsRect(rect, offx, offy, x, y, w, h))
            return true;
        int dx = 0, dy = 0;
        if (offx != 0)
            dx = adjustForCollision(rect[0], rect[2], offx, x, w);
        if (offy != 0)
            dy = adjustForCollision(rect[1], rect[3], offy, y, h);
        item.offsetX = dx;
        item.offsetY = dy;
        return false;
    }

    /**
     * Same test as clipToBounds with the box given as an {x, y, w, h} array; a missing array
     * counts as free.
     */
    public synchronized boolean clipWithRect(ViewNode sp,int[] rect,
                                             int offx, int offy,int[] oppRect) {
        if (rect == null || oppRect==null)
            return true;
        return clipToBounds(sp,rect,offx,offy,oppRect[0],oppRect[1],oppRect[2],oppRect[3]);
    }

    public boolean canMoveOver(MoveAction sp, int[] oppRect, int offx, int offy, ViewNode item) {
        // Enabled items never block. Otherwise the item blocks only when the rect passed as
        // oppRect, moved by the offset, would hit the item's bounds and does not already overlap
        // them, so a sprite inside an item can still leave it. When the item blocks, clipWithRect
        // has already written the allowed offset into sp.
        if (item.enabled)
            return true;
        if (clipWithRect(sp, oppRect, offx, offy, item.getBounds()) ||
            overlapsArea(oppRect, 0,0,  item.getBounds()))
            return true;
        return false;
    }

    /**
     *
     * @param sp Sprite
     * @param offx int
     * @param offy int
     * @param visitor ItemVisitor
     * @return Object
     */
    public Object moveAndVisit(MoveAction sp,int offx,int offy,ItemVisitor visitor) {
        Object clipObject = null;
        boolean noVisitor = (visitor==null);
        // rect holds the sprite's bounds at its current position, and every check below shifts it
        // by the current offx/offy.
        int [] rect=sp.getBounds();

        // Without a visitor, each clip rectangle that the moved rect would hit, and that the
        // current rect does not already overlap, cuts the offset and becomes the result; the last
        // such rectangle wins.
        if (clipRects!=null && noVisitor) {
            for (int i=0;i<=clipRects.length-4;i+=4) {
                short x=clipRects[i],y=clipRects[i+1],w=clipRects[i+2],h=clipRects[i+3];
                if (!clipToBounds(sp,rect,offx,offy,x,y,w,h)) {
                    if (overlapsRect(rect,0,0,x,y,w,h)) {
                        //在 area 范围内但是在clipRect内
                    }
                    else{
                        offx = sp.offsetX;
                        offy = sp.offsetY;
                        clipObject=new int[]{x,y,w,h};
                    }
                }
            }
        }
        ItemQueue objlst = layers[0];
        ListNode node = null;
        // Layer 0 is scanned in full. Without a visitor each blocking item cuts the offset and the
        // last one is kept as clipObject; with a visitor each item the moved rect would hit is
        // visited and the offset stays unchanged.
        while ((node = objlst.nextForward(node)) != null) {
            ViewNode itemB = (ViewNode) ((DataItem) node).value;
        if(noVisitor){
            if(!canMoveOver(sp,rect,offx,offy,itemB)){
              offx=sp.offsetX;
              offy=sp.offsetY;
              clipObject=itemB;
            }
        }
        else if(!clipWithRect(sp,rect,offx,offy,itemB.getBounds())){
            visitor.visit(sp,itemB);
        }
        };

        // In the sprite's own layer the walk starts at the sprite's node with dir equal to up,
        // then repeats with dir flipped. A sweep stops once both offsets are 0 or an item lies
        // beyond the sprite's reach in posY.
        objlst = layers[sp.activeIndex];
        ListNode pos=null;
        boolean up = offy > 0;
        boolean dir = (up);
        for (int i = 0; i < 2; i++) {
        for (ListNode node2 = objlst.nextItem(sp.bindings,dir); node2 != null && (offx != 0 || offy != 0);
             node2 = objlst.nextItem(node2,dir)) {
// 看是否碰撞其他物体
            ViewNode itemA = (ViewNode) ((DataItem) node2).value;
            boolean findStop = false;
          if (noVisitor) {
            if (this.canCollide(sp, itemA)) {
                if (!canMoveOver(sp, rect, offx, offy, itemA)) {
                  offx = sp.offsetX;
                  offy = sp.offsetY;
                  clipObject= itemA;
                    findStop = true;
                }
            }
          }
            if (!findStop) {
                if (noVisitor) {
                    // Only nodes seen in the first sweep can become pos, and up means offy > 0.
                    // pos ends as the last node passed whose posY the sprite's new posY crosses,
                    // so reinserting there keeps the layer ordered by posY.
                    if (dir == up) {
                        if (up) {
                            if ( (sp.posY + offy) >itemA.posY) {
                                pos = node2;
                            }
                        }
                        else {
                            if ( (sp.posY + offy) < itemA.posY)
                                pos = node2;
                        }
                    }
                }else{
                    if(!clipWithRect(sp,rect,offx,offy,itemA.getBounds())){
                      visitor.visit(sp,itemA);
                    }
                }
            }
            // An item whose posY is more than rect[3], the sprite's height, away from the span the
            // sprite covers before and after the move ends the sweep.
            if(up){
              if(itemA.posY>sp.posY+offy+rect[3])
                break;
              if(itemA.posY<sp.posY-rect[3])
                break;
            }
            else{
              if(itemA.posY<sp.posY+offy-rect[3])
                break;
              if(itemA.posY>sp.posY+rect[3])
                break;
            }
        }
        dir=!dir; //反向查找
        }
//插入sp的节点
        if (pos != null) {
            // The sprite's bindings node is reinserted at pos: after it when offy > 0, before it
            // otherwise.
            if (up) {
                objlst.insertAfter(pos, sp.bindings);
            }
            else {
                objlst.insertBefore(pos, sp.bindings);
            }
        }
        // The possibly cut offsets are left on the sprite for the caller. The result is the last
        // blocker, which is an int[] clip rectangle or a ViewNode, or null when nothing blocked.
        sp.offsetX=offx;
        sp.offsetY=offy;
        return clipObject; //如果碰撞的返回对象
    }

  /**
   * Checks the point against the sprite's bounds with edges included; a sprite without bounds
   * gives false.
   */
  public synchronized boolean canMoveTo(ViewNode sp,int toX,int toY) {
      int[] area=sp.getBounds();
      if(area==null)
          return false;
      return containsPoint(area,toX,toY);
  }

    public synchronized boolean fitsIn(int[] area,MoveAction sp) {
        if (overlapsArea(area,0,0,sp.getArea()))
            return true;
        return false;
    }

    /**
     * Rectangles are {x, y, width, height}; rect is shifted by the offset and each axis is tested
     * with rectsOverlap.
     */
    private static boolean overlapsRect(int [] rect,int offx,int offy,
        int x,int y,int w,int h) {
        if (rect == null)
            return false;
        if (rectsOverlap(rect[0] + offx,rect[2],x,w) &&
            rectsOverlap(rect[1] + offy,rect[3],y,h))
            return true;
        return false;
    }

    private static boolean overlapsArea(int [] area,int offx,int offy,int[] rect) {
        if (area == null || rect==null)
            return false;

        if (rectsOverlap(area[0] + offx,area[2],rect[0],rect[2]) &&
            rectsOverlap(area[1] + offy,area[3],rect[1],rect[3]))
            return true;
        return false;
    }

    /**
     * Both ends of each range are inclusive, so a point on the right or bottom edge counts as
     * inside.
     */
    public static boolean containsPoint(int[] area,int x,int y) {
        if(inRange(area[0],area[0]+area[2],x) &&
           inRange(area[1],area[1]+area[3],y))
           return true;
        return false;
    }

    private static boolean inRange(int min,int max,int val) {
        if (val >= min && val<=max)
            return true;
        return false;
    }

    public static int distanceBetween(ViewNode obj1,ViewNode obj2) {
        return distanceMetric(
            obj1.getCenterX() -obj2.getCenterX(),
            obj1.getCenterY() - obj2.getCenterY());
    }

    /**
     *
     * @param obj1 Sprite
     * @param obj2 ViewNode
     * @param pos int[] out pos[0]=distance pos[1]=angle
     */
    public static void computeDirection(MoveAction obj1,ViewNode obj2,int[] pos) {
        computeAngle(obj1.getCenterX(), obj1.getCenterY(), obj2.getCenterX(), obj2.getCenterY(),pos);
    }

    /**
     * Approximate distance: the Manhattan sum, cut to 70% when the larger leg divided by the
     * smaller is 1, near a diagonal. For (30, 40) the ratio is 1 and the result is 70*7/10 = 49;
     * when one leg is 0, a stays 5 and the plain sum is kept.
     */
    public static int distanceMetric(int offx,int offy){
        int dist1 = offx < 0 ? -offx : offx;
        int dist2 = offy < 0 ? -offy : offy;
        int a = 5; //1 45 degree 3 second angle
        if (dist1 < dist2) {
            if (dist1!=0)
                a = dist2 / dist1;
        }
        else {
            if (dist2!=0)
                a = dist1 / dist2;
        }
        int dist = dist1 + dist2;
        if (a == 1)
        dist=dist*7/10;
        return dist;
    }

    /**
     * pos[0] gets the same approximate distance as distanceMetric, and pos[1] gets the dominant
     * axis as an angle: 0 or 180 by the sign of dx, 270 when dy > 0 and 90 otherwise. From (0,0)
     * to (3,-5), pos[1] is 90, the ratio is 1 and pos[0] is 8*7/10 = 5.
     */
    public static void computeAngle(
        int px1,int py1,
        int px2,int py2,int[] pos) {
        int dx = px2 - px1;
        int dy = py2 - py1;
        int a=5; //1 45 degree 3 second angle
        int da = dy < 0 ? -dy : dy;
        int aa = dx < 0 ? -dx : dx;

        if (da > aa) {
            if (dy > 0)
                pos[1] = 270;
            else
                pos[1] = 90;
            pos[0] = da + aa;
            if (aa != 0)
                a = da / aa;
        }
        else {
            if (dx > 0)
                pos[1] = 0;
            else
                pos[1] = 180;
            pos[0] = da + aa;
            if (da != 0)
                a = aa / da;
        }
        if (a == 1)
        pos[0] = pos[0] * 7 / 10;
    }

    /**
     * Only the eight multiples of 45 are accepted, and any other angle throws ArithmeticException.
     * Diagonals scale by 7/10 but never round to 0, so dist 1 gives 1 at 45 and -1 at 225; dist 0
     * returns 0 before the angle is checked.
     */
    public static int sinStep(int dist,int angle) {
      if(dist==0)
        return 0;
        switch (angle) {
            case 0:
            case 180:
                return 0;
            case 90:
                return dist;
            case 270:
                return -dist;
            case 45:
            case 135:
                dist=dist*7/10;
                if(dist==0)
                  dist=1;
              return dist;
            case 225:
            case 315:
                dist=-dist*7/10;
                if(dist==0)
                  dist=-1;
                return dist;
            default:
                throw new ArithmeticException("invalide angle:" + angle);
        }
    }

    /**
     * Horizontal counterpart of sinStep: positive for 0, 45 and 315 and negative for 135, 180 and
     * 225. At 45 and 315 a result that rounds to 0 is replaced by dist itself.
     */
    public static int cosStep(int dist,int angle) {
      if(dist==0)
        return 0;
        switch (angle) {
            case 0:
                return dist;
            case 180:
                return -dist;
            case 90:
            case 270:
                return 0;
            case 45:
            case 315:
                int scaled=dist*7/10;
                if(scaled==0)
                  scaled=dist;
                return scaled;
            case 135:
            case 225:
                dist=-dist*7/10;
                if(dist==0)
                  dist=-1;
                return dist;
            default:
                throw new ArithmeticException("invalide angle:" + angle);
        }
    }

    /**
     * Maps an offset to one of eight angles. The result is an axis when the other component is 0
     * or the larger component is at least three times the smaller, and otherwise the diagonal
     * given by the signs. So (6,2) gives 0, (5,2) gives 45, (-5,-2) gives 225 and (0,0) gives 0.
     */
    public static int angleOf(int offx,int offy) {
        if(offy==0){
          if(offx>=0)
            return 0;
          return 180;
        }
        else if(offx==0){
          if(offy>0)
            return 90;
          return 270;
        }

        int x=offx>0?offx:-offx;
        int y=offy>0?offy:-offy;
        //first check 0,180,90,270
        if(x>y){
          int a=x/y;
          if(a>=3){
            return offx>0?0:180;
          }
        }
        else{
          int a=y/x;
          if(a>=3){
            return offy>0?90:270;
          }
        }

        if (offx > 0) {
          return offy>0?45:315;
        }
        else {
          return offy>0?135:225;
        }
    }

    /**
     * 没有碰撞返回原offset,否则返回碰撞后能够走的offset
     * @param area int
     * @param dimension int
     * @param offs int
     * @param area2 int
     * @param sprite int
     * @return int
     */
    public static int adjustForCollision(
        int area,int dimension,int offs,int area2,int sprite)  {
        //compute mid-point
        int dist=2*(area-area2)+dimension-sprite;
        // dist is twice the signed gap between the centres of the moving span (area, dimension)
        // and the fixed one (area2, sprite). If the moved spans overlap but the current ones do
        // not, the offset is cut so the edges just meet; spans that already overlap give 0, and a
        // move that ends clear is returned unchanged. With spans 0,10 and 20,10 and offs 15: dist
        // is -40, dist2 is -10 and the result is (40-20)/2 = 10.
        int delta=2*offs;
        int dist2=dist+delta;
        int absDist = dist < 0 ? -dist : dist;
        int absDist2 = dist2 < 0 ? -dist2 : dist2;
        int sumOfSize=dimension + sprite;

        if(absDist2<sumOfSize){
          if(absDist<sumOfSize)
            return 0;
          else{
            return offs>0?(absDist-sumOfSize)/2:(sumOfSize-absDist)/2;
          }
        }
        return offs;
    }

    public static boolean rectsOverlap(int area, int dimension, int area2,
                                   int sprite) {
        //compute mid-point
        int dist = 2 * (area - area2) + dimension - sprite;
        // Centres are compared doubled to avoid halving. The spans overlap when
        // |2*(area-area2)+dimension-sprite| < dimension+sprite, and touching edges do not count:
        // for 0,10 and 10,5 the value is 15, not below 15, so the result is false.
        int absDist = dist < 0 ? -dist : dist;
        int sumOfSize = dimension + sprite;

        if (absDist < sumOfSize) {
            return true;
        }
        return false;
    }

}
