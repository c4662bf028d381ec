/*
 * Queue link that records the ItemQueue holding it; null means it is in none.
 */
package unnamed;

public class ListNode
{
    public ItemQueue item = null;
    public ListNode next = null;
    public ListNode prev = null;

    public ItemQueue getItem()
    {
        return this.item;
    }
}
