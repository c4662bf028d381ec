/*
 * Acts as a list screen that also keeps a stack of up to two ItemList pages, routing keys to the
 * top one: 1 and 6 scroll it, 2 and 5 move its selection, 8 and 13 activate its current item, and
 * 14 goes back. enable either hands a solid page to the first screen flagged inSubPage, or lays
 * this screen out and pushes itself or, in sub page mode, runs its current item. paint draws
 * indicator drawables at the pairs in positions and the top page's rows, and lazily creates an
 * AnimationTicker whose test calls nudge the first two indicators until disable disposes it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A list screen holding a stack of at most two pages; the top page (getTopPage) receives scroll and
 * selection commands and is drawn at offsetX/offsetY.
 */
public class NavigationPage extends ItemList implements IntPredicate {
  /**
   * Created on the first paint that has indicator positions; disposed in disable.
   */
  public AnimationTicker ticker = null;
  public static final Boolean TRUE_VALUE = new Boolean(true);
  public static final Boolean FALSE_VALUE = new Boolean(false);
  /**
   * Slot pageCount - 1 is the top; popPage nulls each slot it vacates.
   */
  public ItemList[] pages = new ItemList[2];
  public int pageCount;
  /**
   * Set by data code 22; marks the screen that solid pages attach to.
   */
  public boolean inSubPage;
  /**
   * Action codes for the four indicator slots; paint derives drawable ids from them.
   */
  public static int[] KEY_MAP = {
    1, 6, 2, 5
  };
  
  /**
   * Slots 0 and 1 hold the top page's last seen hasNext and hasPrev.
   */
  public boolean[] stateFlags = new boolean[4];
  public int tickCounter = 0;
  /**
   * Signed indicator shift, negated after each step of test.
   */
  public int scrollOffset = -2;
  
  /**
   * inSubPage must be set before the superclass parses and before enable reads it; a failed parse
   * skips enable.
   */
  public boolean handleData(int code, byte[] data, int offset, int length) {
    if (code == 22) {
      inSubPage = true;
    }
    if (!super.handleData(code, data, offset, length)) {
      return false;
    }
    return enable();
  }
  
  public boolean handleExtra(byte[] data, int offset, int length) {
    return getTopPage().reload(data, offset, length);
  }
  
  public void pushPage(ItemList page) {
    if (pageCount < pages.length) {
      pages[pageCount] = page;
      pageCount++;
    }
  }
  
  public ItemList getTopPage() {
    if (pageCount > 0) {
      return pages[pageCount - 1];
    }
    return null;
  }
  
  public ItemList popPage() {
    if (pageCount > 0) {
      pageCount--;
      ItemList page = pages[pageCount];
      pages[pageCount] = null;
      return page;
    }
    return null;
  }
  
  public void clearStack() {
    ItemList page;
    while ((page = popPage()) != null) {
      page.release();
    }
  }
  
  public void disable() {
    super.disable();
    if (ticker != null) {
      ticker.dispose();
      ticker = null;
    }
    if (scheduler.mainPanel != null) {
      scheduler.mainPanel.setSubtitle(null);
    }
    release();
  }
  
  public boolean enable() {
    // A solid page becomes the only page of the first inSubPage screen, which scrolls it forward
    // with command 6; with no such screen it releases itself and returns false.
    if (isSolid()) {
      // Attach this page to the screen that hosts sub pages
      NavigationPage owner = null;
      for (int i = 0; i < scheduler.forms.size(); i++) {
        Object screen = scheduler.forms.elementAt(i);
        if (screen instanceof NavigationPage
            && (((NavigationPage) screen).inSubPage)) {
          owner = (NavigationPage) screen;
          break;
        }
      }
      if (owner == null) {
        Log.logError("无法创建子页面");
        release();
        return false;
      }
      owner.clearStack();
      owner.pushPage(this);
      owner.handleCommand(6);
      return true;
    }
    if (scheduler.mainPanel != null) {
      scheduler.mainPanel.setSubtitle(null);
    }
    scheduler.layoutForm(this);
    // A sub page host starts with an empty stack, scrolls its own list one step forward and runs
    // the new current item with a null argument.
    if (inSubPage) {
      clearStack();
      scroll(1, true, 1);
      super.enable();
      ViewItem viewItem = (ViewItem) getCurrent();
      if (viewItem != null) {
        viewItem.run(null);
      }
      viewItem = null;
    } else {
      pushPage(this);
      handleCommand(6);
      super.enable();
    }
    return true;
  }
  
  /**
   * In vertical layout actions 1 and 6 are ignored and 2 and 5 become them, so 5 scrolls forward
   * like 6.
   */
  public void onKeyPressed(int action) {
    
    if (vertical) {
      switch (action) {
        case 1 :
        case 6 :
          return;
          
        case 2 :
          action = 1;
          break;
        case 5 :
          action = 6;
          break;
      }
    }
    handleCommand(action);
    return;
  }
  
