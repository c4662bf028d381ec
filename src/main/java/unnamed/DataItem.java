package unnamed;

public class DataItem extends ListNode
	implements Closeable
{
	public Object value;

	public DataItem( Object paramObject)
	{
		this.value = paramObject;
	}

	public void close()
	{
		this.value = null;
	}
}
