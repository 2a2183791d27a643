/*
 * Wraps the RMS record store API behind PersistentStore handles, keeping one StoreEntry per opened
 * name in storeEntries with its handle, RecordStore and open count, and a most-recently-used list,
 * openStores, of the entries whose RecordStore is actually open, capped at ten. openStore and
 * openStoreWithMode register or reuse an entry and raise its count. The record wrappers take the
 * handle's lock and then call getOpenStore, which reopens an evicted store on demand and moves it
 * to the front. closeStore lowers the count and closes the store at zero. All shared static state
 * is guarded by lock, and whenever both are held the handle lock is taken before the global one.
 * shutdown sets closing, after which lookups and opens throw.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * Persistent storage is achieved through the javax.microedition.rms
 * package. The RecordStoreController class provides a layer of abstraction over
 * the RMS API.
 *
 * At most ten RecordStores are kept open at once; when more are needed, the
 * least recently used one is closed and reopened on its next access.
 */

public final class RecordStoreController
{

	// List of RecordStores that are currently opened.
	private static Vector openStores = new Vector();

	// List of RecordStoreHandles that have refCount greater than zero.
	private static Vector storeEntries = new Vector();

	/**
	 * Global lock over openStores, storeEntries and closing; every method that reads or changes
	 * them holds it, and markOpen and moveToFront rely on their callers holding it.
	 */
	public static Semaphore lock = new Semaphore("RecordStoreController.m_lock");

	/**
	 * Set by shutdown and never cleared here; while true, checkNotClosing makes getOpenStore and
	 * openStoreWithMode throw.
	 */
	private static boolean closing = false;

	/**
	 * Only static members are used, so no instance is ever created.
	 */
	private RecordStoreController()
	{
	}

	/**
	 * Matches the entry by handle identity, not by name, so only a handle returned by
	 * openStoreWithMode is found. An evicted entry (store null) is reopened and pushed to the
	 * front; an open one is just moved to the front. No entry means its count already reached zero
	 * or it was never opened, and RecordStoreNotOpenException is thrown.
	 */
	private static final RecordStore getOpenStore(PersistentStore handle)
		throws RecordStoreNotFoundException, RecordStoreException,
			RecordStoreFullException, RecordStoreNotOpenException
	{
		RecordStore store = null;

		lock.lock();
		try
		{
			// Checked under the lock, so a concurrent shutdown either finishes first or sees this
			// lookup done.
			checkNotClosing(handle.name);

			StoreEntry entry = null;
			int i = 0;
			int storeEntryCount = storeEntries.size();
			for (; i < storeEntryCount; ++i)
			{
				entry = (StoreEntry) storeEntries.elementAt(i);
				if (entry.handle == handle)
				{
					if (entry.store == null)
					{
						// Reopened by name with creation disabled, so the store must still exist.
						entry.store = RecordStore.openRecordStore(entry.handle.name, false);
						markOpen(entry);
					}
					else
					{
						moveToFront(entry);
					}
					store = entry.store;
					break;
				}
			}
			// The loop only reaches the end without break when no entry has this handle.
			if (i == storeEntryCount)
			{
				throw new RecordStoreNotOpenException("RecordStore \"" + handle.name + "\" is not currently open.");
			}
		}
		finally
		{
			lock.unlock();
		}

		return store;
	}

	/**
	 * Inserts at the front as most recently used; if that makes eleven, the last, least recently
	 * used entry is removed, its store nulled and then closed. The evicted entry stays in
	 * storeEntries with its count, so the next access reopens it. Example: with ten stores open,
	 * opening an eleventh closes the one idle longest.
	 */
	private static void markOpen(StoreEntry entry)
		throws RecordStoreNotOpenException, RecordStoreException
	{
		openStores.insertElementAt(entry, 0);
		int openStoreCount = openStores.size();
		if (openStoreCount > 10)
		{
			StoreEntry lastEntry = (StoreEntry) openStores.elementAt(openStoreCount - 1);
			openStores.removeElementAt(openStoreCount - 1);
			RecordStore pClose = lastEntry.store;
			// Nulled before closing, so even if closeRecordStore throws, the entry reads as closed
			// and is reopened on its next access.
			lastEntry.store = null;
			pClose.closeRecordStore();
		}
	}