  public void updateTitle(ItemList page) {
    Object item = page.getCurrent();
    if ((item instanceof ViewItem)
        && (scheduler.mainPanel != null)) {
      scheduler.mainPanel.setSubtitle(((ViewItem) item).hint);
    }
  }
  
  public void handleCommand(int command) {
    Boolean value = null;
    switch (command) {
      case 1 :
        value = FALSE_VALUE;
        break;
        
      case 6 :
        value = TRUE_VALUE;
    }
    // With no stacked page, 1 and 6 fall through the later switches and do nothing.
    if (value != null && (pageCount > 0)) {
      ItemList page = getTopPage();
      int position;
      if (scrollsByPage()) {
        // The top page's own page size is used when it is above 1; otherwise this page's is
        // used.
        position = page.pageSize > 1 ? page.pageSize
            : pageSize;
      } else {
        position = 1;
      }
      page.scroll(position, value.booleanValue(), page.pageSize);
      refresh();
      updateTitle(page);
      page = null;
      value = null;
      return;
    }
    value = null;
    switch (command) {
      case 2 :
        value = FALSE_VALUE;
        break;
        
      case 5 :
        value = TRUE_VALUE;
    }
    if (value != null) {
      // In a sub page host the top page tries first, then this list moves and runs its new item
      // only if the selection changed; elsewhere, with no next same item, the top page moves a
      // whole page and selects onward only if that move succeeds.
      ItemList page = getTopPage();
      if (inSubPage) {
        if ((page == null)
            || (!page.selectNextSame(value.booleanValue()))) {
          ViewItem before = (ViewItem) getCurrent();
          selectNextSame(value.booleanValue());
          ViewItem after = (ViewItem) getCurrent();
          if ((after != before) && (after != null)) {
            after.run(null);
          }
        }
      } else if ((page != null)
          && (!page.selectNextSame(value.booleanValue()))
          && (page.move(page.pageSize, value.booleanValue(), page.pageSize))) {
        page.selectNext(value.booleanValue());
      }
      refresh();
      if (page != null) updateTitle(page);
      page = null;
      return;
    }
    switch (command) {
      case 8 :
      // Only items of a NavigationPage top page are activated, with this screen as parent so
      // handleItem can call goBack on it.
      case 13 : {
        ItemList page = getTopPage();
        Object item;
        if ((page != null)
            && ((item = page.getCurrent()) != null)) {
          if (page instanceof NavigationPage) {
            ((NavigationPage) page).handleItem(item, this);
          }
          refresh();
        }
        page = null;
        return;
      }
      
      // When blocked, an interactive screen dispatches a fixed packet code instead of going back.
      case 14 : {
        if (isNotBlocked()) {
          goBack();
        } else if (isInteractive()) {
          PacketCache.dispatch((short) -30002);
        }
        return;
      }
    }
    return;
  }
  
  /**
   * Popping the last page disables the whole screen.
   */
  public void goBack() {
    popPage();
    if (pageCount <= 0) {
      disable();
    } else {
      refresh();
    }
  }
  
  /**
   * A ViewItem with data receives the joined element texts. Tag 17 opens the item's lines as a
   * nested page with the same page size. A String is written into element.text. The parent goes back
   * when the item is visible or is a String.
   */
  public void handleItem(Object item, NavigationPage parent) {
    boolean shouldReturn = false;
    NavigationPage self = this;
    if (item instanceof ViewItem) {
      ViewItem viewItem = (ViewItem) item;
      if (viewItem.data != null) {
        // Join the text after ':' of every element, separated by spaces
        StringBuffer buffer = new StringBuffer();
        if (self.elements != null) {
          for (int i = 0; i < self.elements.size(); i++) {
            buffer
                .append(Utils.substringAfter(((ViewItem) self.elements
                    .elementAt(i)).text, ':'));
            if (i != self.elements.size() - 1) {
              buffer.append(" ");
            }
          }
        }
        viewItem.run(buffer.toString());
        shouldReturn = viewItem.visible;
      } else if (viewItem.type == 17) {
        // The nested page shares this pageSize and keeps the item as element, so a String chosen
        // in it becomes the item's text.
        NavigationPage page = new NavigationPage();
        page.setSource(viewItem.lines);
        page.itemCount = viewItem.lines.size();
        page.pageSize = self.pageSize;
        page.element = viewItem;
        self.pushPage(page);
        self.handleCommand(6);
      }
      viewItem = null;
    } else if (item instanceof String) {
      self.element.text = (String) item;
      shouldReturn = true;
    }
    if (shouldReturn) {
      parent.goBack();
    }
  }
  
