/*
 * Holds one registry entry: handle, RecordStore or null while closed, and open count.
 */
package unnamed;

import javax.microedition.rms.RecordStore;

public final class StoreEntry
{
	public PersistentStore handle = null;
	public RecordStore store = null;
	public int refCount = 0;

	StoreEntry()
	{
	}
}
