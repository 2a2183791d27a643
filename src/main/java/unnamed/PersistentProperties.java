package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreException;

/**
 * Keeps typed properties in memory and persists them to a record store, one record per property
 * group. Every record starts with this set's m_groupId, so several property sets can share one
 * store name. Records are read only in load and written only in commit.
 */
public final class PersistentProperties {

    /**
     * Null whenever the store is closed or could not be opened, so every use checks for null
     * first.
     */
    private PersistentStore recordStore; // Handle to the record store

    private String m_storeName; // Name of the record store to open and use

    private int m_groupId; // Group number for this set of properties

    private Vector groups = new Vector(10, 10); // Collection of record group objects

    private Vector entries = new Vector(50, 25); // Collection of property entry objects

    private boolean loaded = false; // True if the data is loaded, else false

    /**
     * openStore opens the store only while this is above zero, so reads and writes must sit
     * between beginUpdate and endUpdate.
     */
    private int openCount = 0; // Open count - always 0 or more

    private int m_mode = 0; // Mode to open record store in

    /**
     * Set by any setter that changes a value. commit clears it even when nothing could be written.
     */
    public boolean dirty = false; // True if the property data is dirty

    /**
     * When true, every setter that changes a value writes straight through with commit.
     */
    public boolean autoCommit = false; // True to enable auto commit

    private ReadWriteLock m_lock; // Lock for entries and groups access

    private Semaphore m_dbLock; // Lock the record store while we read/write it

    private void commitIfAuto() {
        // Called after each change and does nothing unless both flags are set.
        if (autoCommit && dirty) {
            commit();
        }
    }

    /**
     * Creates a new properties store
     * 
     * @param storeName
     *            the name of the data store
     * @param groupId
     *            the group number for this property set (allows more than one
     *            set of properties to exist within single store)
     * @param startUpdate
     *            if true there is no need to call beginUpdate
     */
    public PersistentProperties(String storeName, int groupId, boolean startUpdate) {
        this(storeName, groupId, startUpdate, 0);
    }

    /**
     * Creates a new properties store
     * 
     * @param storeName
     *            the name of the data store
     * @param groupId
     *            the group number for this property set (allows more than one
     *            set of properties to exist within single store)
     * @param startUpdate
     *            if true there is no need to call beginUpdate
     * @param mode
     *            the access mode for the underlying record store
     */
    public PersistentProperties(String storeName, int groupId, boolean startUpdate, int mode) {
        m_storeName = storeName;
        m_groupId = groupId;
        m_mode = mode;
        String baseName = "GeneralProperties(" + storeName + ")";
        m_lock = new ReadWriteLock(baseName + ".m_lock");
        m_dbLock = new Semaphore(baseName + ".m_dbLock");

        // With startUpdate the open count stays at 1 after load, so the store remains open until
        // endUpdate. Without it, load opens and closes the store by itself.
        if (startUpdate) {
            beginUpdate();
        }
        // load runs only once per instance; later calls see loaded and return.
        load();
    }

    /**
     * Increments the open count
     * 
     * Beware that if load is called without having called beginUpdate the
     * underlying record store may have already been opened and closed before
     * load returns, this may cause problems if this is unexpected so make
     * sure you call beginUpdate and endUpdate
     */
    public final void beginUpdate() {
        m_dbLock.lock();
        ++openCount;
        m_dbLock.unlock();
    }

    /**
     * Decrements the open count and closes resources if open count 0
     */
    public final void endUpdate() {
        m_dbLock.lock();
        try {
            // Extra endUpdate calls never push the count below zero.
            if (openCount > 0) {
                --openCount;
            }
            // This also runs when the count was already zero, so a stray endUpdate closes the
            // store even without a matching beginUpdate.
            if (openCount == 0) {
                closeStore();
            }
        } finally {
            m_dbLock.unlock();
        }
    }

    /**
     * Purge - closes required resources, removes record store and reopens it
     * if it was open.
     */
    public final void purge() {
        m_dbLock.lock();
        try {
            // Close the store
            DebugLog.log("Purging GeneralProperties \"" + m_storeName + "\"");
            // Only a store that was open before the purge is reopened; a closed one stays closed.
            boolean reopen = false;
            if (recordStore != null) {
                reopen = true;
                closeStore();
            }

            // Delete the store
            try {
                // A failed delete, such as for a store that does not exist, is ignored.
                PersistentStore.delete(m_storeName);
            } catch (RecordStoreException e) {
            }

            // Reopen if required
            if (reopen) {
                openStore();
            }

            // Clear up memory
            groups.removeAllElements();
            entries.removeAllElements();
        } finally {
            m_dbLock.unlock();
        }
    }

