/*
 * Holds frame data for an action animation: it is parsed from a packet into shorts, and install
 * registers it in ObjectStorage under its id.
 */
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

	public boolean  load( int id,  int version, byte[] data,  int offset,  int end)
	{
		setData(VMTask.toShortArray(data, offset, end));

		return true;
	}

	public boolean  install( short id, Object parent)
	{
		ObjectStorage.putObject(id, this);

		return true;
	}

	public void setData( short[] data)
	{
		if (!(isValidData(data)))
			throw new ArithmeticException("ActionAniamte's data is not valid");

		this.data = data;

		// A row is 1 + data[2] * 3 + 1 shorts. With data[1] = 2 and data[2] = 3, stride is 11 and
		// frameSize is 22, so 48 shorts give 44 / 22 - 1 = 1 frame.
		this.stride = (1 + this.data[2] * 3 + 1);
		this.frameSize = (this.stride * this.data[1]);
		this.frameTotal = ((data.length - 4) / this.frameSize - 1);

		this.loopCount = this.data[0];
		// A zero or negative loop count is read as one.
		this.loopCount = ((this.loopCount > 0) ? this.loopCount : 1);
		this.entryCount = this.data[1];
	}

	public void close()
	{
		this.data = null;
	}

	// After a 4-entry header the data must hold a whole number of frames.
	public static boolean isValidData( short[] data)
	{
		int i = data.length - 4;
		int j = data[1] * (1 + data[2] * 3 + 1);
		return ((i < j) || (i % j != 0) ? false : true);
	}
}