  public void paint(Graphics graphics) {
    super.paint(graphics);
    if ((positions != null) && (positions.length > 0)) {
      if (ticker == null) {
        ticker = new AnimationTicker(this, false);
      }
      // Stops at whichever runs out first, the four slots or complete pairs: seven positions give
      // pairs 0 to 2.
      for (int i = 0; (i < KEY_MAP.length)
          && ((i << 1) + 1 < positions.length); i++) {
        short sx = positions[i << 1];
        short sy = positions[(i << 1) + 1];
        // Short.MIN_VALUE in either coordinate means no indicator is drawn at that pair.
        if ((sx != Short.MIN_VALUE) && (sy != Short.MIN_VALUE)) {
          int drawId;
          // For slot 1 (KEY_MAP 6) the id is -712 horizontally and -32012 vertically.
          if (vertical) {
            drawId = -32000 - KEY_MAP[i] * 2;
          } else {
            drawId = -700 - KEY_MAP[i] * 2;
          }
          Widget widget = ObjectStorage.getDrawable(drawId);
          if (widget != null) {
            widget.paint(graphics, sx, sy);
          }
        }
      }
    }
    // A sub page host also paints all its own items with coordinates -1, -1, passing 1 for the
    // current one and 0 for the rest.
    if (inSubPage) {
      for (int i = 0; i < items.size(); i++) {
        ViewItem viewItem = (ViewItem) items.elementAt(i);
        if (viewItem == getCurrent()) {
          viewItem.paintItem(graphics, 1, this, -1, -1);
        } else {
          viewItem.paintItem(graphics, 0, this, -1, -1);
        }
      }
    }
    
    ItemList page = getTopPage();
    if (page == null) return;
    if (page.items.size() == 0) return;
    // E.g. rows with indices 5, 6 and 7 land at offsetY, offsetY + rowHeight and offsetY + 2 *
    // rowHeight.
    int first = page.indexOf(page.items.elementAt(0));
    for (int i = 0; i < page.items.size(); i++) {
      Object item = page.items.elementAt(i);
      int x = offsetX;
      // Offsets are relative to the first item's index, so the first item lands on offsetY.
      int y = offsetY
          + (page.indexOf(item) - first) * rowHeight;
      int selected = (item == page.getCurrent()) ? 1
          : 0;
      if ((item instanceof ViewItem)) {
        ((ViewItem) item).paintItem(graphics, selected, this, x,
            y);
      } else if ((item instanceof String)) {
        ViewItem.paintText(graphics, (String) item, selected, this,
            x, y);
      }
    }
  }
  
  // Periodically nudges the arrow indicators back and forth
  public boolean test(int delta) {
    boolean shouldWork = false;
    // With fewer than two pairs nothing moves; every path returns true.
    if (this.positions.length < 4) {
      return true;
    }
    this.tickCounter += delta;
    // Restarting from 10 spaces later steps 30 delta units apart: deltas of 10 act on ticks 4, 7
    // and 10.
    if (this.tickCounter >= 40) {
      this.tickCounter = 10;
      boolean hasNextFlag = this.getTopPage() == null ? false : getTopPage().hasNext;
      boolean hasPrevFlag = this.getTopPage() == null ? false : getTopPage().hasPrev;
      // A change in the top page's hasNext or hasPrev restores the original positions and restarts
      // the shift at -2.
      if (this.stateFlags[0] != hasNextFlag
          || this.stateFlags[1] != hasPrevFlag) {
        System.arraycopy(this.positionsBackup, 0, this.positions, 0,
            this.positionsBackup.length);
        this.scrollOffset = -2;
      }
      this.stateFlags[0] = hasNextFlag;
      this.stateFlags[1] = hasPrevFlag;
      this.stateFlags[2] = this.inSubPage;
      this.stateFlags[3] = this.inSubPage;
      int dx;
      int dy;
      if (this.vertical) {
        dx = this.scrollOffset;
        dy = 0;
      } else {
        dx = 0;
        dy = this.scrollOffset;
      }
      // Pair 0 gets the shift and pair 1 its negation; with -2 horizontally pair 0's y falls by 2
      // and pair 1's rises by 2, and the next step at +2 puts both back.
      for (int k = 0; k < 2; k++) {
        if (this.stateFlags[k]) {
          if (this.positions[k << 1] == Short.MIN_VALUE) {
            continue;
          }
          if (this.positions[(k << 1) + 1] == Short.MIN_VALUE) {
            continue;
          }
          this.positions[k << 1] += dx;
          this.positions[(k << 1) + 1] += dy;
          shouldWork = true;
        }
        dx = -dx;
        dy = -dy;
      }
      this.scrollOffset = -this.scrollOffset;
      if (shouldWork) {
        this.refresh();
      }
      return true;
    } else
    return true;
  }
}
