package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class GameCanvas2 extends Canvas
	implements Closeable
{
	public static short RELEASE_FLAG = -32768;
	public static short KEY_MASK = 255;
	public ShortRingBuffer keyQueue = new ShortRingBuffer(4);

	public GameCanvas2()
	{
		this.setFullScreenMode(true);
	}

	public void close()
	{
	}
	public final void keyPressed( int paramInt)
	{
		short s = mapKey(paramInt);

		this.keyQueue.save(s);
	}

	public final void keyReleased( int paramInt)
	{
		short s = mapKey(paramInt);

		if (s != 0)
			this.keyQueue.save((short)(s | RELEASE_FLAG));
	}

	// Maps number keys, soft keys and directional game actions to internal key codes; 0 means unmapped.
	public short mapKey(int paramInt)
	{
		switch (paramInt) {
		case 49:
			return 9;
		case 50:
			return 1;
		case 51:
			return 10;
		case 52:
			return 2;
		case 53:
			return 8;
		case 54:
			return 5;
		case 55:
			return 11;
		case 56:
			return 6;
		case 57:
			return 12;
		case -6:
			return 13;
		case -7:
			return 14;
		}

		short s = (short)this.getGameAction(paramInt);
		switch (s)
		{
		case 1:
		case 2:
		case 8:
		case 5:
		case 6:
			return s;
		case 3:
		case 4:
		case 7: }
		return 0;
	}
}
