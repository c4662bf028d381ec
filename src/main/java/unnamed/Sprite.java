/*
 * Base for screen forms built from packets. load records the id and raw packet and hands parsing
 * to handleData. install caches that packet in PacketCache under a nonzero id so it can be
 * replayed, and enable and disable add or remove the form on the canvas captured at construction.
 * handleValue and handleMessage set layout and state fields from numeric property codes, and the
 * flags bits decide interactivity, solidity, blocking and hidden state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class Sprite extends BaseEventHandler implements Closeable, PacketHandler
{
	public short netId;
	public GameCanvas scheduler;
	public boolean active = true;
	public boolean hidden = false;
	public byte[] payload;
	public boolean queued;
	public int rowHeight;
	public int pageSize = 1;
	public int alignment = 2;
	/**
	 * Bit 1 makes the form non-interactive, bit 2 solid, bit 4 blocked and bit 8 hidden.
	 */
	public int flags = 0;
	public boolean locked = false;
	public int frame;
	public int pageScroll;
	public int backgroundId;
	public int width;
	public int height;
	public int offsetX = 0;
	public int offsetY = 0;
	public short[] positions;
	public short[] positionsBackup;
	public boolean vertical = false;
	public byte[] paletteData;
	public int anchorX = 0;
	public int anchorY = 0;
	public int originX;
	public int originY;

	public abstract void  onKeyPressed( int key);

	public abstract void  onKeyReleased( int key);

	public abstract void  paint( Graphics g);

	public void applyTranslation( Graphics g)
	{
		// Translates by the difference from the current offset, so the net translation lands
		// exactly on originX, originY whatever it was before.
		g.translate(this.originX - g.getTranslateX(), 
			this.originY - g.getTranslateY());
	}

	public Sprite()
	{
		this.scheduler = GameHelper.getCurrentCanvas();
	}

	public abstract boolean handleData(int version, byte[] data, int offset, int end);

	public boolean  handleExtra(byte[] data, int offset, int end)
	{
		return false;
	}

	public boolean  load( int id,  int version, byte[] data, int offset, int end)
	{
		this.netId = (short)id;
		this.payload = data;

		return handleData(version, data, offset, end);
	}

	public boolean  install( short id, Object parent)
	{
		this.netId = id;
		// For a nonzero id, load must already have set payload, because PacketCache.store reads
		// its header; an id that is already cached is not stored again.
		if (this.netId != 0)
		{
			if (!(PacketCache.contains(this.netId)))
			{
				PacketCache.store(this.payload, false, this);
			}
		}

		return true;
	}

	public void refresh()
	{
		this.scheduler.requestRepaint();
	}

	public void close()
	{
	}

	public boolean enable()
	{
		this.scheduler.addForm(this);
		this.queued = true;

		return true;
	}

	public boolean  isEnabled()
	{
		return this.queued;
	}

	public void disable()
	{
		this.scheduler.removeForm(this);
		this.queued = false;
	}

	public boolean isSolid()
	{
		if ((this.flags & 2) != 0)
			return true;

		return false;
	}

	public boolean isNotBlocked()
	{
		if ((this.flags & 4) == 0)
			return true;

		return false;
	}

	public boolean scrollsByPage()
	{
		if (this.pageScroll != 0)
			return true;

		return false;
	}

	// Palette entries are stored as RGB byte triples.
	public int getColor( int index)
	{
		// Without a palette, index 0 maps to 0 and every other index to 255. Bytes 0x12, 0x34,
		// 0x56 give 0x123456, and an index past the end gives 0.
		if (this.paletteData == null)
			return ((index == 0) ? 0 : 255);

		if ((index * 3 < 0) || (index * 3 + 2 >= this.paletteData.length))
			return 0;

		return ((0xFF & this.paletteData[(index * 3)]) << 16) + ((0xFF & this.paletteData[(index * 3 + 1)]) << 8) + (0xFF & this.paletteData[(index * 3 + 2)]);
	}

	public boolean isInteractive()
	{
		if ((this.flags & 1) == 0)
			return true;

		return false;
	}

	public boolean  handleMessage( byte type,  byte name, Object value)
	{
		switch (name)
		{
		case 84:
			this.paletteData = ((byte[])value);

			break;
		case 85:
			this.positions = ((short[])value);
			// The copy keeps the original positions after later changes to positions.
			this.positionsBackup = new short[this.positions.length];
			System.arraycopy(this.positions, 0, this.positionsBackup, 0, this.positions.length);

			break;
		default:
			return false;
		}

		return true;
	}

	/**
	 * Returns true only for known codes. Code 73 also sets hidden from bit 8, and code 83 keeps
	 * pageSize at least 1.
	 */
	public boolean handleValue( byte name,  int value)
	{
		switch (name)
		{
		case 70:
			this.alignment = value;

			break;
		case 71:
			this.width = value;

			break;
		case 72:
			this.height = value;

			break;
		case 73:
			this.flags = value;

			if ((this.flags & 0x8) != 0)
				this.hidden = true;
			else
				this.hidden = false;

			break;
		case 74:
			this.frame = value;

			break;
		case 75:
			this.pageScroll = value;

			break;
		case 79:
			this.backgroundId = value;

			break;
		case 80:
			this.offsetX = value;

			break;
		case 81:
			this.offsetY = value;

			break;
		case 82:
			this.rowHeight = value;

			break;
		case 83:
			this.pageSize = ((value < 1) ? 1 : value);

			break;
		case 86:
			this.vertical = ((value != 0) ? true : false);

			break;
		case 103:
			this.locked = ((value != 0) ? true : false);

			break;
		default:
			return false;
		}

		return true;
	}
}
