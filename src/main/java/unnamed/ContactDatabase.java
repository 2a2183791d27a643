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
    public boolean autoSave;
    public boolean deferWrites;
    private final CacheTable contactCache;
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
    private boolean onlyUseCache;
    private boolean useStrongReferences;

    public ContactDatabase(String pendingAuthList, BaseChatApp chatScreenId) {
        recordStore = null;
        // Capacity 50. useStrongReferences is assigned false here and nowhere else, so resetCache
        // always passes false.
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
        storeName = pendingAuthList;
        contactManager = chatScreenId;
        // Lock names carry the store name, so each database has its own three locks. storeLock
        // guards the record store, its cursor and the stream fields.
        storeLock = new Semaphore(new StringBuffer("IMContactDatabase(").append(pendingAuthList).append(").m_storeSem").toString());
        presenceLock = new Semaphore(new StringBuffer("IMContactDatabase(").append(pendingAuthList).append(").m_presenceCacheSem").toString());
        blockListLock = new Semaphore(new StringBuffer("IMContactDatabase(").append(pendingAuthList).append(").m_blockListSem").toString());
    }

    /**
     * Opens the store if needed. Any failure is only logged, so recordStore can still be null
     * afterwards.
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

    /**
     * Does nothing when the store is already open. A store that fails to open, or opens with a
     * version other than 8, is deleted and created anew, so its contents are lost. A failure of
     * that second open is not caught and reaches the caller.
     */
    public final void openStore() throws RecordStoreException {
        storeLock.lock();
        try {
            if (recordStore != null) return;
            try {
                recordStore = new ByteDatabase(storeName, 12, 30, (byte) 1, (byte) 8);
            } catch (Exception e) {
                DebugLog.logErrorWithMessage(new StringBuffer("failed to open: ").append(storeName).toString(), e);
                recordStore = null;
            }
            if (this.recordStore == null) {
                deleteStore();
                this.recordStore = new ByteDatabase(storeName, 12, 30, (byte) 1, (byte) 8);
            } else if (this.recordStore.version != 8) {
                deleteStore();
                this.recordStore = new ByteDatabase(storeName, 12, 30, (byte) 1, (byte) 8);
            }
            // Field 0 holds the username hash, the id used by the lookups below.
            this.recordStore.sortField = 0;
            return;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Caches are emptied before storeLock is taken; only the record store is closed under it.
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
            recordStore = null;
            return;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Does nothing while the store is closed.
     */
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
     * Caches are cleared first so no cached contact outlives its record. A missing store is logged
     * and skipped; other store errors are logged, not thrown.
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
     * Reads the record under the store cursor, so the caller must have positioned it with
     * findFirst or findNext. A cached contact is reused, and with onlyUseCache a cache miss
     * returns null without parsing. A record that fails to parse is deleted and null is returned.
     * Flags from fields 8 and 9 and any cached presence are applied on every call, cached contacts
     * included.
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
                    recordStore.deleteCurrent(onlyUseCache);
                    return null;
                }
                contactCache.putValue(id, contact);
                hashByKey.put(contact.address, id);
            }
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
     * Ids of every record reached by findNext from the start; insertUnique drops repeats.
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
     * Keeps records whose field 9 byte is 1, the byte saveContact writes from blocked. Initial
     * capacity is min(5, count / 4): 100 records give 5, 8 give 2, 0 give 0.
     */
    public final IntList listVisibleIds() {
        storeLock.lock();
        try {
            int visible;
            if (recordStore == null) return new IntList(0, 5);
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
            if (recordStore.findNext((byte) 0, (byte) 0, 0L)) {
                currentContact = readCurrentContact();
            }
            return currentContact;
        } finally {
            storeLock.unlock();
        }
    }

    public final Contact getContactByBoxedId(Integer pendingAuthList) {
        if (pendingAuthList != null) return getContactById(pendingAuthList.intValue());
        return null;
    }

    /**
     * Without onlyUseCache a cache hit returns at once, without the lock. With onlyUseCache the
     * record is still located, so readCurrentContact refreshes the flags from the store. Returns
     * null when the store is closed or no record has this id.
     */
    public final Contact getContactById(int id) {
        Contact currentContact;
        Integer accountWithIds;
        currentContact = (Contact) contactCache.get(accountWithIds = new Integer(id));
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
     * The key is lowercased before hashing, while saveContact hashes getUsername() as given; a
     * contact is found only when those two hashes agree.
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

    public final boolean isDirty() {
        return true;
    }

    /**
     * Always false.
     */
    public final boolean load(boolean pendingAuthList, boolean chatScreenId) {
        int accountWithIds;
        accountWithIds = 0;
        return false;
    }

    /**
     * Both streams are set to null even when close throws; failures are only logged.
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

    /**
     * Null contacts, null usernames and a closed store are ignored. Outside a sync (deferWrites
     * false), an unavailable contact is only cached and the store is not touched.
     */
    public final void saveContact(Contact pendingAuthList, boolean chatScreenId) throws RecordStoreException, Exception {
        if (pendingAuthList == null) return;
        if (pendingAuthList.getUsername() == null) return;
        storeLock.lock();
        try {
            if (recordStore != null) {
                byte[] contactNameS = pendingAuthList.toBytes();
                String accountWithIds;
                int fetchDeviceList = (accountWithIds = pendingAuthList.getUsername()).hashCode();
                int connectionS = pendingAuthList.address.hashCode();
                int contactCm = 0;
                int contactAvailable = 0;
                // contactCm means "put in cache"; contactAvailable means "write the record
                // fields".
                if (!pendingAuthList.isAvailable() && !deferWrites) {
                    contactCm = 1;
                } else {
                    recordStore.rewind();
                    boolean mailNotifS = false;
                    Contact v = null;
                    // The cursor now rests on the existing record for this username hash.
                    if (recordStore.findNext((byte) 0, (byte) 4, fetchDeviceList)) {
                        if (pendingAuthList.isAvailable()) {
                            if (!this.onlyUseCache) {
                                try {
                                    // A record that cannot be parsed leaves v null, so it is
                                    // deleted and added again below.
                                    v = new Contact(recordStore.readRecord());
                                } catch (IOException pendingAuthS) {
                                    DebugLog.logErrorWithMessage("put: Failed to serialize Contact from store exception=", pendingAuthS);
                                }
                            } else {
                                v = readCurrentContact();
                                if (v == null) {
                                    contactCm = 1;
                                }
                            }
                        } else {
                            // An unavailable contact seen during a sync also keeps v null, so its
                            // record is deleted and added again with the current bytes.
                            contactAvailable = 1;
                            contactCm = 1;
                        }
                        if (v != null) {
                            if (!this.onlyUseCache) {
                                // With onlyUseCache the stored bytes stay as they are; only the
                                // fields below are rewritten.
                                recordStore.updateRecord(contactNameS, 0, contactNameS.length);
                            }
                            contactAvailable = 1;
                            contactCm = 1;
                        } else {
                            recordStore.deleteCurrent(onlyUseCache);
                            mailNotifS = true;
                        }
                    } else {
                        mailNotifS = true;
                    }
                    if (mailNotifS) {
                        // Covers both a username with no record and a record deleted just above.
                        recordStore.addRecordOrSlot(contactNameS, 0, contactNameS.length, onlyUseCache);
                        contactAvailable = 1;
                        contactCm = 1;
                    }
                }
                Integer authorizedManual = new Integer(fetchDeviceList);
                if (contactCm != 0) {
                    pendingAuthList.setDirty(false);
                    contactCache.putValue(authorizedManual, pendingAuthList);
                }
                if (contactAvailable != 0) {
                    // These writes go to the record under the cursor, left there by the find or
                    // add above.
                    recordStore.setIntField((byte) 0, fetchDeviceList);
                    recordStore.setIntField((byte) 4, connectionS);
                    // contactCm is reused as the authorized byte. The cache step above has already
                    // read it, so that step must stay first.
                    contactCm = 0;
                    if (pendingAuthList.authorized) {
                        contactCm = 1;
                    }
                    recordStore.setByteField((byte) 8, (byte) contactCm);
                    contactAvailable = pendingAuthList.blocked == false ? 0 : 1;
                    recordStore.setByteField((byte) 9, (byte) contactAvailable);
                    // listUnflaggedIds only clears the flags of records whose field 10 is still 0.
                    recordStore.setByteField((byte) 10, (byte) 1);
                    // A null presence or status -1 gives 0; a status of 0 or 2 gives 1.
                    int storageCode = (pendingAuthList.presence == null || pendingAuthList.presence.presenceStatus == -1) ? 0 : 1;
                    recordStore.setByteField((byte) 11, (byte) storageCode);
                    if (autoSave) {
                        flush();
                    }
                }
                // Runs whenever the store is open, even when nothing was cached or written.
                hashByKey.put(pendingAuthList.address, authorizedManual);
            }
            return;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * With onlyUseCache the cache size is the count. Otherwise it is the record count, or 0 while
     * the store is closed.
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
     * Counts members with a cached presence whose status is neither -2 nor -1; members with no
     * cached presence are not counted. The override list is used instead of the member hashes when
     * it is set.
     */
    public final int countContacts(Group pendingAuthList) {
        pendingAuthList.lockRead();
        try {
            Vector contactName;
            int contactCm;
            contactCm = 0;
            if ((contactName = pendingAuthList.getOverrides()) == null) {
                contactName = pendingAuthList.getMemberHashes();
            }
            if (contactName == null) return 0;
            int currentContactS = 0;
            int buddyListAny = contactName.size();
            while (currentContactS < buddyListAny) {
                PresenceStatus pendingAuthS;
                if ((pendingAuthS = getPresenceById(((Integer) contactName.elementAt(currentContactS)).intValue())) != null && pendingAuthS.presenceStatus != -2 && pendingAuthS.presenceStatus != -1) {
                    contactCm++;
                }
                currentContactS++;
            }
            return contactCm;
        } finally {
            pendingAuthList.unlockRead();
        }
    }

    /**
     * A null group gives 0. Example: 10 members with 3 counted gives 7.
     */
    public final int countNotMatching(Group pendingAuthList) {
        if (pendingAuthList != null) {
            int matching = countContacts(pendingAuthList);
            return pendingAuthList.getMemberCount() - matching;
        }
        return 0;
    }

    /**
     * With no name given, sorts the group's names, display names and hashes together by display
     * name. With a name and the last flag set, the overrides are rebuilt only if the group holds
     * that name's hash; otherwise they are always rebuilt, without sorting. Errors are logged and
     * the write lock is released in finally.
     */
    public final void sortGroup(Group pendingAuthList, boolean chatScreenId, String optedInW, boolean noDownloadButton) {
        if (pendingAuthList == null) return;
        pendingAuthList.lockWrite();
        try {
            Vector buddyList;
            int authorizedManual;
            buddyList = null;
            Vector contactName;
            Vector contactCm;
            contactName = pendingAuthList.getMemberNames();
            contactCm = pendingAuthList.getMemberDisplayNames();
            Vector accountToArchivedManual = pendingAuthList.getMemberHashes();
            authorizedManual = contactName.size();
            if (optedInW == null) {
                if (authorizedManual > 0) {
                    quickSort(contactName, contactCm, accountToArchivedManual, 0, authorizedManual - 1, false, pendingAuthList);
                    // Only the hash list keeps the sorted order; the name and display-name lists
                    // are left empty.
                    contactName.removeAllElements();
                    contactCm.removeAllElements();
                }
                if (chatScreenId) {
                    buddyList = orderByStatus(accountToArchivedManual);
                }
                // Overrides are null unless chatScreenId is true, and countContacts then falls
                // back to the member hashes.
                pendingAuthList.setOverrides(buddyList);
                return;
            }
            if (noDownloadButton) {
                if (accountToArchivedManual.contains(new Integer(optedInW.hashCode()))) {
                    if (chatScreenId) {
                        buddyList = orderByStatus(accountToArchivedManual);
                    }
                    pendingAuthList.setOverrides(buddyList);
                }
            } else {
                if (chatScreenId) {
                    buddyList = orderByStatus(accountToArchivedManual);
                }
                pendingAuthList.setOverrides(buddyList);
            }
        } catch (Exception pendingAuthList2) {
            DebugLog.logErrorWithMessage("IMContactDatabase.sortContactsInGroup exception", pendingAuthList2);
            return;
        } finally {
            pendingAuthList.unlockWrite();
        }
    }

    // Groups the ids by presence status (0, 2, 999, then -1 when archived), keeping their order within each group;
    // ids with status -2 are appended last when archived.
    private Vector orderByStatus(Vector pendingAuthList) {
        int accountWithIds = pendingAuthList.size();
        Vector ordered = new Vector(accountWithIds);
        int status0Count = 0;
        int status2Count = 0;
        int status999Count = 0;
        int noPresenceCount = 0;
        boolean archived = contactManager.isArchived();
        // Ids with any other status are dropped, and when not archived, ids with -1 and -2 are
        // dropped too. Example: ids a, b, c, d with statuses 2, 0, 999, 0 come out as b, d, a, c.
        for (int currentContactS = 0; currentContactS < accountWithIds; currentContactS++) {
            int reconnectingS = getPresenceStatusById(((Integer) pendingAuthList.elementAt(currentContactS)).intValue());
            if (reconnectingS == 0) {
                ordered.insertElementAt(pendingAuthList.elementAt(currentContactS), status0Count);
                status0Count++;
            } else if (reconnectingS == 2) {
                ordered.insertElementAt(pendingAuthList.elementAt(currentContactS), status0Count + status2Count);
                status2Count++;
            } else if (reconnectingS == 999) {
                ordered.insertElementAt(pendingAuthList.elementAt(currentContactS), status0Count + status2Count + status999Count);
                status999Count++;
            } else if (reconnectingS == -1 && archived) {
                ordered.insertElementAt(pendingAuthList.elementAt(currentContactS), status0Count + status2Count + status999Count + noPresenceCount);
                noPresenceCount++;
            }
        }
        // Presence is read again for this second pass, which appends ids with -2 in their original
        // order.
        if (contactManager.isArchived()) {
            for (int currentContactS = 0; currentContactS < accountWithIds; currentContactS++) {
                int contactCm = getPresenceStatusById(((Integer) pendingAuthList.elementAt(currentContactS)).intValue());
                if (contactCm == -2) {
                    ordered.addElement(pendingAuthList.elementAt(currentContactS));
                }
            }
            return ordered;
        }
        return ordered;
    }

    /**
     * Quicksort over three parallel vectors. Each swap touches all three, so entries stay aligned.
     * Input already in order recurses once per element.
     */
    private void quickSort(Vector pendingAuthList, Vector chatScreenId, Vector optedInW, int noDownloadButton, int folderAuthManual, boolean manualRetryCount, Group connectionS) {
        if (folderAuthManual > noDownloadButton) {
            int reconnectAttemptsManualS = partition(pendingAuthList, chatScreenId, optedInW, noDownloadButton, folderAuthManual, noDownloadButton, manualRetryCount, connectionS);
            quickSort(pendingAuthList, chatScreenId, optedInW, noDownloadButton, reconnectAttemptsManualS - 1, manualRetryCount, connectionS);
            quickSort(pendingAuthList, chatScreenId, optedInW, reconnectAttemptsManualS + 1, folderAuthManual, manualRetryCount, connectionS);
            return;
        }
    }

    /**
     * The pivot index passed in is the low bound, so the first element is moved to the high end
     * and used as pivot. Example: names b, c, a over 0..2 become a, c, b with pivot b. a moves
     * left and c stays, then the final swap gives a, b, c and returns 1.
     */
    private int partition(Vector pendingAuthList, Vector chatScreenId, Vector optedInW, int noDownloadButton, int folderAuthManual, int manualRetryCount, boolean connectionS, Group archivedManual) {
        int reconnectAttemptsManualS;
        reconnectAttemptsManualS = noDownloadButton;
        swapElements(archivedManual, pendingAuthList, manualRetryCount, folderAuthManual);
        swapElements(archivedManual, chatScreenId, manualRetryCount, folderAuthManual);
        swapElements(archivedManual, optedInW, manualRetryCount, folderAuthManual);
        int b = noDownloadButton;
        while (b < folderAuthManual) {
            if (compareContacts(pendingAuthList, chatScreenId, b, folderAuthManual, connectionS) <= 0) {
                swapElements(archivedManual, pendingAuthList, reconnectAttemptsManualS, b);
                swapElements(archivedManual, chatScreenId, reconnectAttemptsManualS, b);
                swapElements(archivedManual, optedInW, reconnectAttemptsManualS, b);
                reconnectAttemptsManualS++;
            }
            b++;
        }
        swapElements(archivedManual, pendingAuthList, reconnectAttemptsManualS, folderAuthManual);
        swapElements(archivedManual, chatScreenId, reconnectAttemptsManualS, folderAuthManual);
        swapElements(archivedManual, optedInW, reconnectAttemptsManualS, folderAuthManual);
        return reconnectAttemptsManualS;
    }

    /**
     * With the flag set, contacts without presence (-1) sort after the others. Otherwise it
     * compares display names after lowercasing both, using the username when a display name is
     * null or empty.
     */
    private int compareContacts(Vector pendingAuthList, Vector account3, int fetchDeviceList, int chatScreenId, boolean optedInW) {
        String group3Label;
        String contactNameS = (String) pendingAuthList.elementAt(fetchDeviceList);
        String newUsernameS = (String) pendingAuthList.elementAt(chatScreenId);
        int archived2ToArchivedS = getPresenceStatus(contactNameS);
        int connectedS = getPresenceStatus(newUsernameS);
        if (optedInW) {
            if (archived2ToArchivedS == -1 && connectedS != -1) {
                return 1;
            }
            if (archived2ToArchivedS != -1 && connectedS == -1) {
                return -1;
            }
        }
        if ((group3Label = (String) account3.elementAt(fetchDeviceList)) == null || group3Label.length() < 1) {
            group3Label = contactNameS;
        }
        String group2Label;
        if ((group2Label = (String) account3.elementAt(chatScreenId)) == null || group2Label.length() < 1) {
            group2Label = newUsernameS;
        }
        int manualRetryCountS = group3Label.toLowerCase().compareTo(group2Label.toLowerCase());
        return manualRetryCountS;
    }

    /**
     * The element is read before the group's write lock is taken.
     */
    private void swapElements(Group group, Vector chatScreenId, int optedInW, int noDownloadButton) {
        Object accountWithIds;
        accountWithIds = chatScreenId.elementAt(noDownloadButton);
        group.lockWrite();
        try {
            chatScreenId.setElementAt(chatScreenId.elementAt(optedInW), noDownloadButton);
            chatScreenId.setElementAt(accountWithIds, optedInW);
            return;
        } finally {
            group.unlockWrite();
        }
    }

    /**
     * Stored under the hash of the lowercased name. A null name or status is ignored, and an
     * existing entry is replaced.
     */
    public final void putPresence(String key, PresenceStatus chatScreenId) {
        if (key != null && chatScreenId != null) {
            String optedInW;
            optedInW = key.toLowerCase();
            presenceLock.lock();
            try {
                presenceCache.put(new Integer(optedInW.hashCode()), chatScreenId);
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
     * -1 when the name is null or nothing is cached, the same value as a cached status of -1.
     */
    public final int getPresenceStatus(String key) {
        PresenceStatus contactNameS;
        if (key != null && (contactNameS = getPresence(key)) != null) {
            return contactNameS.presenceStatus;
        }
        return -1;
    }

    public final int getPresenceStatusById(int id) {
        PresenceStatus contactNameS;
        if ((contactNameS = getPresenceById(id)) != null) {
            return contactNameS.presenceStatus;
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
     * Skipped with onlyUseCache, where the cache is the only copy readCurrentContact uses.
     */
    public final void resetCache() {
        if (!onlyUseCache && contactCache != null) {
            contactCache.setStrongValues(useStrongReferences);
            contactCache.clear();
        }
    }

    /**
     * The first argument is the strong-reference mode, the second onlyUseCache. onlyUseCache
     * without strong references is refused, because in that mode readCurrentContact never parses
     * records, so a contact dropped from the cache could not be read back. Turning strong
     * references off also empties the cache.
     */
    public final void rebuild(boolean pendingAuthList, boolean chatScreenId) throws Exception {
        if (contactCache != null) {
            if (!pendingAuthList && chatScreenId) {
                throw new Exception("Ivalid combination useStrongReference = false && onlyUseCache = true");
            }
            onlyUseCache = chatScreenId;
            contactCache.setStrongValues(pendingAuthList);
            if (!pendingAuthList) {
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
            Contact curResultS = null;
            Integer incomingId;
            if ((incomingId = (Integer) hashByKey.get(address)) != null) {
                curResultS = getContactByBoxedId(incomingId);
            } else if (recordStore != null && recordStore.findFirst((byte) 4, (byte) 4, address.hashCode())) {
                curResultS = readCurrentContact();
            }
            return curResultS;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Saves with deferWrites as the flag, then caches presence. If the save throws, presence is
     * not cached, and a null contact ends in a logged exception.
     */
    public final void updateContact(Contact pendingAuthList) {
        try {
            saveContact(pendingAuthList, deferWrites);
            putPresence(pendingAuthList.getUsername(), pendingAuthList.presence);
            return;
        } catch (Exception pendingAuthS) {
            DebugLog.logErrorWithMessage("IMContactDatabase.saveOrUpdate exception:", pendingAuthS);
            return;
        }
    }

    /**
     * Ids are taken once, when the enumeration is created. Each contact is fetched on demand and
     * is null if it was removed since.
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
     * Cache and key-map entries are removed only if the contact is cached. The buddy list and sync
     * priority are updated after storeLock is released, and the buddy is removed even when the
     * record delete failed.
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
                    } catch (Exception pendingAuthS) {
                        DebugLog.logException(pendingAuthS);
                    }
                }
                if (autoSave) {
                    flush();
                }
            }
        } finally {
            storeLock.unlock();
        }
        if (contact.priority != 0 && contactManager.syncTask != null) {
            contactManager.syncTask.setPriority(contact.priority);
        }
        contactManager.buddyList.removeMemberEverywhere(contact.getUsername());
    }

    /**
     * Records whose field 10 is still 0 first get flag 8 and/or 9 cleared, per the arguments. Then
     * the ids whose flags 8 and 9 are both 0 are collected.
     */
    private IntList listUnflaggedIds(boolean pendingAuthList, boolean chatScreenId) {
        storeLock.lock();
        try {
            byte noDownloadButton;
            IntList optedInW = new IntList(10, 10);
            recordStore.rewind();
            while (recordStore.findNext((byte) 0, (byte) 0, 0L)) {
                if ((noDownloadButton = recordStore.getByteField((byte) 10)) == 0) {
                    if (chatScreenId) {
                        recordStore.setByteField((byte) 8, (byte) 0);
                    }
                    if (pendingAuthList) {
                        recordStore.setByteField((byte) 9, (byte) 0);
                    }
                }
                byte authorizedFlag = recordStore.getByteField((byte) 8);
                byte blockedFlag = recordStore.getByteField((byte) 9);
                if (authorizedFlag == 0 && blockedFlag == 0) {
                    optedInW.insertUnique(recordStore.getIntField((byte) 0));
                }
            }
            return optedInW;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Removes the contact only when it is neither authorized nor blocked and its username is not
     * in the conversation list. A kept, unauthorized contact is passed to updateBuddies. A null
     * contact or username gives false.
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
     * Starts a sync: the store is opened, autoSave is turned off and deferWrites on, so saves
     * until finishSync also write unavailable contacts and skip flushing. The first argument
     * clears field 9 on all records, the second field 8; records saved during the sync get these
     * flags back from the contact.
     */
    public final void setSyncFlags(boolean pendingAuthList, boolean chatScreenId) {
        storeLock.lock();
        try {
            ScreenBase v = (ScreenBase) ComponentRegistry.getCvFromRegistry(contactManager.appId);
            checkOpenDb();
            autoSave = false;
            closeStreams();
            deferWrites = true;
            recordStore.rewind();
            if (chatScreenId) {
                v.busy2 = true;
                contactManager.buddyList.markAllStale();
                recordStore.setAllByteFields((byte) 8, (byte) 0);
            }
            if (pendingAuthList) {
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
     * Records still without either flag after the sync are passed to removeIfUnused. resetCache
     * runs first so contacts are read fresh from the records. autoSave stays off during the loop
     * so removals do not flush one by one; a single flush follows.
     */
    public final void finishSync(boolean pendingAuthList, boolean chatScreenId) {
        storeLock.lock();
        try {
            IntList archivedAccounts = listUnflaggedIds(pendingAuthList, chatScreenId);
            int optedInToArchivedAccounts = archivedAccounts.size;
            resetCache();
            int optedInToArchivedAccountsS = 0;
            while (optedInToArchivedAccountsS < optedInToArchivedAccounts) {
                // An id whose record no longer parses gives null, which removeIfUnused turns into
                // false.
                removeIfUnused(getContactById(archivedAccounts.get(optedInToArchivedAccountsS)));
                optedInToArchivedAccountsS++;
            }
            deferWrites = false;
            autoSave = true;
            flush();
            ScreenBase adapterG = (ScreenBase) ComponentRegistry.getCvFromRegistry(contactManager.appId);
            boolean busy = adapterG.busy;
            if (chatScreenId) {
                adapterG.busy2 = !busy;
                contactManager.buddyList.purgeStale();
            } else {
                adapterG.dirty2 = !busy;
            }
            return;
        } finally {
            storeLock.unlock();
        }
    }

    /**
     * Ends a sync without finishSync's removal pass.
     */
    public final void resetSyncState(boolean pendingAuthList, boolean chatScreenId) {
        storeLock.lock();
        try {
            contactManager.flushPending();
            deferWrites = false;
            autoSave = true;
            flush();
            ScreenBase v = (ScreenBase) ComponentRegistry.getCvFromRegistry(contactManager.appId);
            boolean busy = v.busy;
            if (chatScreenId) {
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
     * Always resets as at the end of an upload: the second flag is true, so the buddy list
     * reloads.
     */
    public final void resetSyncOnEvent(int id, String chatScreenId) {
        resetSyncState(false, true);
    }
}
