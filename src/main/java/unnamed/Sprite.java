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

	public abstract void  setAction( int paramInt);

	public abstract void  setFrame( int paramInt);

	public abstract void  paint( Graphics paramCanvasSprite);

	public void applyTranslation( Graphics paramCanvasSprite)
	{
		paramCanvasSprite.translate(this.originX - paramCanvasSprite.getTranslateX(), 
			this.originY - paramCanvasSprite.getTranslateY());
	}

	public Sprite()
	{
		this.scheduler = GameHelper.getCurrentCanvas();
	}

	public abstract boolean handleData(int paramInt1, byte[] paramArrayOfByte, int paramInt2, int paramInt3);

	public boolean  handleExtra(byte[] paramArrayOfByte, int paramInt1, int paramInt2)
	{
		return false;
	}

	public boolean  load( int paramInt1,  int paramInt2, byte[] paramArrayOfByte, int paramInt3, int paramInt4)
	{
		this.netId = (short)paramInt1;
		this.payload = paramArrayOfByte;

		return handleData(paramInt2, paramArrayOfByte, paramInt3, paramInt4);
	}

	public boolean  install( short paramShort, Object paramObject)
	{
		this.netId = paramShort;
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
	public int getColor( int paramInt)
	{
		if (this.paletteData == null)
			return ((paramInt == 0) ? 0 : 255);

		if ((paramInt * 3 < 0) || (paramInt * 3 + 2 >= this.paletteData.length))
			return 0;

		return ((0xFF & this.paletteData[(paramInt * 3)]) << 16) + ((0xFF & this.paletteData[(paramInt * 3 + 1)]) << 8) + (0xFF & this.paletteData[(paramInt * 3 + 2)]);
	}

	public boolean isInteractive()
	{
		if ((this.flags & 1) == 0)
			return true;

		return false;
	}

	public boolean  handleMessage( byte paramByte1,  byte paramByte2, Object paramObject)
	{
		switch (paramByte2)
		{
		case 84:
			this.paletteData = ((byte[])(byte[])paramObject);

			break;
		case 85:
			this.positions = ((short[])(short[])paramObject);
			this.positionsBackup = new short[this.positions.length];
			System.arraycopy(this.positions, 0, this.positionsBackup, 0, this.positions.length);

			break;
		default:
			return false;
		}

		return true;
	}

	public boolean handleValue( byte paramByte,  int paramInt)
	{
		switch (paramByte)
		{
		case 70:
			this.alignment = paramInt;

			break;
		case 71:
			this.width = paramInt;

			break;
		case 72:
			this.height = paramInt;

			break;
		case 73:
			this.flags = paramInt;

			if ((this.flags & 0x8) != 0)
				this.hidden = true;
			else
				this.hidden = false;

			break;
		case 74:
			this.frame = paramInt;

			break;
		case 75:
			this.pageScroll = paramInt;

			break;
		case 79:
			this.backgroundId = paramInt;

			break;
		case 80:
			this.offsetX = paramInt;

			break;
		case 81:
			this.offsetY = paramInt;

			break;
		case 82:
			this.rowHeight = paramInt;

			break;
		case 83:
			this.pageSize = ((paramInt < 1) ? 1 : paramInt);

			break;
		case 86:
			this.vertical = ((paramInt != 0) ? true : false);

			break;
		case 103:
			this.locked = ((paramInt != 0) ? true : false);

			break;
		default:
			return false;
		}

		return true;
	}
}