	/**
	 * The entry is in openStores whenever its store is non-null, so removing and reinserting keeps
	 * the size unchanged and never evicts anything.
	 */
	private static void moveToFront(StoreEntry entry) throws RecordStoreNotOpenException, RecordStoreException
	{
		openStores.removeElement(entry);
		markOpen(entry);
	}

	/* J2ME RecordStore class wrappers. */

	public static final int addRecord2(PersistentStore handle, byte[] data, int offset, int numBytes)
		throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException
	{
		
		// Pattern shared by the wrappers below: the handle lock is held across the lookup and the
		// RMS call and is released in finally even when either throws. Here the RMS record ID of
		// the new record is returned.
		handle.lockStore();
		try
		{
			RecordStore store = getOpenStore(handle);
			int id = store.addRecord(data, offset, numBytes);
			return id;
		}
		finally
		{
			handle.unlockStore();
		}
	}

	/**
	 * RMS exceptions for a bad record ID pass through to the caller.
	 */
	public static final void deleteRecord2(PersistentStore handle, int recordId)
		throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
	{
		
		handle.lockStore();
		try
		{
			RecordStore store = getOpenStore(handle);
			store.deleteRecord(recordId);
		}
		finally
		{
			handle.unlockStore();
		}
	}

	/**
	 * Drops one reference. At zero, the entry leaves the registry and, if its store is currently
	 * open, also leaves openStores and is closed; an evicted entry is simply dropped. Example:
	 * opened twice and closed once leaves a count of one and the store open. Closing again after
	 * the count reached zero finds no entry and throws.
	 */
	public static final void closeStore(PersistentStore handle)
		throws RecordStoreNotOpenException, RecordStoreException
	{
		handle.lockStore();
		lock.lock();
		try
		{	
			StoreEntry entry = null;
			int i = 0;
			int storeEntryCount = storeEntries.size();
			for (; i < storeEntryCount; ++i)
			{
				entry = (StoreEntry) storeEntries.elementAt(i);
				if (entry.handle == handle)
				{
					entry.refCount--;
					if (entry.refCount <= 0)
					{
						// Removing at index i during the loop is fine because the loop breaks
						// right after.
						storeEntries.removeElementAt(i);
						if (entry.store != null)
						{
							openStores.removeElement(entry);
							entry.store.closeRecordStore();
						}
					}
					break;
				}
			}

			if (i == storeEntryCount)
			{
				throw new RecordStoreNotOpenException("RecordStore \"" + handle.name + "\" is not currently open.");
			}
		}
		finally
		{
			// Locks are released in the reverse order of acquisition.
			lock.unlock();
			
			handle.unlockStore();
		}
	}

	public static final int getRecordCount(PersistentStore handle)
		throws RecordStoreNotOpenException, RecordStoreException
	{
		handle.lockStore();
		try
		{
			return getOpenStore(handle).getNumRecords();
		}
		finally
		{
			handle.unlockStore();
		}
	}

	public static final int getFreeSpace(PersistentStore handle)
		throws RecordStoreNotOpenException, RecordStoreException
	{
		handle.lockStore();
		try
		{
			return getOpenStore(handle).getSizeAvailable();
		}
		finally
		{
			handle.unlockStore();
		}
	}

	public static final int getRecordSize2(PersistentStore handle, int recordId)
		throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
	{
	
		handle.lockStore();
		try
		{
			int size = getOpenStore(handle).getRecordSize(recordId);
			return size;
		}
		finally
		{
			handle.unlockStore();
		}
	}

