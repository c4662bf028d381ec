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

	public static void store(byte[] paramArrayOfByte,  boolean paramBoolean,  Sprite paramSprite)
	{
		int i = headerLength(paramArrayOfByte);
		short s = (short)(paramArrayOfByte[i] << 8 | 0xFF & paramArrayOfByte[(i + 1)]);

		cache.put(new Short(s), paramArrayOfByte);

		if (paramBoolean)
			((GameCanvas)GameHelper.getCurrentCanvas()).setPendingFormId(s);
	}

	public static void deliver( Sprite paramSprite)
	{
		if (paramSprite.netId == 0)
			return;

		byte[] arrayOfByte = (byte[])(byte[])cache.get(new Short(paramSprite.netId));

		if (arrayOfByte != null)
		{
			int i = headerLength(arrayOfByte) + 4;
			paramSprite.handleExtra(arrayOfByte, i, arrayOfByte.length);
		}
	}

	public static void dispatch( short paramShort)
	{
		switch (paramShort)
		{
			case -13:
				ResourceLoader.loadResourceSet(2);

				break;
			case -12:
				ResourceLoader.loadResourceSet(1);

				break;
			default:
				byte[] arrayOfByte = (byte[])(byte[])cache.get(new Short(paramShort));
				if (arrayOfByte != null)
				{
					int i = headerLength(arrayOfByte);
					VMTask.getInstance().parseCommand(arrayOfByte, i, arrayOfByte.length - i);
				}

				break;
		}
	}

	// Offset of the packet id: 0 when byte 2 is 1, otherwise 6.
	public static int headerLength(byte[] paramArrayOfByte)
	{
		return ((paramArrayOfByte[2] == 1) ? 0 : 6);
	}

	public static boolean contains(short paramShort)
	{
		if (cache.get(new Short(paramShort)) != null)
			return true;

		return false;
	}
}