    /**
     * Close the underlying resources if not already closed
     */
    public final void closeStore() {
        m_dbLock.lock();
        try {
            if (recordStore != null) {
                try {
                    recordStore.close();
                } catch (RecordStoreException e) {
                }
                // Cleared even when close throws, so a later openStore opens a fresh handle.
                recordStore = null;
            }
        } finally {
            m_dbLock.unlock();
        }
    }

    /**
     * Check to see if a property exists for a specified key
     * 
     * @param key
     *            the property key
     * @return true if the key exists, else false
     */
    public final boolean containsKey(int key) {
        PropertyEntry entry;

        m_lock.lockRead();
        try {
            entry = findEntry(key);
        } finally {
            m_lock.unlockRead();
        }
        if (entry != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Check if byte property exists and has a none zero value
     * 
     * @param key
     *            the property key
     * @return true if exists and non-zero value
     */
    public final boolean hasNonZeroByte(int key) {
        byte keyValue;

        // Missing keys and non-byte properties both read as 0, so they count as zero here.
        keyValue = getByte(key);
        if (keyValue != 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Get byte property
     * 
     * @param key
     *            the property key
     * @return the byte property value (0 if not found)
     */
    public final byte getByte(int key) {
        PropertyEntry entry;
        byte result = 0;

        m_lock.lockRead();
        try {
            entry = findEntry(key);
            // A key stored with another type yields 0 rather than a cast error.
            if (entry != null && entry.type == PropertyEntry.S_TYPE_BYTE) {
                Byte theByte = (Byte) entry.value;
                result = theByte.byteValue();
            }
        } finally {
            m_lock.unlockRead();
        }

        return result;
    }

    /**
     * Get int property
     * 
     * @param key
     *            the property key
     * @return the int property value (0 if not found)
     */
    public final int getInt(int key) {
        PropertyEntry entry;
        int result = 0;

        m_lock.lockRead();
        try {
            entry = findEntry(key);
            if (entry != null && entry.type == PropertyEntry.S_TYPE_INT) {
                Integer theInt = (Integer) entry.value;
                result = theInt.intValue();
            }
        } finally {
            m_lock.unlockRead();
        }

        return result;
    }

    /**
     * Get String property
     * 
     * @param key
     *            the property key
     * @return the String property value (empty if not found)
     */
    public final String getString(int key) {
        PropertyEntry entry;
        // Missing keys and non-string properties give the empty string, never null.
        String result = "";

        m_lock.lockRead();

        try {

            entry = findEntry(key);
            if (entry != null && entry.type == PropertyEntry.S_TYPE_STRING) {
                result = (String) entry.value;
            }

        } finally {
            m_lock.unlockRead();
        }

        return result;
    }

    /**
     * Set boolean property
     * 
     * @param key
     *            the property key
     * @param value
     *            the property value
     */
    public final void setBoolean(int key, boolean value) {
        // The two-argument setters put the property in group -69.
        setBoolean(key, value, -69);
    }

    /**
     * Set boolean property
     * 
     * @param key
     *            the property key
     * @param value
     *            the property value
     * @param groupId
     *            the group ID for the property
     */
    public final void setBoolean(int key, boolean value, int groupId) {
        setByte(key, value ? (byte) 1 : (byte) 0, groupId);
    }

    /**
     * Set byte property
     * 
     * @param key
     *            the property key
     * @param value
     *            the property value
     * @param groupId
     *            the group ID for the property
     */
    public final void setByte(int key, byte value, int groupId) {
        m_lock.lockWrite();
        try {
            PropertyEntry entry;
            entry = getOrCreateEntry(key);
            // If the type, value and group are unchanged, storeEntry is skipped, so nothing is
            // marked dirty and auto commit does not write. A newly created entry has a null value
            // and is always stored.
            if (entry.value == null || entry.type != PropertyEntry.S_TYPE_BYTE
                    || ((Byte) entry.value).byteValue() != value || entry.groupId != groupId) {
                storeEntry(entry, PropertyEntry.S_TYPE_BYTE, new Byte(value), groupId);
            }
        } finally {
            m_lock.unlockWrite();
        }
    }

    /**
     * Set int property
     * 
     * @param key
     *            the property key
     * @param value
     *            the property value
     */
    public final void setInt(int key, int value) {
        setInt(key, value, -69);
    }

    /**
     * Set int property
     * 
     * @param key
     *            the property key
     * @param value
     *            the property value
     * @param groupId
     *            the group ID for the property
     */
    public final void setInt(int key, int value, int groupId) {
        m_lock.lockWrite();
        try {
            PropertyEntry entry;
            entry = getOrCreateEntry(key);
            if (entry.value == null || entry.type != PropertyEntry.S_TYPE_INT
                    || ((Integer) entry.value).intValue() != value || entry.groupId != groupId) {
                storeEntry(entry, PropertyEntry.S_TYPE_INT, new Integer(value), groupId);
            }
        } finally {
            m_lock.unlockWrite();
        }
    }

    /**
     * Set String property
     * 
     * @param key
     *            the property key
     * @param value
     *            the property value
     */
    public final void setString(int key, String value) {
        setString(key, value, -69);
    }

    /**
     * Set String property
     * 
     * @param key
     *            the property key
     * @param value
     *            the property value
     * @param groupId
     *            the group ID for the property
     */
    public final void setString(int key, String value, int groupId) {
        if (value == null) {
            // Null is stored as the empty string, which getString also returns for missing keys,
            // so the two cannot be told apart.
            value = "";
        }
        m_lock.lockWrite();
        try {
            PropertyEntry entry;
            entry = getOrCreateEntry(key);
            if (entry.value == null || entry.type != PropertyEntry.S_TYPE_STRING
                    || entry.groupId != groupId || !((String) entry.value).equals(value)) {
                storeEntry(entry, PropertyEntry.S_TYPE_STRING, value, groupId);
            }
        } finally {
            m_lock.unlockWrite();
        }
    }

    /**
     * Write the property data to the persistent record store.
     * 
     * If the properties are not dirty nothing is done
     */
    public final void commit() {
        m_lock.lockWrite();
        try {
            if (dirty) {
                // Snapshot of the groups to write. Entries are matched to a group by groupId, not
                // by record.
                Vector dirtyGroups = getDirtyGroups();
                final int groupCount = dirtyGroups.size();
                Vector entries = null;
                PropertyEntry entry = null;
                if (groupCount > 0) {
                    ExposedByteArrayStream byteStream;
                    int writeRef = 0;

                    // beginUpdate must come before openStore, which opens nothing while the open
                    // count is zero. The matching endUpdate closes the store again unless an outer
                    // beginUpdate still holds it.
                    beginUpdate();
                    openStore();

                    // If the store cannot be opened, the group dirty flags stay set, so these
                    // groups are written by the next commit that runs with dirty set.
                    if (recordStore != null) {
                        for (int count = 0; count < groupCount; ++count) {
                            PropertyGroup group;
                            group = (PropertyGroup) dirtyGroups.elementAt(count);
                            if (group.dirty) {
                                entries = getEntries(group.groupId);
                                final int entryCount = entries.size();
                                if (entryCount > 0) {
                                    // 1024 is only a starting capacity.
                                    byteStream = new ExposedByteArrayStream(1024);
                                    DataOutputStream out = new DataOutputStream(byteStream);
                                    try {
                                        // Record layout: this set's m_groupId, the group ID, the
                                        // entry count, then each entry as PropertyEntry.write lays
                                        // it out. loadRecord reads the same order.
                                        out.writeInt(m_groupId);
                                        out.writeInt(group.groupId);
                                        out.writeInt(entryCount);
                                        for (int countEntry = 0; countEntry < entryCount; ++countEntry) {
                                            entry = (PropertyEntry) entries.elementAt(countEntry);
                                            if (!entry.dirty) {
                                                entry.write(out);
                                            }
                                        }
                                        out.close();

                                        // recordstore entry creation.

                                        writeRef = 0;
                                        // Does the group entry exist in the
                                        // record store?
                                        if (group.recordId != 0) {
                                            // Use set record store
                                            try {
                                                // Only the first size() bytes of the buffer are
                                                // valid, so the length is passed explicitly.
                                                recordStore.setRecordRange(group.recordId, byteStream
                                                        .getBuffer(), 0, byteStream.size());
                                                writeRef = 1;
                                            } catch (RecordStoreException e) {
                                                DebugLog.logErrorWithMessage(m_storeName
                                                        + " error overwriting group: "
                                                        + group.groupId + " recId: "
                                                        + group.recordId, e);
                                            }
                                        }
                                        // Also reached when overwriting failed; the group is then
                                        // added as a new record and recordId is replaced.
                                        if (writeRef == 0) {
                                            // Create a new record store record
                                            try {
                                                group.recordId = recordStore.addRecord(byteStream
                                                        .getBuffer(), 0, byteStream.size());
                                            } catch (RecordStoreException e) {
                                                DebugLog.logErrorWithMessage(m_storeName
                                                        + " error creating group: "
                                                        + group.groupId, e);
                                            }
                                        }
                                    } catch (IOException e) {
                                        DebugLog.log(m_storeName
                                                + " error creating byte stream for group: "
                                                + group.groupId);
                                    }
                                } else {
                                    // Group Entry empty so remove record in
                                    // record store
                                    if (group.recordId != 0) {
                                        try {
                                            recordStore.deleteRecord(group.recordId);
                                        } catch (RecordStoreException e) {
                                            DebugLog.logErrorWithMessage(m_storeName
                                                    + " error deleting group: " + group.groupId
                                                    + " recId: " + group.recordId, e);
                                        }
                                        group.recordId = 0;
                                    }
                                }
                                // Cleared even after a logged write error, so that group is not
                                // written again until it changes.
                                group.dirty = false;
                            }
                        }
                    }

                    endUpdate();
                }
            }
            // Cleared whether or not anything was written.
            dirty = false;
        } finally {
            m_lock.unlockWrite();
        }
    }

    /**
     * Gets all entries with a specified group ID
     * 
     * @param groupId
     *            the group ID of the entries to return
     * @return a vector of entries (may be empty but never null)
     */
    private Vector getEntries(int groupId) {
        int entryCount = entries.size();
        Vector groupEntries = new Vector(entryCount);
        PropertyEntry entry = null;

        for (int count = 0; count < entryCount; ++count) {
            entry = (PropertyEntry) entries.elementAt(count);
            if (entry.groupId == groupId) {
                groupEntries.addElement(entry);
            }
        }
        return groupEntries;
    }

    /**
     * Change a PropertyEntry to the given values
     * 
     * @param entry
     *            the PropertyEntry to change
     * @param type
     *            the new value type
     * @param value
     *            the new value
     * @param groupId
     *            the group ID of the property entry
     */
    private void storeEntry(PropertyEntry entry, byte type, Object value, int groupId) {
        // Moving an entry to another group marks the old group dirty, so its record is rewritten
        // without the entry, or deleted if it becomes empty.
        if (entry.groupId != groupId) {
            PropertyGroup group = findGroup(entry.groupId);
            if (group != null) {
                group.dirty = true;
            }
        }
        // A new group starts with recordId 0, so commit adds a record for it.
        PropertyGroup group = getOrCreateGroup(groupId);
        group.dirty = true;
        entry.groupId = groupId;
        entry.value = value;
        entry.type = type;
        dirty = true;

        // Write out the property if auto commit enabled
        commitIfAuto();
    }

    /**
     * Opens the underlying resources if required
     */
    private void openStore() {
        m_dbLock.lock();
        try {
            // Opens only inside a beginUpdate/endUpdate span and only when not already open. An
            // open failure leaves recordStore null.
            if (openCount > 0 && recordStore == null) {
                // The last argument is true only for mode 1.
                recordStore = PersistentStore.openWithSize(m_storeName, true, m_mode, m_mode == 1);
            }
        } catch (RecordStoreException e) {
        } finally {
            m_dbLock.unlock();
        }
    }

    /**
     * Reads the data from the persistent store if not already read
     */
    private void load() {
        m_dbLock.lock();
        try {
            // m_dbLock is held for the whole load, with the m_lock write lock taken inside it.
            if (loaded == false) {
                m_lock.lockWrite();
                try {
                    beginUpdate();

                    openStore();
                    if (recordStore != null) {
                        RecordEnumeration enumeration = null;
                        try {
                            enumeration = recordStore.enumerate(null, null, false);
                        } catch (RecordStoreException e) {
                        }

                        // If the enumeration cannot be created, the data stays empty but is still
                        // marked loaded.
                        if (enumeration != null) {
                            byte[] recordBuffer = null;
                            int recordId = -1;
                            while (enumeration.hasNextElement()) {
                                try {
                                    recordId = enumeration.nextRecordId();
                                    recordBuffer = recordStore.getRecord(recordId);
                                    loadRecord(recordBuffer, recordId);
                                } catch (RecordStoreException e) {
                                    DebugLog.logErrorWithMessage(m_storeName
                                            + " error reading record: " + recordId, e);
                                }
                            }
                            enumeration.destroy();
                        }
                    }

                    endUpdate();
                } finally {
                    m_lock.unlockWrite();
                }
                // Set even when the store could not be opened, so load never retries.
                loaded = true;
            }
        } finally {
            m_dbLock.unlock();
        }
    }

    /**
     * Loads group property data from the given byte array
     * 
     * @param data
     *            buffer containing persistent data
     * @param recordId
     *            the record ID of the record being loaded
     */
    private void loadRecord(byte[] data, int recordId) {
        ByteStream byteStream = new ByteStream(data);
        DataInputStream in = new DataInputStream(byteStream);
        // A malformed record stops at the first read error. The group and any entries already read
        // stay loaded.
        try {
            // Records whose first int differs from m_groupId belong to another property set in the
            // same store and are skipped.
            int moduleId = in.readInt();
            // Ignore if record is for a different module
            if (moduleId == m_groupId) {
                // Ignore if group already loaded
                int groupId = in.readInt();
                // If two records carry the same group ID, the first one enumerated wins and the
                // rest are ignored.
                PropertyGroup group = findGroup(groupId);
                if (group == null) {
                    PropertyEntry entry = null;
                    group = new PropertyGroup();
                    group.groupId = groupId;
                    group.recordId = recordId;
                    group.dirty = false;
                    groups.addElement(group);

                    int entryCount = in.readInt();
                    // Entries are appended without checking for existing keys. Each entry keeps
                    // the group ID it was written with, not the one in the record header.
                    for (int count = 0; count < entryCount; ++count) {
                        entry = PropertyEntry.read(in);
                        entries.addElement(entry);
                    }
                }
            }
        } catch (IOException e) {
        }
    }

    /**
     * Gets the group with the given group ID if it exists
     * 
     * @param groupId
     *            the group ID to find
     * @return the group found or null
     */
    private PropertyGroup findGroup(int groupId) {
        PropertyGroup group = null;
        int count;
        int groupCount = groups.size();
        for (count = 0; count < groupCount; ++count) {
            group = (PropertyGroup) groups.elementAt(count);
            if (group.groupId == groupId) {
                return (group);
            }
        }
        return null;
    }

    /**
     * Gets the entry with the given key if it exists
     * 
     * @param key
     *            the key of the entry to find
     * @return the entry found or null
     */
    private PropertyEntry findEntry(int key) {
        PropertyEntry entry = null;
        int count;
        int entryCount = entries.size();
        for (count = 0; count < entryCount; ++count) {
            entry = (PropertyEntry) entries.elementAt(count);
            // Linear scan; when keys repeat, the first entry in the vector wins.
            if (entry.key == key) {
                return (entry);
            }
        }
        return null;
    }

    /**
     * Gets the group with the given group ID or creates it if does not exist
     * 
     * @param groupId
     *            the group ID to find
     * @return the group found or created
     */
    private PropertyGroup getOrCreateGroup(int groupId) {
        PropertyGroup group = findGroup(groupId);
        if (group == null) {
            group = new PropertyGroup();
            group.groupId = groupId;
            group.recordId = 0;
            group.dirty = true;
            groups.addElement(group);
        }
        return group;
    }

    /**
     * Gets the entry with the given key or creates it if does not exist
     * 
     * @param key
     *            the key of the entry to find
     * @return the entry found or created
     */
    private PropertyEntry getOrCreateEntry(int key) {
        PropertyEntry entry = findEntry(key);
        if (entry == null) {
            entry = new PropertyEntry();
            entry.key = key;
            // A new entry has a null value and the default type, so callers store a value right
            // away.
            entries.addElement(entry);
        }
        return entry;
    }

    /**
     * Gets properties groups which are marked as dirty
     * 
     * @return vector of groups
     */
    private Vector getDirtyGroups() {
        Vector dirtyGroups = new Vector(groups.size());
        PropertyGroup group = null;
        int groupCount = groups.size();
        for (int count = 0; count < groupCount; ++count) {
            group = (PropertyGroup) groups.elementAt(count);
            if (group.dirty) {
                dirtyGroups.addElement(group);
            }
        }
        return dirtyGroups;
    }

}