	/**
	 * Copies the whole record, fetched through getRecord2, into buffer at offset, truncated to the
	 * room left. Example: buffer length 100, offset 90, a 25-byte record copies 10 bytes and
	 * returns 10. The copy happens after getRecord2 has released the handle lock.
	 */
	public static final int readRecord(PersistentStore handle, int recordId, byte[] buffer, int offset)
		throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
	{
		byte record[] = getRecord2(handle, recordId);
		int length = Math.min(buffer.length - offset, record.length);
		System.arraycopy(record, 0, buffer, offset, length);
		return length;
	}

	public static final byte[] getRecord2(PersistentStore handle, int recordId)
		throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException
	{

		handle.lockStore();
		try
		{
			byte[] record = getOpenStore(handle).getRecord(recordId);
			return record;
		}
		finally
		{
			handle.unlockStore();
		}
	}

	public static final void setRecord2(PersistentStore handle, int recordId,
			byte[] newData, int offset, int numBytes)
		throws RecordStoreNotOpenException, InvalidRecordIDException,
			RecordStoreException, RecordStoreFullException
	{

		handle.lockStore();
		try
		{
			getOpenStore(handle).setRecord(recordId, newData, offset, numBytes);
		}
		finally
		{
			handle.unlockStore();
		}
	}

	/**
	 * The enumeration is created under the handle lock and returned wrapped together with the
	 * handle.
	 */
	public static final RecordEnumeration enumerateRecords2(
			PersistentStore handle, RecordFilter filter, RecordComparator comparator,
			boolean keepUpdated) throws RecordStoreNotOpenException, RecordStoreException
	{
		RecordEnumeration enumeration;
		
		handle.lockStore();
		try
		{
			enumeration = getOpenStore(handle).enumerateRecords(filter, comparator, keepUpdated);
		
			RecordEnumeration wrapper = new RecordEnumerationWrapper(enumeration, handle);
			return wrapper;
		}
		finally
		{
			handle.unlockStore();
		}
	}

	/* Static RecordStoreController methods */

	public static final PersistentStore openStore(String name,
			boolean createIfNecessary) throws RecordStoreException,
			RecordStoreFullException, RecordStoreNotFoundException
	{
		// Opens with authMode 0 and writable set.
		return openStoreWithMode(name, createIfNecessary, 0, true);
	}

	/**
	 * Matches entries by name, so repeated opens of one name share one PersistentStore handle and
	 * one count. Each successful call must be matched by one closeStore.
	 */
	public static final PersistentStore openStoreWithMode(String name,
			boolean createIfNecessary, int authMode, boolean writable)
		throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException
	{
		StoreEntry entry = null;

		lock.lock();
		try
		{
			checkNotClosing(name);

			int storeEntryCount = storeEntries.size();
			int i = 0;
			for (; i < storeEntryCount; i++)
			{
				entry = (StoreEntry) storeEntries.elementAt(i);

				if (entry.handle.name.equals(name))
				{
					if (entry.store == null)
					{
						// An evicted entry is reopened with this caller's arguments.
						entry.store = RecordStore.openRecordStore(name, createIfNecessary, authMode, writable);
						markOpen(entry);
					}
					else
					{
						moveToFront(entry);
					}
					break;
				}
			}

			if (i == storeEntryCount)
			{
				entry = new StoreEntry();

				// The store is opened before the entry is registered, so if openRecordStore
				// throws, storeEntries is left unchanged.
				entry.store = RecordStore.openRecordStore(name, createIfNecessary, authMode, writable);
				entry.handle = new PersistentStore(name);
				storeEntries.addElement(entry);
				markOpen(entry);

			}
			// Counts every successful open, new entry or reused.
			entry.refCount += 1;
		}
		finally
		{
			lock.unlock();
		}

		return entry.handle;
	}

