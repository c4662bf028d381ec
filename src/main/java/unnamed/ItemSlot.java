package unnamed;

/**
 * Always placed in layer 0, the layer of obstacles.
 */
public class ItemSlot extends ViewNode {
   public ItemSlot() {
      this.activeIndex = 0;
   }
}
