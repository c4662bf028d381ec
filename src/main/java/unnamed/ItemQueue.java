/*
 * Circular doubly linked list of ListNode built around a sentinel node: the sentinel's next is the
 * head and its prev is the tail, and an empty queue has the sentinel linked to itself. Each member
 * node's item field points at its owning queue. Methods use that field to check membership, and a
 * node joining from another queue is first taken out of the old one. Mutating and traversal
 * methods synchronize on the queue. In single mode, clearAll also closes Closeable values held by
 * DataItem nodes.
 */
package unnamed;

public class ItemQueue
	implements Closeable
{
	/**
	 * Passing MODE_SINGLE makes clearAll close values; any other int, MODE_MULTI included, leaves
	 * them open.
	 */
	public static int MODE_SINGLE = 1;
	public static int MODE_MULTI = 2;
	public ListNode sentinel;
	public int count;
	public boolean singleMode = false;

	public ItemQueue( int paramInt)
	{
		this.sentinel = new ListNode();

		// Marking the sentinel as owned lets nextForward and nextBackward accept it as a starting
		// point.
		this.sentinel.item = this;
		this.sentinel.next = this.sentinel;
		this.sentinel.prev = this.sentinel;

		this.count = 0;

		if (paramInt == MODE_SINGLE)
			this.singleMode = true;
		else
			this.singleMode = false;
	}

	public void clearAll()
	{
		ListNode localObject;
		// Nodes are detached one at a time from the head until pollFirst reports empty; plain
		// ListNode nodes are only unlinked.
		while ((localObject = pollFirst()) != null)
		{
			if (localObject instanceof DataItem)
			{
				DataItem localDataItem = (DataItem)localObject;
				if ((localDataItem.value instanceof Closeable) && (this.singleMode))
				{
					((Closeable)localDataItem.value).close();
				}

				localDataItem.close();
			}
			localObject = null;
		}
	}

	public void close()
	{
		// A second call finds the sentinel null and does nothing; after close the queue must not
		// be reused.
		if (this.sentinel != null)
		{
			clearAll();

			this.sentinel.item = null;
			this.sentinel.next = null;
			this.sentinel.prev = null;
			this.sentinel = null;

			this.count = 0;
		}
	}

	public int size()
	{
		return this.count;
	}

	public synchronized void addLast( ListNode paramListNode)
	{
		// A node already in this queue stays where it is; a node owned by another queue is removed
		// from that queue first, with an error logged.
		if (paramListNode.item == this)
			return;

		if (paramListNode.item != null)
		{
			Log.logError("add item in another queue to this queue");
			paramListNode.item.remove(paramListNode);
		}

		ListNode localObject = this.sentinel.prev;

		paramListNode.prev = localObject;
		paramListNode.next = this.sentinel;

		localObject.next = paramListNode;
		this.sentinel.prev = paramListNode;

		paramListNode.item = this;
		this.count += 1;
	}

	public synchronized void insertBefore( ListNode paramListNode1, ListNode paramListNode2)
	{
		// Unlike add, a node already in this queue is moved: it is unlinked and then reinserted.
		if (paramListNode2.item == this)
		{
			unlink(paramListNode2);
		}
		else if (paramListNode2.item != null)
		{
			Log.logError("add item in another queue to this queue");
			paramListNode2.item.unlink(paramListNode2);
		}

		// A null anchor means the sentinel, so insertBefore(null, n) appends n at the tail.
		paramListNode1 = (paramListNode1 == null) ? this.sentinel : paramListNode1;

		ListNode localListNode = paramListNode1.prev;

		localListNode.next = paramListNode2;

		paramListNode1.prev = paramListNode2;
		paramListNode2.next = paramListNode1;

		paramListNode2.prev = localListNode;
		paramListNode2.item = this;

		this.count += 1;
	}

	public synchronized void insertAfter( ListNode paramListNode1, ListNode paramListNode2)
	{
		if (paramListNode2.item == this)
		{
			unlink(paramListNode2);
		}
		else if (paramListNode2.item != null)
		{
			Log.logError("add item in another queue to this queue");
			paramListNode2.item.unlink(paramListNode2);
		}

		// A null anchor means the sentinel, so insertAfter(null, n) puts n at the head.
		paramListNode1 = (paramListNode1 == null) ? this.sentinel : paramListNode1;

		ListNode localListNode = paramListNode1.next;
		paramListNode1.next = paramListNode2;
		localListNode.prev = paramListNode2;

		paramListNode2.next = localListNode;
		paramListNode2.prev = paramListNode1;
		paramListNode2.item = this;

		this.count += 1;
	}

	/**
	 * Same effect as addLast, including leaving a node already in this queue unmoved.
	 */
	public synchronized void add( ListNode paramListNode)
	{
		ListNode localObject = this.sentinel.prev;

		if (paramListNode.item == this)
			return;

		if (paramListNode.item != null)
		{
			Log.logError("add item in another queue to this queue");
			paramListNode.item.remove(paramListNode);
		}

		paramListNode.prev = localObject;
		paramListNode.next = this.sentinel;

		localObject.next = paramListNode;
		this.sentinel.prev = paramListNode;

		paramListNode.item = this;
		this.count += 1;
	}

	public synchronized void remove( ListNode paramListNode)
	{
		unlink(paramListNode);
	}

	public synchronized ListNode pollFirst()
	{
		ListNode localObject = this.sentinel.next;

		// Returns null on an empty queue instead of letting unlink throw.
		if (this.sentinel == localObject)
		{
			return null;
		}

		unlink(localObject);

		return localObject;
	}

	/**
	 * true walks toward the tail, false toward the head.
	 */
	public ListNode nextItem( ListNode paramListNode,  boolean paramBoolean)
	{
		if (paramBoolean)
		{
			return nextForward(paramListNode);
		}

		return nextBackward(paramListNode);
	}

	public synchronized ListNode nextForward( ListNode paramListNode)
	{
		return nextForwardPrivate(paramListNode);
	}

	public synchronized ListNode nextBackward( ListNode paramListNode)
	{
		// A null start means the sentinel, giving the tail; stepping onto the sentinel yields
		// null, which ends the walk.
		paramListNode = (paramListNode == null) ? this.sentinel : paramListNode;

		if (paramListNode.item != this)
			throw new ArithmeticException("nextItem: doesn't belong to queue");

		ListNode localObject = paramListNode.prev;

		localObject = (this.sentinel == localObject) ? null : localObject;

		return localObject;
	}

	private void unlink( ListNode paramListNode )
	{
		// Rejects nodes owned by other queues and any removal from an empty queue. On success the
		// node's item, prev and next are all null, so it can join another queue.
		if (paramListNode.item != this) {
			throw new ArithmeticException("item doesn't belong to this queue");
		}
		if (this.sentinel.next == this.sentinel) {
			throw new ArithmeticException("queue has been empty, cannot remove anymore");
		}
		ListNode localListNode1 = paramListNode.prev;
		ListNode localListNode2 = paramListNode.next;
		localListNode1.next = localListNode2;
		localListNode2.prev = localListNode1;
		paramListNode.item = null;
		paramListNode.prev = null;
		paramListNode.next = null;
		this.count -= 1;
	}

	private ListNode nextForwardPrivate( ListNode paramListNode)
	{
		// A null start means the sentinel, so nextForward(null) gives the head, or null if the
		// queue is empty.
		paramListNode = (paramListNode == null) ? this.sentinel : paramListNode;

		if (paramListNode.item != this)
			throw new ArithmeticException("nextItem: doesn't belong to queue");

		ListNode localObject = paramListNode.next;

		localObject = (this.sentinel == localObject) ? null : localObject;

		return localObject;
	}
}