	/**
	 * Refuses while any entry with the name exists, that is while its count is above zero, even if
	 * its store is currently evicted; otherwise the RMS delete runs under the lock.
	 */
	public static final void deleteStore(String name)
		throws RecordStoreException, RecordStoreNotFoundException
	{
		lock.lock();
		try
		{
			StoreEntry entry = null;
			int storeEntryCount = storeEntries.size();
			for (int i = 0; i < storeEntryCount; i++)
			{
				entry = (StoreEntry) storeEntries.elementAt(i);

				if (entry.handle.name.equals(name))
				{
					throw new RecordStoreException("RecordStore \"" + name + "\" is open. Cannot delete.");
				}
			}

			RecordStore.deleteRecordStore(name);
		}
		finally
		{
			lock.unlock();
		}
	}

	private static void checkNotClosing(String name) throws RecordStoreException
	{
		if (closing)
		{
			throw new RecordStoreException("All RecordStores have been closed for exiting. (" + name + ')');
		}
	}

	/**
	 * Closes all RecordStore objects and prevents further
	 * openStore calls except for closeStore calls.
	 * This method currently is only used when the application is
	 * exiting.
	 * Subsequent calls to openStore will not succeed.
	 */

	public static final void shutdown()
	{
		// Works in three phases. First it copies openStores and sets closing under the global
		// lock. Then, with the global lock released, it takes each copied handle's lock, keeping
		// the handle-then-global order. Finally it retakes the global lock, closes every open
		// store and logs each failure, then clears both lists and releases all locks.
		Vector entries;
		int lo;
		lock.lock();
		try
		{
			lo = openStores.size();
			entries = new Vector(lo);
			for (int i=0; i < lo; i++)
			{
				entries.addElement(openStores.elementAt(i));
			}
			// Set before the global lock is released, so no open or lookup can succeed while the
			// handle locks are being taken.
			closing = true;
		}
		finally
		{
			lock.unlock();
		}
		
		for (int i=0; i < lo; i++)
		{
			StoreEntry entry = (StoreEntry) entries.elementAt(i);
			entry.handle.lockStore();
		}
		
		lock.lock();
		try
		{
			// Uses openStores as it is now rather than the copy; only entries with a non-null
			// store are listed there.
			int openCount = openStores.size();
			for (int i=0; i < openCount; i++)
			{
				StoreEntry entry = (StoreEntry) openStores.elementAt(i);
				try
				{
					entry.store.closeRecordStore();
				}
				catch (RecordStoreException e)
				{
					DebugLog.logErrorWithMessage("Could not close RecordStore: " + entry.handle.name, e);
				}
			}
			openStores.removeAllElements();
			// Evicted entries are dropped as well; their stores are already closed.
			storeEntries.removeAllElements();
			closing= true;
		} 
		finally
		{
			lock.unlock();
			// Handle locks are released in the reverse order they were taken.
			for (int i=lo-1; i >= 0; i--)
			{
				StoreEntry entry = (StoreEntry) entries.elementAt(i);
				entry.handle.unlockStore();
			}

		}
	}
			

	/**
	 * Destroys all RecordStore objects in the application.
	 * An application calling this method must ensure that no
	 * other threads are still working with the RecordStore instances.
	 * All the RecordStore instances are shutdown for clean termination
	 * prior to their subsequent uninstall.
	 */
	public static final void deleteAllStores()
	{
		// shutdown runs first so no store stays open, then every store listed for the suite is
		// deleted, logging and skipping each failure. listRecordStores returns null when there are
		// none, which the loop condition handles.
		shutdown();

		String[] names = RecordStore.listRecordStores();
		for (int i = 0; names != null && i < names.length; i++)
		{
			try
			{
				RecordStore.deleteRecordStore(names[i]);
			}
			catch (RecordStoreException e)
			{
				DebugLog.logErrorWithMessage("Could not delete RecordStore: " + names[i], e);
			}
		}
	}
}
