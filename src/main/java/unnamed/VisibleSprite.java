package unnamed;

/**
 * ItemSlot created with enabled already true, so it never blocks; createOp builds it for version 5.
 */
public class VisibleSprite extends ItemSlot
{
    public VisibleSprite()
    {
        this.enabled = true;
    }
}
