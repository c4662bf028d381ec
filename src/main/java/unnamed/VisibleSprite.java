package unnamed;

/**
 * ItemSlot created with visible already true; createOp builds it for version 5.
 */
public class VisibleSprite extends ItemSlot
{
    public VisibleSprite()
    {
        this.visible = true;
    }
}
