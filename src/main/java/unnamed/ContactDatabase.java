/*
 * Stores chat contacts in a ByteDatabase and serves them back through an in-memory cache.
 * saveContact decides for each contact whether to update the record, re-add it or only cache it,
 * and then stamps the fixed header fields. Readers find a record by the hash at offset 0 or 4, and
 * readCurrentContact rebuilds the Contact with the stored flags and cached presence laid over it.
 * All store access runs under storeLock and presence data under its own lock; the record cursor is
 * shared state, so a search and its read must happen under one lock hold. A sync round runs
 * setSyncFlags, then the saves of the contacts in that round, then finishSync, which passes
 * records whose authorized and blocked bytes both stayed 0 to removeIfUnused; resetSyncState ends
 * a round without removals.
 */
package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Contact store backed by a ByteDatabase record store. It keeps an in-memory contact cache keyed
 * by the boxed hash of the username, a map from the address to that id, and a presence cache
 * keyed by the hash of the lowercased username. saveContact writes these record fields: an int at
 * 0 holding the username hash, an int at 4 holding the address hash, bytes at 8 and 9 for
 * the authorized and blocked flags, a byte at 10 set to 1 on every save, and a byte at 11 telling
 * whether a presence was known. Together they span 12 bytes. Ids are String.hashCode values, so
 * two names with equal hashes share one id.
 */
public final class ContactDatabase {
    /**
     * When true, saveContact and removeContact call flush after writing. setSyncFlags turns it off
     * for a sync round, and finishSync or resetSyncState turn it back on.
     */
    public boolean autoSave;
    /**
     * When true, saveContact writes contacts to the store even when isAvailable is false. It is
     * set during a sync round, and updateContact passes it as the deferred argument.
     */
    public boolean deferWrites;
    private final CacheTable contactCache;
    /**
     * Maps a contact's address string to its boxed username hash. getContactByAddress checks it
     * before searching the store, and it is cleared together with the contact cache.
     */
    private Hashtable hashByKey;
    private Semaphore storeLock;
    private Semaphore presenceLock;
    private Semaphore blockListLock;
    private Vector blockList;
    private BaseChatApp contactManager;
    private ByteDatabase recordStore;
    private String storeName;
    private Hashtable presenceCache;
    private DataOutputStream outputStream;
    private ByteArrayOutputStream bufferStream;
    /**
     * Set by rebuild. When true, count reports the cache size, getContactById skips its early
     * cache return, record updates are skipped, and deletions receive the flag.
     */
    private boolean onlyUseCache;
    /**
     * This class assigns it only in the constructor, so resetCache always restores the cache to
     * that false reference mode.
     */
    private boolean useStrongReferences;

    public ContactDatabase(String databaseName, BaseChatApp manager) {
        recordStore = null;
        // The assignment inside the argument both sets useStrongReferences to false and builds the
        // cache in that mode.
        contactCache = new CacheTable(50, useStrongReferences = false);
        blockList = new Vector();
        presenceCache = new Hashtable();
        contactManager = null;
        storeName = null;
        storeLock = null;
        presenceLock = null;
        blockListLock = null;
        outputStream = null;
        bufferStream = null;
        deferWrites = false;
        autoSave = true;
        hashByKey = new Hashtable();
        storeName = databaseName;
        contactManager = manager;
        // Each of the three semaphore names embeds the database name.
        storeLock = new Semaphore(new StringBuffer("IMContactDatabase(").append(databaseName).append(").m_storeSem").toString());
        presenceLock = new Semaphore(new StringBuffer("IMContactDatabase(").append(databaseName).append(").m_presenceCacheSem").toString());
        blockListLock = new Semaphore(new StringBuffer("IMContactDatabase(").append(databaseName).append(").m_blockListSem").toString());
    }

    /**
     * Opens the store if it is not open yet and logs any failure instead of throwing, so callers
     * carry on with recordStore possibly still null.
     */
    private void checkOpenDb() {
        try {
            openStore();
            return;
        } catch (Exception e) {
            DebugLog.logErrorWithMessage("IMContactDatabase.checkOpenDb exception = ", e);
            return;
        }
    }

