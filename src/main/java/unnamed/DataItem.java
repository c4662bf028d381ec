/*
 * A list node carrying one value; close clears the reference without closing the value.
 */
package unnamed;

public class DataItem extends ListNode
	implements Closeable
{
	public Object value;

	public DataItem( Object value)
	{
		this.value = value;
	}

	public void close()
	{
		this.value = null;
	}
}
