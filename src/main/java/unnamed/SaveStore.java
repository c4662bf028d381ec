/*
 * Wraps two MIDP record stores. info.rs holds small key/value records, with the first byte as key
 * and the rest as UTF-8 text, and is opened and closed on every call. gres.rs stays open in the
 * static store from openGres or ensureSpace until closeGres; saveRecord adds records to it, and
 * loadAll replays every record as a VM command. syncCount counts records saved or replayed since
 * the last reset and appears in the error texts put on the canvas's facing field.
 */
package unnamed;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreNotOpenException;

public class SaveStore
{
	private static RecordStore store = null;
	public static int syncCount;

	public static String readInfo( byte key)
	{
		RecordStore records = null;
		String value = null;
		try
		{
			records = RecordStore.openRecordStore("info.rs", true);
			// Returns null when the key is missing or any step fails; the store is closed either
			// way.
			value = (String)findRecord(records, key, false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (records != null)
		{
			try
			{
				records.closeRecordStore(); } catch (Exception e) {
				e.printStackTrace();
			}
		}
		return value;
	}

	/**
	 * Writes the label under key 86; if that write fails, the whole info store is deleted and
	 * false is returned.
	 */
	public static boolean clearInfo( String label)
	{
		if (!writeInfo((byte) 86, label))
		{
			try
			{
				RecordStore.deleteRecordStore("info.rs"); } catch (Exception e) {
				e.printStackTrace();
			}
			return false;
		}
		return true;
	}

	public static boolean writeInfo( byte key,  String value)
	{
		RecordStore records = null;
		boolean written = false;
		try
		{
			records = RecordStore.openRecordStore("info.rs", true);
			// Replaces rather than duplicates: any existing record with this key is deleted first.
			// Key 85 with "bob" is stored as the bytes 85, 'b', 'o', 'b'.
			Integer recordId = (Integer)findRecord(records, key, true);
			if (recordId != null)
				records.deleteRecord(recordId.intValue());

			byte[] text = value.getBytes("UTF-8");
			byte[] record = new byte[text.length + 1];

			record[0] = key;
			System.arraycopy(text, 0, record, 1, text.length);

			records.addRecord(record, 0, record.length);
			written = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (records != null)
		{
			try
			{
				records.closeRecordStore(); } catch (Exception e) {
				e.printStackTrace();
			}
		}
		return written;
	}

	// Returns the record id when wantId is set, otherwise the UTF-8 text after the key byte.
	public static Object findRecord( RecordStore records,  byte key,  boolean wantId)
		throws Exception
	{
		RecordEnumeration all = records.enumerateRecords(null, null, false);
		Object found = null;
		byte[] record = null;
		// Stops at the first match; with no comparator the enumeration order is undefined, which
		// is why writeInfo keeps keys unique.
		while ((all.hasNextElement()) && (found == null))
		{
			int id = all.nextRecordId();
			record = records.getRecord(id);
			if (record[0] == key)
				if (wantId)
				{
					found = new Integer(id);
				}
				else
				{
					found = GameHelper.bytesToString(record, 1, record.length - 1, "UTF-8");
				}
		}
		return found;
	}

	public static synchronized boolean ensureSpace( int size)
	{
		openGres();
		syncCount = 0;
		boolean enough = false;

		if (store != null)
		{
			try {
				// Needs strictly more free bytes than size; on failure the store is closed so that
				// the next call reopens it.
				if (store.getSizeAvailable() > size)
					enough = true;
			} catch (RecordStoreNotOpenException e) {
				GameHelper.getCurrentCanvas().facing = "create GREs failed";
				e.printStackTrace();
			}
		}
		if (!enough)
			closeGres();

		return enough;
	}

	public static synchronized boolean openGres()
	{
		boolean opened = false;
		// A store that is already open counts as success without reopening.
		if (store != null)
			return true;
		try
		{
			store = RecordStore.openRecordStore("gres.rs", true);
			opened = true;
		} catch (Exception e) {
			GameHelper.getCurrentCanvas().facing = "open GRes failed";
			e.printStackTrace();
		}
		return opened;
	}

	public static synchronized boolean saveRecord( byte[] record)
	{
		// An empty record counts as success and writes nothing. Otherwise openGres or ensureSpace
		// must have run first, or the store is null and false is returned.
		if ((record == null) || (record.length == 0))
			return true;

		boolean saved = false;
		if (store != null)
		{
			try
			{
				store.addRecord(record, 0, record.length);
				syncCount += 1;
				saved = true;
			} catch (Exception e) {
				GameHelper.getCurrentCanvas().facing = new StringBuffer(" save ").append(syncCount).append(" failed").toString();
				e.printStackTrace();
			}
		}
		if (!saved)
			closeGres();

		return saved;
	}

	public static synchronized void deleteGres()
	{
		// Closes first, because an open record store cannot be deleted; any error, including a
		// missing store, is ignored.
		closeGres();
		Utils.sleep(500L);
		try
		{
			RecordStore.deleteRecordStore("gres.rs");
		} catch (Exception e) {
		}
	}

	public static synchronized boolean closeGres()
	{
		boolean closed = true;
		if (store != null)
		{
			try
			{
				store.closeRecordStore();
			} catch (Exception e) {
				closed = false;
				GameHelper.getCurrentCanvas().facing = new StringBuffer(" closeGRes ").append(syncCount).append(" failed").toString();
				e.printStackTrace();
			}

			// Cleared even when close fails, so a later openGres opens a fresh handle.
			store = null;
		}

		return closed;
	}

	public static synchronized void loadAll( VMTask vm)
		throws Exception
	{
		openGres();
		Exception error = null;
		try
		{
			syncCount = 0;
			if (store != null)
			{
				RecordEnumeration all = store.enumerateRecords(null, null, false);

				while (all.hasNextElement())
				{
					byte[] record = all.nextRecord();
					vm.parseCommand(record, 0, record.length);

					syncCount += 1;
				}
			}
		}
		catch (Exception e) {
			error = e;
		}

		// Closes the store whether or not the replay failed, then rethrows the failure.
		closeGres();
		if (error != null)
			throw error;
	}
}
