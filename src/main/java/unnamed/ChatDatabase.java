/*
 * Keeps chat thread records (ImChatData) in a named ByteDatabase and caches them in a Vector that
 * is loaded from the store on first use. Lookups and saves go through the cache. saveOrUpdate and
 * the remove methods also write to or delete from the store, then post notification 16 with the
 * app context. Removing a thread also deletes its messages from the message store and drops
 * contacts that were only in that thread and are neither authorized nor blocked. storeSemaphore
 * guards both the store handle and the cache; many methods take it and then call others that take
 * it again, so they depend on it being re-entrant for the holding thread.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Stores the Windows (aka Chat aka IM) information.
 **/
public final class ChatDatabase
{
	/**
	 * Name of the database
	 */
	private String storeName = null;

	private volatile ByteDatabase store = null;

	/**
	 * When true, writeRecord and deleteFromStore commit after every change.
	 */
	public boolean autoCommit = true;

	private Semaphore storeSemaphore = null;

	/**
	 * Cache of records, with new saves inserted at index 0. Empty means not loaded, so
	 * ensureLoaded rereads the store on each call while the store holds no records.
	 */
	private Vector records = new Vector(5);

	/**
	 * Stamped onto each saved record as chatIdSessionId; findRecordByKey only matches records that
	 * carry this value.
	 */
	private int version = 1;

	/**
	 * Highest thread id seen while loading or saving; the next new record gets this value plus
	 * one.
	 */
	private long lastRecordId = 0;

	private BaseChatApp context = null;

	public ChatDatabase(String storeName, BaseChatApp context)
	{
		this.storeName = storeName;

		storeSemaphore = new Semaphore(new StringBuffer("IMChatDatabase(").append(storeName)
			.append(").m_storeSem").toString());
		this.context = context;
	}