    public final void openStore() throws RecordStoreException {
        storeLock.lock();
        try {
            // When the store is already open nothing happens, and the finally block still releases
            // the lock.
            if (recordStore != null) return;
            try {
                // A failure here is logged and leaves recordStore null, which sends control into
                // the delete-and-recreate path below.
                recordStore = new ByteDatabase(storeName, 12, 30, (byte) 1, (byte) 8);
            } catch (Exception e) {
                DebugLog.logErrorWithMessage(new StringBuffer("failed to open: ").append(storeName).toString(), e);
                recordStore = null;
            }
            // An unreadable store, or one whose version is not 8, is deleted and recreated with
            // the same arguments. Any exception from that second attempt reaches the caller, and
            // finally still releases the lock.
            if (this.recordStore == null) {
                deleteStore();
                this.recordStore = new ByteDatabase(storeName, 12, 30, (byte) 1, (byte) 8);
            } else if (this.recordStore.version != 8) {
                deleteStore();
                this.recordStore = new ByteDatabase(storeName, 12, 30, (byte) 1, (byte) 8);
            }
            // Sets sortField to 0, the offset where saveContact keeps the username hash.
            this.recordStore.sortField = 0;
            return;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Presence, the block list, the contact cache and the address map are cleared before storeLock
     * is taken, so they are emptied even when the store was never opened.
     */
    public final void close() {
        clearPresenceCache();
        clearBlockList();
        contactCache.clear();
        hashByKey.clear();
        storeLock.lock();
        try {
            if (recordStore == null) return;
            recordStore.close(true);
            // Nulling the field makes later calls see a closed store and return early.
            recordStore = null;
            return;
        } finally {
            storeLock.unlock();
        }
    }

    public final void flush() {
        storeLock.lock();
        try {
            if (recordStore == null) return;
            recordStore.saveData();
            return;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Drops the cached contacts and the address map, closes any open store with close(false), then
     * deletes the named store. A store that does not exist, or any other RecordStoreException, is
     * logged and ignored. The presence cache and the block list are left as they are.
     */
    public final void deleteStore() {
        DebugLog.log(new StringBuffer("Cleaning ").append(storeName).append(" DB...").toString());
        contactCache.clear();
        hashByKey.clear();
        storeLock.lock();
        try {
            if (recordStore != null) {
                recordStore.close(false);
                recordStore = null;
            }
            try {
                PersistentStore.delete(storeName);
            } catch (RecordStoreNotFoundException e) {
                DebugLog.logErrorWithMessage(new StringBuffer(String.valueOf(storeName)).append(" DB does not exist. Skipped deleting: ").toString(), e);
            } catch (RecordStoreException e) {
                DebugLog.logException(e);
            }
            return;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Builds the Contact for the record under the cursor, so the caller must already have placed
     * the cursor with findFirst or findNext. The id comes from field 0, and a cache hit skips
     * deserializing. In cache-only mode a cache miss returns null without reading the record.
     */
    private Contact readCurrentContact() {
        storeLock.lock();
        try {
            Integer id;
            Contact contact = (Contact) contactCache.get(id = new Integer(recordStore.getIntField((byte) 0)));
            if (contact == null && !onlyUseCache) {
                try {
                    contact = new Contact(recordStore.readRecord());
                } catch (Exception e) {
                    DebugLog.logErrorWithMessage("getContact(): Failed to internalize ContactDetails exception=", e);
                    // A record that fails to parse is deleted and null is returned, so a walk
                    // simply skips it.
                    recordStore.deleteCurrent(onlyUseCache);
                    return null;
                }
                // A fresh read is cached under the record's id and its address is mapped to that
                // id, so the next lookup by id or by address avoids the store.
                contactCache.putValue(id, contact);
                hashByKey.put(contact.address, id);
            }
            // The flags and any cached presence are laid over every contact read, cached or not,
            // so bytes 8 and 9 of the record win over the values the Contact object held.
            if (contact != null) {
                contact.setAuthorized(recordStore.getByteField((byte) 8) == 1);
                contact.setBlocked(recordStore.getByteField((byte) 9) == 1);
                PresenceStatus presence = getPresence(contact.getUsername());
                if (presence != null) {
                    contact.setPresence(presence);
                }
            }
            return contact;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Walks every record from the start and collects the id at offset 0 with insertUnique, so
     * records sharing a hash give a single entry. A closed store yields an empty list.
     */
    public final IntList listAllIds() {
        storeLock.lock();
        try {
            if (recordStore == null) return new IntList(0, 5);
            IntList ids = new IntList(recordStore.countRecords(onlyUseCache), 5);
            recordStore.rewind();
            while (recordStore.findNext((byte) 0, (byte) 0, 0L)) {
                ids.insertUnique(recordStore.getIntField((byte) 0));
            }
            return ids;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Collects ids only from records whose byte 9 is 1, the byte that saveContact fills from the
     * blocked flag.
     */
    public final IntList listVisibleIds() {
        storeLock.lock();
        try {
            int visible;
            if (recordStore == null) return new IntList(0, 5);
            // The initial capacity is a quarter of the record count, capped at 5. With 40 records
            // that is min(5, 10) = 5; with 8 records it is 2.
            IntList ids = new IntList(Math.min(5, recordStore.countRecords(onlyUseCache) / 4), 5);
            recordStore.rewind();
            while (recordStore.findNext((byte) 0, (byte) 0, 0L)) {
                visible = recordStore.getByteField((byte) 9) == 1 ? 1 : 0;
                if (visible != 0) {
                    ids.insertUnique(recordStore.getIntField((byte) 0));
                }
            }
            return ids;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Starts a cursor walk. nextContact continues from the cursor, so any call in between that
     * moves it (a lookup by id, a save, a removal) changes what comes next.
     */
    public final Contact firstContact() {
        // Rewinds the cursor and reads the first record found. An empty or closed store gives
        // null.
        Contact currentContact;
        currentContact = null;
        storeLock.lock();
        try {
            if (recordStore == null) return null;
            recordStore.rewind();
            if (recordStore.findNext((byte) 0, (byte) 0, 0L)) {
                currentContact = readCurrentContact();
            }
            return currentContact;
        } finally {
            storeLock.unlock();
        }
    }

    public final Contact nextContact() {
        Contact currentContact;
        currentContact = null;
        storeLock.lock();
        try {
            if (recordStore == null) return null;
            // Continues from wherever the cursor sits. Past the last record, or on a closed store,
            // the result is null.
            if (recordStore.findNext((byte) 0, (byte) 0, 0L)) {
                currentContact = readCurrentContact();
            }
            return currentContact;
        } finally {
            storeLock.unlock();
        }
    }

    public final Contact getContactByBoxedId(Integer id) {
        if (id != null) return getContactById(id.intValue());
        return null;
    }

    /**
     * A cached contact is returned directly unless cache-only mode is on. Otherwise the store is
     * searched for the id in the 4-byte field at offset 0, and the record is read through
     * readCurrentContact. In cache-only mode that returns the cached object with its flags and
     * presence refreshed.
     */
    public final Contact getContactById(int id) {
        Contact currentContact = (Contact) contactCache.get(new Integer(id));
        // A cache hit skips the lock and does not refresh the flags or presence from the store.
        if (currentContact != null && !this.onlyUseCache) return currentContact;
        storeLock.lock();
        try {
            if (recordStore == null) return null;
            if (!recordStore.findFirst((byte) 0, (byte) 4, id)) return null;
            return readCurrentContact();
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Lowercases the key before hashing, so the lookup finds a record whose id is the hash of the
     * lowercased name. A null key or a closed store gives null.
     */
    public final Contact getContactByKey(String key) {
        if (key != null) {
            storeLock.lock();
            try {
                if (recordStore != null) {
                    return getContactById(key.toLowerCase().hashCode());
                }
            }
            finally {
                storeLock.unlock();
            }
        }
        return null;
    }

    /**
     * Both of these methods return fixed answers without touching the store: isDirty gives true
     * and load gives false.
     */
    public final boolean isDirty() {
        return true;
    }

    public final boolean load(boolean pendingAuthList, boolean chatScreenId) {
        return false;
    }

    /**
     * Closes both output streams and logs any close error. Each stream field is nulled even when
     * its close fails.
     */
    private void closeStreams() {
        storeLock.lock();
        try {
            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                outputStream = null;
            }
            if (bufferStream != null) {
                try {
                    bufferStream.close();
                } catch (Exception e) {
                    DebugLog.logException(e);
                }
                bufferStream = null;
            }
            return;
        } finally {
            storeLock.unlock();
        }
    }

    public final void saveContact(Contact contact, boolean deferred) throws RecordStoreException, Exception {
        // A null contact, a null username or a closed store ends the call silently, and the
        // address is mapped only when the store is open.
        if (contact == null) return;
        if (contact.getUsername() == null) return;
        storeLock.lock();
        try {
            if (recordStore != null) {
                // The contact is serialized before the search, so the same bytes serve both the
                // update path and the add path.
                byte[] bytes = contact.toBytes();
                // The username hash, case included, becomes the record id and the cache key. The
                // address hash goes into field 4 for getContactByAddress.
                int usernameHash = contact.getUsername().hashCode();
                int addressHash = contact.address.hashCode();
                int putInCache = 0;
                int writeFields = 0;
                // Outside a sync round an unavailable contact is only cached: no record is written
                // and no header field is set.
                if (!contact.isAvailable() && !deferWrites) {
                    putInCache = 1;
                } else {
                    // Every path through this branch ends with both writeFields and putInCache
                    // set, so the record is always stamped. Example: if the stored bytes of a
                    // found record fail to parse, v stays null, so the record is deleted and
                    // re-added with the new bytes.
                    recordStore.rewind();
                    boolean addRecord = false;
                    Contact v = null;
                    if (recordStore.findNext((byte) 0, (byte) 4, usernameHash)) {
                        if (contact.isAvailable()) {
                            // The parsed contact v is only tested for null, so this parse just
                            // checks that the stored record is readable. In cache-only mode
                            // readCurrentContact checks the cache instead.
                            if (!this.onlyUseCache) {
                                try {
                                    v = new Contact(recordStore.readRecord());
                                } catch (IOException e) {
                                    DebugLog.logErrorWithMessage("put: Failed to serialize Contact from store exception=", e);
                                }
                            } else {
                                v = readCurrentContact();
                                if (v == null) {
                                    putInCache = 1;
                                }
                            }
                        } else {
                            // Unavailable contacts get here only while deferWrites is on. Since v
                            // stays null, the old record is deleted and the contact is re-added
                            // below.
                            writeFields = 1;
                            putInCache = 1;
                        }
                        if (v != null) {
                            if (!this.onlyUseCache) {
                                // In cache-only mode the record bytes are left as they were, and
                                // only the header fields below are rewritten.
                                recordStore.updateRecord(bytes, 0, bytes.length);
                            }
                            writeFields = 1;
                            putInCache = 1;
                        } else {
                            recordStore.deleteCurrent(onlyUseCache);
                            addRecord = true;
                        }
                    } else {
                        addRecord = true;
                    }
                    if (addRecord) {
                        recordStore.addRecordOrSlot(bytes, 0, bytes.length, onlyUseCache);
                        writeFields = 1;
                        putInCache = 1;
                    }
                }
                Integer id = new Integer(usernameHash);
                if (putInCache != 0) {
                    // The contact is cached with its dirty mark cleared, even on the path where no
                    // store write happens.
                    contact.setDirty(false);
                    contactCache.putValue(id, contact);
                }
                if (writeFields != 0) {
                    // The field writes come after the update or the add, so they apply to the
                    // record the cursor now points at.
                    recordStore.setIntField((byte) 0, usernameHash);
                    recordStore.setIntField((byte) 4, addressHash);
                    // putInCache is reused as the authorized byte. The cache step above has already
                    // read it, so that step must stay first.
                    putInCache = 0;
                    if (contact.authorized) {
                        putInCache = 1;
                    }
                    recordStore.setByteField((byte) 8, (byte) putInCache);
                    writeFields = contact.blocked == false ? 0 : 1;
                    recordStore.setByteField((byte) 9, (byte) writeFields);
                    recordStore.setByteField((byte) 10, (byte) 1);
                    // Byte 11 is 1 only when a presence is attached and its status is not -1, the
                    // value getPresenceStatus returns when no presence is known.
                    int storageCode = (contact.presence == null || contact.presence.presenceStatus == -1) ? 0 : 1;
                    recordStore.setByteField((byte) 11, (byte) storageCode);
                    // A flush happens only after field writes, so the cache-only path above never
                    // flushes.
                    if (autoSave) {
                        flush();
                    }
                }
                // The address is mapped on the cache-only path too, so getContactByAddress can
                // reach such a contact through the id and the cache.
                hashByKey.put(contact.address, id);
            }
            return;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * In cache-only mode this counts cached contacts; otherwise it is the store's record count, or
     * 0 when the store is closed.
     */
    public final int count() {
        if (onlyUseCache) {
            return contactCache.size();
        }
        storeLock.lock();
        try {
            return this.recordStore == null ? 0 : this.recordStore.getCount();
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Under the group's read lock, counts the group's contacts whose cached presence exists and is
     * neither -1 nor -2. It reads the status-ordered overrides when present, else the member
     * hashes. Example: four hashes with statuses 0, -1, none and 2 give a count of 2.
     */
    public final int countContacts(Group group) {
        group.lockRead();
        try {
            Vector hashes;
            int count;
            count = 0;
            if ((hashes = group.getOverrides()) == null) {
                hashes = group.getMemberHashes();
            }
            if (hashes == null) return 0;
            int i = 0;
            int size = hashes.size();
            while (i < size) {
                PresenceStatus presence;
                if ((presence = getPresenceById(((Integer) hashes.elementAt(i)).intValue())) != null && presence.presenceStatus != -2 && presence.presenceStatus != -1) {
                    count++;
                }
                i++;
            }
            return count;
        } finally {
            group.unlockRead();
        }
    }

    public final int countNotMatching(Group group) {
        if (group != null) {
            int matching = countContacts(group);
            // Gives the member count minus the result of countContacts; a null group gives 0.
            return group.getMemberCount() - matching;
        }
        return 0;
    }

    /**
     * Under the group's write lock, either sorts the members by label and rebuilds the overrides
     * (when name is null), or only rebuilds the overrides. When onlyIfMember is true, that rebuild
     * happens only for a group holding the hash of name. Any exception is logged and swallowed.
     */
    public final void sortGroup(Group group, boolean byStatus, String name, boolean onlyIfMember) {
        if (group == null) return;
        group.lockWrite();
        try {
            Vector overrides;
            int size;
            overrides = null;
            Vector names;
            Vector displayNames;
            names = group.getMemberNames();
            displayNames = group.getMemberDisplayNames();
            Vector hashes = group.getMemberHashes();
            size = names.size();
            if (name == null) {
                if (size > 0) {
                    // The three vectors are sorted together, so each name keeps its display name
                    // and hash. noPresenceLast is passed as false, so the order is by label alone.
                    quickSort(names, displayNames, hashes, 0, size - 1, false, group);
                    names.removeAllElements();
                    displayNames.removeAllElements();
                }
                if (byStatus) {
                    overrides = orderByStatus(hashes);
                }
                // Overrides are null unless byStatus is true, and countContacts then falls
                // back to the member hashes.
                group.setOverrides(overrides);
                return;
            }
            if (onlyIfMember) {
                // Membership is tested with the hash of name as given, case included.
                if (hashes.contains(new Integer(name.hashCode()))) {
                    if (byStatus) {
                        overrides = orderByStatus(hashes);
                    }
                    group.setOverrides(overrides);
                }
            } else {
                if (byStatus) {
                    overrides = orderByStatus(hashes);
                }
                group.setOverrides(overrides);
            }
        } catch (Exception e) {
            DebugLog.logErrorWithMessage("IMContactDatabase.sortContactsInGroup exception", e);
            return;
        } finally {
            group.unlockWrite();
        }
    }

    // Groups the ids by presence status (0, 2, 999, then -1 when offline contacts are shown),
    // keeping their order within each group; ids with status -2 are appended last when offline
    // contacts are shown.
    private Vector orderByStatus(Vector ids) {
        int size = ids.size();
        Vector ordered = new Vector(size);
        int status0Count = 0;
        int status2Count = 0;
        int status999Count = 0;
        int noPresenceCount = 0;
        boolean showingOffline = contactManager.isShowingOffline();
        // Ids with any other status are dropped, and when offline contacts are not shown, ids with
        // -1 and -2 are dropped too. Example: ids a, b, c, d with statuses 2, 0, 999, 0 come out as b, d, a, c.
        for (int i = 0; i < size; i++) {
            int status = getPresenceStatusById(((Integer) ids.elementAt(i)).intValue());
            if (status == 0) {
                // Each status has its own insertion point, the sum of the counts of the statuses
                // ranked before it. An id therefore lands after earlier ids of its status and
                // before every id of a later-ranked status.
                ordered.insertElementAt(ids.elementAt(i), status0Count);
                status0Count++;
            } else if (status == 2) {
                ordered.insertElementAt(ids.elementAt(i), status0Count + status2Count);
                status2Count++;
            } else if (status == 999) {
                ordered.insertElementAt(ids.elementAt(i), status0Count + status2Count + status999Count);
                status999Count++;
            } else if (status == -1 && showingOffline) {
                ordered.insertElementAt(ids.elementAt(i), status0Count + status2Count + status999Count + noPresenceCount);
                noPresenceCount++;
            }
        }
        if (contactManager.isShowingOffline()) {
            for (int i = 0; i < size; i++) {
                int status = getPresenceStatusById(((Integer) ids.elementAt(i)).intValue());
                if (status == -2) {
                    ordered.addElement(ids.elementAt(i));
                }
            }
            return ordered;
        }
        return ordered;
    }

    /**
     * Recursive quicksort over the inclusive range low to high. It always pivots on the first
     * element of the range, and every swap is applied to all three vectors at once.
     */
    private void quickSort(Vector names, Vector displayNames, Vector hashes, int low, int high, boolean noPresenceLast, Group group) {
        if (high > low) {
            int pivot = partition(names, displayNames, hashes, low, high, low, noPresenceLast, group);
            quickSort(names, displayNames, hashes, low, pivot - 1, noPresenceLast, group);
            quickSort(names, displayNames, hashes, pivot + 1, high, noPresenceLast, group);
            return;
        }
    }

    /**
     * Lomuto partition: the pivot is parked at high, each element that compares less than or equal
     * to it is swapped down to store, and then the pivot is swapped into store, which is returned.
     * Example: labels c, a, b with the pivot at index 0 become b, a, c after parking; both b and a
     * compare below c, so store ends at 2 and c stays last.
     */
    private int partition(Vector names, Vector displayNames, Vector hashes, int low, int high, int pivot, boolean noPresenceLast, Group group) {
        int store;
        store = low;
        swapElements(group, names, pivot, high);
        swapElements(group, displayNames, pivot, high);
        swapElements(group, hashes, pivot, high);
        int b = low;
        while (b < high) {
            if (compareContacts(names, displayNames, b, high, noPresenceLast) <= 0) {
                swapElements(group, names, store, b);
                swapElements(group, displayNames, store, b);
                swapElements(group, hashes, store, b);
                store++;
            }
            b++;
        }
        swapElements(group, names, store, high);
        swapElements(group, displayNames, store, high);
        swapElements(group, hashes, store, high);
        return store;
    }

    /**
     * Compares display labels without regard to case and falls back to the username when a label
     * is null or empty. With noPresenceLast set, a contact whose status is -1 sorts after one that
     * has a status.
     */
    private int compareContacts(Vector names, Vector displayNames, int first, int second, boolean noPresenceLast) {
        String firstLabel;
        String firstName = (String) names.elementAt(first);
        String secondName = (String) names.elementAt(second);
        int firstStatus = getPresenceStatus(firstName);
        int secondStatus = getPresenceStatus(secondName);
        if (noPresenceLast) {
            if (firstStatus == -1 && secondStatus != -1) {
                return 1;
            }
            if (firstStatus != -1 && secondStatus == -1) {
                return -1;
            }
        }
        if ((firstLabel = (String) displayNames.elementAt(first)) == null || firstLabel.length() < 1) {
            firstLabel = firstName;
        }
        String secondLabel;
        if ((secondLabel = (String) displayNames.elementAt(second)) == null || secondLabel.length() < 1) {
            secondLabel = secondName;
        }
        // Example: an empty label with the name Alice against the label bob compares alice with
        // bob and returns a negative value.
        int result = firstLabel.toLowerCase().compareTo(secondLabel.toLowerCase());
        return result;
    }

    /**
     * Swaps items i and j of a single vector while holding the group's write lock.
     */
    private void swapElements(Group group, Vector list, int i, int j) {
        Object element;
        element = list.elementAt(j);
        group.lockWrite();
        try {
            list.setElementAt(list.elementAt(i), j);
            list.setElementAt(element, i);
            return;
        } finally {
            group.unlockWrite();
        }
    }

    /**
     * Stores the presence under the hash of the lowercased key, replacing any earlier entry for
     * that name. A null key or a null presence is ignored.
     */
    public final void putPresence(String key, PresenceStatus presence) {
        if (key != null && presence != null) {
            String lowerKey;
            lowerKey = key.toLowerCase();
            presenceLock.lock();
            try {
                presenceCache.put(new Integer(lowerKey.hashCode()), presence);
                return;
            } finally {
                presenceLock.unlock();
            }
        }
    }

    /**
     * This lookup and getPresence hash the name as given, so the name must already be lowercase to
     * find what putPresence stored.
     */
    public final boolean hasPresence(String key) {
        presenceLock.lock();
        try {
            return presenceCache.containsKey(new Integer(key.hashCode()));
        } finally {
            presenceLock.unlock();
        }
    }

    public final PresenceStatus getPresence(String key) {
        if (key == null) return null;
        presenceLock.lock();
        try {
            return (PresenceStatus) presenceCache.get(new Integer(key.hashCode()));
        } finally {
            presenceLock.unlock();
        }
    }

    public final PresenceStatus getPresenceById(int id) {
        presenceLock.lock();
        try {
            return (PresenceStatus) presenceCache.get(new Integer(id));
        } finally {
            presenceLock.unlock();
        }
    }

    /**
     * A missing key or presence maps to -1, which orderByStatus and compareContacts treat as no
     * presence.
     */
    public final int getPresenceStatus(String key) {
        PresenceStatus presence;
        if (key != null && (presence = getPresence(key)) != null) {
            return presence.presenceStatus;
        }
        return -1;
    }

    public final int getPresenceStatusById(int id) {
        PresenceStatus presence;
        if ((presence = getPresenceById(id)) != null) {
            return presence.presenceStatus;
        }
        return -1;
    }

    public final void clearPresenceCache() {
        presenceLock.lock();
        try {
            presenceCache.clear();
            return;
        } finally {
            presenceLock.unlock();
        }
    }

    public final void clearBlockList() {
        blockListLock.lock();
        try {
            blockList.removeAllElements();
            return;
        } finally {
            blockListLock.unlock();
        }
    }

    /**
     * Outside cache-only mode, returns the cache to its constructor reference mode and empties it,
     * so later reads reload from the store. In cache-only mode the cache is kept as it is.
     */
    public final void resetCache() {
        if (!onlyUseCache && contactCache != null) {
            contactCache.setStrongValues(useStrongReferences);
            contactCache.clear();
        }
    }

    /**
     * Weak values combined with cache-only mode are rejected before any field changes, so after
     * that exception the object stays in its earlier mode. Switching to weak values also clears
     * the cache.
     */
    public final void rebuild(boolean strongValues, boolean cacheOnly) throws Exception {
        if (contactCache != null) {
            if (!strongValues && cacheOnly) {
                throw new Exception("Ivalid combination useStrongReference = false && onlyUseCache = true");
            }
            onlyUseCache = cacheOnly;
            contactCache.setStrongValues(strongValues);
            if (!strongValues) {
                contactCache.clear();
            }
        }
    }

    public final Contact newContact() {
        return new Contact();
    }

    /**
     * Tries the address map first, then searches field 4 for the hash of the given string.
     */
    public final Contact getContactByAddress(String address) {
        if (address == null) return null;
        storeLock.lock();
        try {
            Contact contact = null;
            Integer id;
            if ((id = (Integer) hashByKey.get(address)) != null) {
                contact = getContactByBoxedId(id);
            } else if (recordStore != null && recordStore.findFirst((byte) 4, (byte) 4, address.hashCode())) {
                contact = readCurrentContact();
            }
            return contact;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Saves with the current deferWrites value, then stores the presence under the lowercased
     * username. Any exception is logged, and it also skips the presence update.
     */
    public final void updateContact(Contact contact) {
        try {
            saveContact(contact, deferWrites);
            putPresence(contact.getUsername(), contact.presence);
            return;
        } catch (Exception e) {
            DebugLog.logErrorWithMessage("IMContactDatabase.saveOrUpdate exception:", e);
            return;
        }
    }

    /**
     * Takes a snapshot of the ids once, when the enumeration is created. Each nextElement looks
     * its id up again, so a contact removed in the meantime comes back as null, and contacts added
     * later are not seen.
     */
    public final Enumeration contactEnumeration() {
        return new Enumeration() {
            public final ContactDatabase owner;
            private final IntList ids;
            private int index;

            {
                owner = ContactDatabase.this;
                ids = ContactDatabase.this.listAllIds();
                index = 0;
            }

            public final boolean hasMoreElements() {
                if (index < ids.size) return true;
                return false;
            }

            public final Object nextElement() {
                return owner.getContactById(ids.get(index++));
            }
        };
    }

    /**
     * Works like contactEnumeration, but over the ids from listVisibleIds, those whose byte 9 is
     * set.
     */
    public final Enumeration visibleContactEnumeration() {
        return new Enumeration() {
            public final ContactDatabase owner;
            private final IntList ids;
            private int index;

            {
                owner = ContactDatabase.this;
                ids = ContactDatabase.this.listVisibleIds();
                index = 0;
            }

            public final boolean hasMoreElements() {
                if (index < ids.size) return true;
                return false;
            }

            public final Object nextElement() {
                return owner.getContactById(ids.get(index++));
            }
        };
    }

    /**
     * Drops the contact from the cache and the address map when it is cached, deletes its record
     * found by username hash, and flushes when autoSave is on. A failed delete is logged.
     */
    public final void removeContact(Contact contact) {
        if (contact == null) return;
        if (contact.getUsername() == null) return;
        storeLock.lock();
        try {
            if (recordStore != null) {
                Contact v;
                int usernameHash = contact.getUsername().hashCode();
                Integer cacheKey = new Integer(usernameHash);
                if ((v = (Contact) contactCache.get(cacheKey)) != null) {
                    contactCache.remove(cacheKey);
                    hashByKey.remove(v.address);
                }
                recordStore.rewind();
                if (recordStore.findNext((byte) 0, (byte) 4, usernameHash)) {
                    try {
                        recordStore.deleteCurrent(onlyUseCache);
                    } catch (Exception e) {
                        DebugLog.logException(e);
                    }
                }
                if (autoSave) {
                    flush();
                }
            }
        } finally {
            storeLock.unlock();
        }
        // These steps run after the lock is released and even when the store is closed: a nonzero
        // priority goes to the sync task, and the username is removed from the buddy list
        // everywhere.
        if (contact.priority != 0 && contactManager.syncTask != null) {
            contactManager.syncTask.setPriority(contact.priority);
        }
        contactManager.buddyList.removeMemberEverywhere(contact.getUsername());
    }

    /**
     * Lists ids of records whose bytes 8 and 9 are both 0. Before that check, a record whose byte
     * 10 is still 0 has byte 8 cleared on upload and byte 9 on download; saveContact always sets
     * byte 10 to 1.
     */
    private IntList listUnflaggedIds(boolean download, boolean upload) {
        storeLock.lock();
        try {
            byte synced;
            IntList ids = new IntList(10, 10);
            recordStore.rewind();
            while (recordStore.findNext((byte) 0, (byte) 0, 0L)) {
                if ((synced = recordStore.getByteField((byte) 10)) == 0) {
                    if (upload) {
                        recordStore.setByteField((byte) 8, (byte) 0);
                    }
                    if (download) {
                        recordStore.setByteField((byte) 9, (byte) 0);
                    }
                }
                byte authorizedFlag = recordStore.getByteField((byte) 8);
                byte blockedFlag = recordStore.getByteField((byte) 9);
                if (authorizedFlag == 0 && blockedFlag == 0) {
                    ids.insertUnique(recordStore.getIntField((byte) 0));
                }
            }
            return ids;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Removes a contact that is neither authorized nor blocked and has no conversation; otherwise
     * an unauthorized contact is passed to updateBuddies. Returns true only when the contact was
     * removed, and a null contact or username gives false.
     */
    public final boolean removeIfUnused(Contact contact) {
        boolean removed = false;
        if (contact == null) return false;
        if (contact.getUsername() == null) return false;
        if (!contact.authorized && !contact.blocked) {
            if (!contactManager.createConversationList().contains(contact.getUsername())) {
                removeContact(contact);
                removed = true;
            }
        }
        if (!removed) {
            if (contact.authorized) return false;
            contactManager.updateBuddies(contact);
        }
        return removed;
    }

    /**
     * findContact, getDisplayName and existsInStore all go through getContactByKey, so they share
     * its lowercasing of the key.
     */
    public final Contact findContact(String key) {
        return getContactByKey(key);
    }

    public final Contact getDisplayName(String key) {
        return getContactByKey(key);
    }

    public final boolean existsInStore(String key) {
        return getContactByKey(key) != null;
    }

    public final Contact newRecord() {
        return newContact();
    }

    public final void addAttendee(Contact contact) {
        updateContact(contact);
    }

    public final void open() throws RecordStoreException {
        openStore();
    }

    public final void clear() {
        deleteStore();
    }

    public final void markForUpload() {
        setSyncFlags(false, true);
    }

    public final void markForDownload() {
        setSyncFlags(true, false);
    }

    /**
     * Starts a sync round: opens the store if needed, stops flushing after each write, closes the
     * streams, and makes saveContact write even unavailable contacts. Upload zeroes byte 8 on
     * every record and marks the buddy list stale; download zeroes byte 9. A contact saved during
     * the round gets its bytes rewritten, so records left at 0 in both bytes are the ones
     * finishSync considers.
     */
    public final void setSyncFlags(boolean download, boolean upload) {
        storeLock.lock();
        try {
            // The screen registered under the app id gets its busy2 flag raised for an upload and
            // its dirty2 flag raised for a download.
            ScreenBase v = (ScreenBase) ComponentRegistry.getCvFromRegistry(contactManager.appId);
            checkOpenDb();
            autoSave = false;
            closeStreams();
            deferWrites = true;
            recordStore.rewind();
            if (upload) {
                v.busy2 = true;
                contactManager.buddyList.markAllStale();
                recordStore.setAllByteFields((byte) 8, (byte) 0);
            }
            if (download) {
                v.dirty2 = true;
                recordStore.setAllByteFields((byte) 9, (byte) 0);
            }
            return;
        } finally {
            storeLock.unlock();
        }
    }

    public final void completeUpload() {
        finishSync(false, true);
    }

    public final void completeDownload() {
        finishSync(true, false);
    }

    /**
     * Ends a sync round: collects the records left unflagged, empties the cache, and offers each
     * one to removeIfUnused. It then restores normal writing and flushes. Last, it sets the
     * screen's busy2 flag (upload) or dirty2 flag to the opposite of its busy flag; an upload also
     * purges stale buddy list entries.
     */
    public final void finishSync(boolean download, boolean upload) {
        storeLock.lock();
        try {
            IntList ids = listUnflaggedIds(download, upload);
            int size = ids.size;
            // Without this reset, getContactById could return cached Contacts whose authorized and
            // blocked fields were not refreshed from bytes 8 and 9.
            resetCache();
            int i = 0;
            while (i < size) {
                // getContactById may return null for an id, and removeIfUnused answers that with
                // false.
                removeIfUnused(getContactById(ids.get(i)));
                i++;
            }
            deferWrites = false;
            autoSave = true;
            flush();
            ScreenBase v = (ScreenBase) ComponentRegistry.getCvFromRegistry(contactManager.appId);
            boolean busy = v.busy;
            if (upload) {
                v.busy2 = !busy;
                contactManager.buddyList.purgeStale();
            } else {
                v.dirty2 = !busy;
            }
            return;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Ends a round without removing anything: flushes pending app work, restores normal writing
     * and flushes, then updates the screen flag as finishSync does. For an upload it marks the
     * buddy list dirty instead of purging stale entries.
     */
    public final void resetSyncState(boolean download, boolean upload) {
        storeLock.lock();
        try {
            contactManager.flushPending();
            deferWrites = false;
            autoSave = true;
            flush();
            ScreenBase v = (ScreenBase) ComponentRegistry.getCvFromRegistry(contactManager.appId);
            boolean busy = v.busy;
            if (upload) {
                v.busy2 = !busy;
                contactManager.buddyList.markDirty();
            } else {
                v.dirty2 = !busy;
            }
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Ignores both arguments and always ends an upload round.
     */
    public final void resetSyncOnEvent(int id, String name) {
        resetSyncState(false, true);
    }
}
