package unnamed;

public class Animation
	implements Closeable, PacketHandler
{
	public int loopCount;
	public int stride;
	public int frameSize;
	public int frameTotal;
	public int entryCount;
	public short[] data;

	public boolean  load( int paramInt1,  int paramInt2, byte[] paramArrayOfByte,  int paramInt3,  int paramInt4)
	{
		setData(VMTask.toShortArray(paramArrayOfByte, paramInt3, paramInt4));

		return true;
	}

	public boolean  install( short paramShort, Object paramObject)
	{
		ObjectStorage.putObject(paramShort, this);

		return true;
	}

	public void setData( short[] paramArrayOfShort)
	{
		if (!(isValidData(paramArrayOfShort)))
			throw new ArithmeticException("ActionAniamte's data is not valid");

		this.data = paramArrayOfShort;

		this.stride = (1 + this.data[2] * 3 + 1);
		this.frameSize = (this.stride * this.data[1]);
		this.frameTotal = ((paramArrayOfShort.length - 4) / this.frameSize - 1);

		this.loopCount = this.data[0];
		this.loopCount = ((this.loopCount > 0) ? this.loopCount : 1);
		this.entryCount = this.data[1];
	}

	public void close()
	{
		this.data = null;
	}

	// After a 4-entry header the data must hold a whole number of frames.
	public static boolean isValidData( short[] paramArrayOfShort)
	{
		int i = paramArrayOfShort.length - 4;
		int j = paramArrayOfShort[1] * (1 + paramArrayOfShort[2] * 3 + 1);
		return ((i < j) || (i % j != 0) ? false : true);
	}
}