	public final void open() throws RecordStoreException, IOException
	{
		storeSemaphore.lock();
		try
		{
			if (store != null)
			{
				return;
			}

			try
			{
				// A failed open is logged and treated like a missing store rather than thrown.
				store = new ByteDatabase(storeName, 8, 30, (byte) 1, (byte) 1);
			} catch (Exception e)
			{
				DebugLog.logErrorWithMessage(new StringBuffer("failed to open: ").append(storeName)
					.toString(), e);
				store = null;
			}

			// After a failed open, or when the stored version is not 1, the store is deleted and
			// created again, losing its records; an exception from this second attempt propagates
			// to the caller.
			if (store == null)
			{
				deleteStore();
				store = new ByteDatabase(storeName, 8, 30, (byte) 1, (byte) 1);
			} else
			{
                if (store.version != 1)
                {
                    deleteStore();
                    store = new ByteDatabase(storeName, 8, 30, (byte) 1, (byte) 1);
                }
			}
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	/**
	 * Opens the store if needed but only logs failures, so store can still be null afterwards;
	 * callers such as commit and getRecordCount check for that.
	 */
	private void ensureOpen()
	{
		try
		{
			open();
		} catch (RecordStoreException ex)
		{
			DebugLog.logException(ex);
		} catch (IOException ex)
		{
			DebugLog.logException(ex);
		}
	}

	public final void flush()
	{
		try
		{
			open();
		} catch (RecordStoreException ex)
		{
			DebugLog.logException(ex);
			return;
		} catch (IOException ex)
		{
			DebugLog.logException(ex);
			return;
		}

		// Only rewinds the store's cursor; nothing is written here.
		store.rewind();
	}

	public final void close()
	{
		storeSemaphore.lock();
		try
		{
			if (store == null)
			{
				DebugLog.log(new StringBuffer(String.valueOf(storeName))
					.append("cannot be closed because it is not open").toString());
				return;
			}

			// Pending data is saved before the handle is released.
			commit();
			store.close(true);
			store = null;
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final void commit()
	{
		storeSemaphore.lock();
		try
		{
			// Reopens a closed store so there is something to save; a NullPointerException from
			// saveData is logged as the store not being open.
			ensureOpen();
			if (store == null)
			{
				DebugLog.log(new StringBuffer(String.valueOf(storeName)).append(" is not open for commiting!")
					.toString());
				return;
			}

			try
			{
				store.saveData();
			} catch (NullPointerException ex)
			{
				DebugLog.log(new StringBuffer(String.valueOf(storeName)).append(" is not open for commiting!")
					.toString());
				return;
			}
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final void deleteStore()
	{
		DebugLog.log(new StringBuffer("Cleaning ").append(storeName).append(" ...").toString());
		storeSemaphore.lock();
		try
		{
			if (store != null)
			{
				store.close(false);
			}
			// The handle is cleared before deleting, so a later call opens a fresh store; a store
			// that does not exist is logged and skipped. The cache is not touched.
			store = null;
			try
			{
				PersistentStore.delete(storeName);
			} catch (RecordStoreNotFoundException ex)
			{
				DebugLog.log(new StringBuffer(String.valueOf(storeName))
					.append(" database does not exist. Skipped deleting.").toString());
			} catch (RecordStoreException ex)
			{
				DebugLog.logException(ex);
			}
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final void writeRecord(ImChatData record) throws RecordStoreException
	{
		ensureOpen();
		storeSemaphore.lock();
		try
		{
			byte[] cookie = record.toBytes();
			// Looks up the stored record for this threadId. A hit is rewritten in place and a miss
			// is appended; the thread id is then set as long field 0 of the current record so
			// later lookups by id find it.
			boolean found = store.findFirst((byte) 0, (byte) 8, record.threadId);

			if (found)
			{
				store.updateRecord(cookie, 0, cookie.length);
			} else
			{
				store.addRecord(cookie, 0, cookie.length);
			}
			store.setLongField((byte) 0, record.threadId);
			if (autoCommit)
			{
				commit();
			}
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final ImChatData readRecord()
	{
		ensureOpen();
		storeSemaphore.lock();
		ImChatData ret = null;
		try
		{
			byte[] cookie = null;
			try
			{
				// Reads the record at the store's current position; the result is null when there
				// are no bytes or reading fails.
				cookie = store.readRecord();
				if (cookie != null)
				{
					ret = new ImChatData(cookie);
				}
			} catch (IOException ex)
			{
				DebugLog.logException(ex);
			}
		} finally
		{
			storeSemaphore.unlock();
		}
		return ret;
	}

	public final int getRecordCount()
	{
		ensureOpen();
		if (store == null)
		{
			return 0;
		}
		return store.getCount();
	}

	private void loadRecords()
	{
		ensureOpen();
		storeSemaphore.lock();
		try
		{
			// The cache is rebuilt from scratch; with no store it stays empty.
			records.removeAllElements();
			if (store == null)
			{
				return;
			}
			// Walks the records the store reports from the start; each one read is cached, and
			// lastRecordId is raised to the largest threadId found.
			for (store.rewind(); store.findNext((byte) 0, (byte) 0, 0L);)
			{
				ImChatData record = readRecord();
				if (record != null)
				{
					records.addElement(record);
					if (record.threadId > lastRecordId)
					{
						lastRecordId = record.threadId;
					}
				}
			}
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	private void deleteFromStore(long id)
	{

		ensureOpen();
		storeSemaphore.lock();
		try
		{
			if (store == null)
			{
				return;
			}

			// Only a record with this thread id is acted on; an unknown id still leads to a commit
			// when autoCommit is set.
			if (store.findFirst((byte) 0, (byte) 8, id))
			{
				store.flush();
			}

			if (autoCommit)
			{
				commit();
			}
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	private void ensureLoaded()
	{
		storeSemaphore.lock();
		try
		{
			if (records.size() == 0)
			{
				loadRecords();
			}
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final ImChatData newRecord()
	{
		return new ImChatData();
	}

	public final ImChatData findByName(String screenName)
	{
		return findRecordByName(screenName);
	}

	public final ImChatData findByUsername(String screenName)
	{
		return findRecordByName(screenName);
	}

	public final ImChatData findChat(String screenName)
	{
		return findRecordByName(screenName);
	}

	public final ImChatData findById(long id)
	{
		return getById(id);
	}

	public final ImChatData newThread()
	{
		return newRecord();
	}

	public final void clear()
	{
		deleteStore();
	}

	/**
	 * Drops the cached chat entries; the next read reloads them from the store.
	 */
	public final void clearCache()
	{
		storeSemaphore.lock();
		try
		{
			records.removeAllElements();
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final ImChatData findRecordByKey(String chatId)
	{
		// A null or empty key gives null without loading the cache.
		if (chatId == null || chatId.length() < 1)
		{
			return null;
		}

		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			ImChatData data;
			int count = records.size();
			for (int i = 0; i < count; i++)
			{
				data = (ImChatData) records.elementAt(i);
				if (data == null)
				{
					continue;
				}

				// Both the chat id and the version stamp must match, so a record saved under
				// another version value is not returned.
				if (data.chatId.equals(chatId) && data.chatIdSessionId == version)
				{
					return data;
				}
			}
			return null;
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final ImChatData findRecordByName(String screenName)
	{
		if (screenName == null || screenName.length() < 1)
		{
			return null;
		}

		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			ImChatData data;
			int count = records.size();
			for (int i = 0; i < count; i++)
			{
				data = (ImChatData) records.elementAt(i);
				if (data == null)
				{
					continue;
				}

				// Only chats with exactly one attendee match, compared case-insensitively, so
				// multi-attendee chats are never returned here.
				if (data.getAttendeeCount() == 1 && data.getAttendees()[0].equalsIgnoreCase(screenName))
				{
					return data;
				}
			}
			return null;
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final void saveOrUpdate(ImChatData im)
	{
		if (im == null || !(im instanceof ImChatData))
		{
			return;
		}

		boolean modified = false;

		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			im.chatIdSessionId = version;

			long id = im.threadId;
			// A non-zero threadId replaces the cached record with that id and rewrites it in the
			// store; an id not in the cache falls through and is saved as a new record.
			if (id != 0)
			{
				int count = records.size();
				for (int i = 0; i < count; i++)
				{
					ImChatData data = (ImChatData) records.elementAt(i);
					if (data == null)
					{
						continue;
					}

					if (data.threadId == id)
					{
						records.setElementAt(im, i);
						try
						{
							writeRecord(im);
						} catch (Exception ex)
						{
							DebugLog.logErrorWithMessage("IMChatDatabase.saveOrUpdate - update exception = ", ex);
						}
						modified = true;
						break;
					}
				}

				if (!modified)
				{
					// No record with this ID; save it as a new one.
					id = 0;
				}
			}

			if (id == 0)
			{
				// New records get the next id, e.g. lastRecordId 7 gives threadId 8, and go to the
				// front of the cache. Write failures are only logged, so the cache still changes
				// and the notification is still posted.
				lastRecordId = lastRecordId + 1;
				id = lastRecordId;
				im.threadId = id;
				records.insertElementAt(im, 0);
				try
				{
					writeRecord(im);
				} catch (Exception ex)
				{
					DebugLog.logErrorWithMessage("IMChatDatabase.saveOrUpdate - save exception = ", ex);
				}
				modified = true;
			}
		} finally
		{
			storeSemaphore.unlock();
		}

		// The notification is posted after the lock is released.
		if (modified)
		{
			notifyChanged();
		}
	}

	private void notifyChanged()
	{
		RequestContext notification = new RequestContext(16, context, null);
		NotificationManager.postNotification(notification);
	}

	/**
	 * Determines if a name is an attendee of any chat record.
	 */
	public final boolean contains(String name)
	{
		if (name == null || name.length() < 1)
		{
			return false;
		}

		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			// Any attendee of any record counts, compared case-insensitively; a null or empty name
			// returns false before loading.
			for (int i = 0; i < records.size(); i++)
			{
				ImChatData data = (ImChatData) records.elementAt(i);
				String[] list = data.getAttendees();
				for (int l = 0; l < list.length; l++)
				{
					if (list[l].equalsIgnoreCase(name))
					{
						return true;
					}
				}
			}
			return false;
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final void removeById(long id)
	{
		storeSemaphore.lock();
		try
		{
			int index = indexOfId(id);
			if (index < 0)
			{
				return;
			}

			removeAt(index);
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	private void removeAt(int index)
	{
		if (index < 0 || index >= records.size())
		{
			return;
		}

		ImChatData data = (ImChatData) records.elementAt(index);
		if (data == null)
		{
			return;
		}
		// The stored record goes first, then the cache entry, then the thread's messages, then
		// contacts left only in this thread, so pruneContacts sees the cache without this record.
		// Each removal posts its own notification.
		deleteFromStore(data.threadId);
		records.removeElementAt(index);
		removeLinks(data.threadId);
		pruneContacts(data);
		notifyChanged();
	}

	public final ImChatData getById(long id)
	{
		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			ImChatData ret = null;
			int index = indexOfId(id);
			if (index >= 0)
			{
				ret = (ImChatData) records.elementAt(index);
			}
			return ret;
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final int indexOfId(long id)
	{
		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			int count = records.size();
			for (int i = 0; i < count; i++)
			{
				if (((ImChatData) records.elementAt(i)).threadId == id)
				{
					return i;
				}
			}
			return -1;
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final void clearAll()
	{
		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			if (records.size() > 0)
			{
				// Each removeAt posts a notification, and one more is posted after the loop.
				while (records.size() > 0)
				{
					removeAt(0);
				}
				notifyChanged();
			}
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	private void removeLinks(long chatID)
	{
		// Every message id of the thread is deleted with false passed per message, and the message
		// store is committed once at the end.
		Vector msgIdsList = context.messageStore().listIdsByThread(chatID);
		if (msgIdsList == null)
		{
			return;
		}

		for (int i = 0; i < msgIdsList.size(); i++)
		{
			context.messageStore().deleteMessage(((Long) msgIdsList.elementAt(i)).longValue(), false);
		}
		context.messageStore().commit();
	}

	private void pruneContacts(ImChatData chatRec)
	{
		if (chatRec == null)
		{
			return;
		}

		// Collect attendees that are neither authorized nor blocked
		String[] attendees = chatRec.getAttendees();
		Contact contact = null;
		int count = attendees.length;
		// Candidates are attendees with a known contact that is neither authorized nor blocked.
		Vector rogueSet = new Vector(1);
		for (int i = 0; i < count; i++)
		{
			contact = context.getContactStore().findContact(attendees[i]);
			if (contact != null && !contact.authorized && !contact.blocked)
			{
				rogueSet.addElement(contact);
			}
		}

		count = rogueSet.size();
		if (count < 1)
		{
			return;
		}
		String[] chatSet = null;
		int icount = records.size();
		// Any candidate that also appears in another chat is dropped; e.g. with candidates a and b
		// where b is also in another chat, only a is removed from the contact store.
		for (int i = 0; i < icount; i++)
		{
			ImChatData rec = (ImChatData) records.elementAt(i);
			if (rec == null)
			{
				continue;
			}
			if (rec.threadId == chatRec.threadId)
			{
				continue;
			}
			chatSet = rec.getAttendees();
			int jcount = chatSet.length;
			for (int j = 0; j < jcount; j++)
			{
				for (int k = 0; k < count; k++)
				{
					if (chatSet[j].equalsIgnoreCase(((Contact) rogueSet.elementAt(k)).getUsername()))
					{
						// Contact is in some other chat, remove it from rogueSet
						rogueSet.removeElementAt(k);
						// Removing at k shifts the next candidate into slot k, so k is stepped
						// back to check it as well.
						count--;
						// since one element removed from the rogueSet, k has to decrement by one also
						k--;
						if (count < 1)
						{
							// rogueSet is empty
							break;
						}
					}
					
				}
				if (count < 1)
				{
					// We don't need to look further. 
					break;
				}
			}
			if (count < 1)
			{
				// We don't need to look further. 
				break;
			}
		}

		// Remove contacts left in the rogueSet from the contact store
		for (int i=0 ; i < count; i++)
		{

			context.getContactStore().removeContact((Contact) rogueSet.elementAt(i));
		}
	}

	public final int size()
	{
		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			if (records == null)
			{
				return 0;
			} else
			{
				return records.size();
			}
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	public final ImChatData getAt(int index)
	{
		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			if (records == null)
			{
				return null;
			}
			// An out-of-range index gives null.
			if (index < 0 || index >= records.size())
			{
				return null;
			}
			return (ImChatData) records.elementAt(index);
		} finally
		{
			storeSemaphore.unlock();
		}
	}

	/**
	 * Sums the message store's match count over all chat records.
	 */
	public final int countMatching()
	{
		storeSemaphore.lock();
		try
		{
			ensureLoaded();
			MessageStore msgStore = context.messageStore();
			try
			{
				// If the message store cannot be opened, the count is 0.
				msgStore.openStores();
			} catch (Exception e)
			{
				DebugLog.logException(e);
				return 0;
			}

			int count = 0;
			int imChatDataSize = records.size();
			for (int i = 0; i < imChatDataSize; i++)
			{
				ImChatData chatRec = (ImChatData) records.elementAt(i);
				// Adds each thread's count from the message store, called with the same fixed
				// arguments for every thread.
				count += msgStore.countMatching((short) 1, false, chatRec.threadId, 0);
			}
			return count;
		} finally
		{
			storeSemaphore.unlock();
		}
	}
}
