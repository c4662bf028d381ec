package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveStore
{
	private static RecordStore store = null;
	public static int syncCount;

	public static String readInfo( byte paramByte)
	{
		RecordStore localRecordStore = null;
		String str = null;
		try
		{
			localRecordStore = RecordStore.openRecordStore("info.rs", true);
			str = (String)findRecord(localRecordStore, paramByte, false);
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		if (localRecordStore != null)
		{
			try
			{
				localRecordStore.closeRecordStore(); } catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		return str;
	}

	public static boolean clearInfo( String paramString)
	{
		if (!writeInfo((byte) 86, paramString))
		{
			try
			{
				RecordStore.deleteRecordStore("info.rs"); } catch (Exception localException) {
				localException.printStackTrace();
			}
			return false;
		}
		return true;
	}

	public static boolean writeInfo( byte paramByte,  String paramString)
	{
		RecordStore localRecordStore = null;
		boolean bool = false;
		try
		{
			localRecordStore = RecordStore.openRecordStore("info.rs", true);
			Integer localInteger = (Integer)findRecord(localRecordStore, paramByte, true);
			if (localInteger != null)
				localRecordStore.deleteRecord(localInteger.intValue());

			byte[] arrayOfByte1 = paramString.getBytes("UTF-8");
			byte[] arrayOfByte2 = new byte[arrayOfByte1.length + 1];

			arrayOfByte2[0] = paramByte;
			System.arraycopy(arrayOfByte1, 0, arrayOfByte2, 1, arrayOfByte1.length);

			localRecordStore.addRecord(arrayOfByte2, 0, arrayOfByte2.length);
			bool = true;
		} catch (Exception localException) {
			localException.printStackTrace();
		}
		if (localRecordStore != null)
		{
			try
			{
				localRecordStore.closeRecordStore(); } catch (Exception localException) {
				localException.printStackTrace();
			}
		}
		return bool;
	}

	// Returns the record id when paramBoolean is set, otherwise the UTF-8 text after the key byte.
	public static Object findRecord( RecordStore paramRecordStore,  byte paramByte,  boolean paramBoolean)
		throws Exception
	{
		RecordEnumeration localRecordEnumeration = paramRecordStore.enumerateRecords(null, null, false);
		Object localObject = null;
		byte[] arrayOfByte = (byte[])null;
		while ((localRecordEnumeration.hasNextElement()) && (localObject == null))
		{
			int i = localRecordEnumeration.nextRecordId();
			arrayOfByte = paramRecordStore.getRecord(i);
			if (arrayOfByte[0] == paramByte)
				if (paramBoolean)
				{
					localObject = new Integer(i);
				}
				else
				{
					localObject = GameHelper.bytesToString(arrayOfByte, 1, arrayOfByte.length - 1, "UTF-8");
				}
		}
		return localObject;
	}

	public static synchronized boolean ensureSpace( int paramInt)
	{
		openGres();
		syncCount = 0;
		boolean bool = false;

		if (store != null)
		{
			try {
				if (store.getSizeAvailable() > paramInt)
					bool = true;
			} catch (RecordStoreNotOpenException localRecordStoreNotOpenException) {
				((GameCanvas)GameHelper.getCurrentCanvas()).lastError = "create GREs failed";
				localRecordStoreNotOpenException.printStackTrace();
			}
		}
		if (!bool)
			closeGres();

		return bool;
	}

	public static synchronized boolean openGres()
	{
		boolean bool = false;
		if (store != null)
			return true;
		try
		{
			store = RecordStore.openRecordStore("gres.rs", true);
			bool = true;
		} catch (Exception localException) {
			((GameCanvas)GameHelper.getCurrentCanvas()).lastError = "open GRes failed";
			localException.printStackTrace();
		}
		return bool;
	}

	public static synchronized boolean saveRecord( byte[] paramArrayOfByte)
	{
		if ((paramArrayOfByte == null) || (paramArrayOfByte.length == 0))
			return true;

		boolean bool = false;
		if (store != null)
		{
			try
			{
				store.addRecord(paramArrayOfByte, 0, paramArrayOfByte.length);
				syncCount += 1;
				bool = true;
			} catch (Exception localException) {
				((GameCanvas)GameHelper.getCurrentCanvas()).lastError = new StringBuffer(" save ").append(syncCount).append(" failed").toString();
				localException.printStackTrace();
			}
		}
		if (!bool)
			closeGres();

		return bool;
	}

	public static synchronized void deleteGres()
	{
		closeGres();
		Utils.sleep(500L);
		try
		{
			RecordStore.deleteRecordStore("gres.rs");
		} catch (Exception localException) {
		}
	}

	public static synchronized boolean closeGres()
	{
		boolean bool = true;
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			} catch (Exception localException) {
				bool = false;
				((GameCanvas)GameHelper.getCurrentCanvas()).lastError = new StringBuffer(" closeGRes ").append(syncCount).append(" failed").toString();
				localException.printStackTrace();
			}

			store = null;
		}

		return bool;
	}

	public static synchronized void loadAll( VMTask paramvmtask)
		throws Exception
	{
		openGres();
		Exception localObject = null;
		try
		{
			syncCount = 0;
			if (store != null)
			{
				RecordEnumeration localRecordEnumeration = store.enumerateRecords(null, null, false);

				while (localRecordEnumeration.hasNextElement())
				{
					byte[] arrayOfByte = localRecordEnumeration.nextRecord();
					paramvmtask.parseCommand(arrayOfByte, 0, arrayOfByte.length);

					syncCount += 1;
				}
			}
		}
		catch (Exception localException) {
			localObject = localException;
		}

		closeGres();
		if (localObject != null)
			throw localObject;
	}
}
