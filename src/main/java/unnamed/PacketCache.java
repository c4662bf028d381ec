/*
 * Keeps raw packets in a static table keyed by the 16-bit id read from each packet. store files a
 * packet, and deliver hands the trailing bytes of a cached packet to a Sprite with the same netId.
 * dispatch either loads a resource set for one of two reserved ids or parses the cached packet as
 * a VM command.
 */
package unnamed;

import java.util.Hashtable;

public class PacketCache
{
	public static Hashtable cache = new Hashtable(10);
	public static PacketCache instance = null;

	public static void clearCache()
	{
		cache.clear();
	}

	public static void store(byte[] packet,  boolean pending,  Sprite form)
	{
		int i = headerLength(packet);
		// The id is read big-endian at the header offset, so bytes 0x01 and 0x02 give 258; storing
		// again under the same id replaces the packet.
		short id = (short)(packet[i] << 8 | 0xFF & packet[(i + 1)]);

		cache.put(new Short(id), packet);

		if (pending)
			GameHelper.getCurrentCanvas().setPendingFormId(id);
	}

	public static void deliver( Sprite form)
	{
		// A zero netId is never looked up; the extra data starts 4 bytes after the header.
		if (form.netId == 0)
			return;

		byte[] packet = (byte[])cache.get(new Short(form.netId));

		if (packet != null)
		{
			int i = headerLength(packet) + 4;
			form.handleExtra(packet, i, packet.length);
		}
	}

	public static void dispatch( short id)
	{
		switch (id)
		{
			case -13:
				ResourceLoader.loadResourceSet(2);

				break;
			case -12:
				ResourceLoader.loadResourceSet(1);

				break;
			default:
				byte[] packet = (byte[])cache.get(new Short(id));
				if (packet != null)
				{
					int i = headerLength(packet);
					VMTask.getInstance().parseCommand(packet, i, packet.length - i);
				}

				break;
		}
	}

	// Offset of the packet id: 0 when byte 2 is 1, otherwise 6.
	public static int headerLength(byte[] packet)
	{
		return ((packet[2] == 1) ? 0 : 6);
	}

	public static boolean contains(short id)
	{
		if (cache.get(new Short(id)) != null)
			return true;

		return false;
	}
}
