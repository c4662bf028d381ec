package unnamed;

/**
 * Slot index always starts at 0.
 */
public class ItemSlot extends NullEntity {
   public ItemSlot() {
      this.slotIndex = 0;
   }
}
