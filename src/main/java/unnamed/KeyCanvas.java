/*
 * Turns key presses and releases into small internal codes and queues them in a four-entry ring
 * buffer. A release is queued with the sign bit (RELEASE_FLAG) set, so the low byte (KEY_MASK)
 * still gives the key.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;

public abstract class KeyCanvas extends Canvas
	implements Closeable
{
	public static short RELEASE_FLAG = Short.MIN_VALUE;
	public static short KEY_MASK = 255;
	public ShortRingBuffer keyQueue = new ShortRingBuffer(4);

	public KeyCanvas()
	{
		this.setFullScreenMode(true);
	}

	public void close()
	{
	}
	public final void keyPressed( int keyCode)
	{
		short s = mapKey(keyCode);

		this.keyQueue.save(s);
	}

	public final void keyReleased( int keyCode)
	{
		short s = mapKey(keyCode);

		// Unmapped keys queue no release.
		if (s != 0)
			this.keyQueue.save((short)(s | RELEASE_FLAG));
	}

	// Maps number keys, soft keys and directional game actions to internal key codes; 0 means unmapped.
	public short mapKey(int keyCode)
	{
		switch (keyCode) {
		case KEY_NUM1:
			return 9;
		case KEY_NUM2:
			return 1;
		case KEY_NUM3:
			return 10;
		case KEY_NUM4:
			return 2;
		case KEY_NUM5:
			return 8;
		case KEY_NUM6:
			return 5;
		case KEY_NUM7:
			return 11;
		case KEY_NUM8:
			return 6;
		case KEY_NUM9:
			return 12;
		case -6:
			return 13;
		case -7:
			return 14;
		}

		// Number keys 2, 4, 5, 6 and 8 return the same codes as UP, LEFT, FIRE, RIGHT and DOWN, so
		// either key set steers alike.
		short s = (short)this.getGameAction(keyCode);
		switch (s)
		{
		case UP:
		case LEFT:
		case FIRE:
		case RIGHT:
		case DOWN:
			return s;
		case 3:
		case 4:
		case 7: }
		return 0;
	}
}
