package unnamed;

import java.io.IOException;

import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreNotFoundException;

/**
 * Wraps one ByteDatabase named by the constructor argument. Every access to the store goes through
 * the lock, and groups read from it can be cached by the id held in integer field 0.
 */
public final class GroupRecordStore {
    /** db name */
    private String name = null;

    /** whether groups read from the database are kept in the cache */
    private boolean                     useCache  = false;
    private ByteDatabase                      store       = null;
    private CacheTable                  cache       = null;
    private Semaphore                   lock        = null;

    /**
     * Construct a new file-based IMGroup database. The real database "store" will not be created until "open()"
     * is called on this object.
     * 
     * @param dbName The name of the database to create
     * @param useCache Whether to cache the groups read from the database
     */
    public GroupRecordStore(String dbName, boolean useCache) {
        name = dbName;
        this.useCache = useCache;

        // The cache exists only when useCache is true. Every cache call below checks that flag
        // first, because cache stays null otherwise.
        if (this.useCache)
            cache = new CacheTable(25);                                 // initial capacity

        lock = new Semaphore("IMGroupDatabase(" + name + ").m_storeSem");
    }

    /**
     * Open the database. If it cannot be opened, or has another version, it is deleted/cleaned before a new
     * one is created.
     * 
     * @throws RecordStoreException If fails to open or create the database
     */
    public final void open() throws RecordStoreException {
        // The lock is taken before the null check, so two concurrent opens cannot both create a
        // store.
        lock.lock();
        int nVersion = 1;

        try {
            if (store != null)                                          // don't re-open
                return;

            DebugLog.log(name + " DB opened!");

            // A failure here is logged and treated as a missing store. It is cleaned and created
            // again below, and only that second attempt's exception reaches the caller.
            try {
                store = new ByteDatabase(name, 4, 15, (byte) 0, (byte) 1);
            } catch (Exception e) {
                DebugLog.logErrorWithMessage("failed to open: " + name, e);
                store = null;
            }

            if (store == null) {
                clean();
                store = new ByteDatabase(name, 4, 15, (byte) 0, (byte) 1);
            } else if (store.version != nVersion) {
                clean();
                store = new ByteDatabase(name, 4, 15, (byte) 0, (byte) 1);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Close this database. Free up memory by removing all cached AliasGroup objects.
     */
    public final void close() {
        if (useCache)
            cache.clear();

        lock.lock();

        try {
            if (store != null) {
                store.close(true);
                store = null;
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Write all pending data of this db.
     */
    public final void flush() {
        lock.lock();

        try {
            if (store != null)
                store.saveData();
        } finally {
            lock.unlock();
        }
    }

    /**
     * Close the DB and then delete it.
     */
    public final void clean() {
        DebugLog.log("Cleaning " + name + " DB...");

        if (useCache)
            cache.clear();

        lock.lock();

        try {
            if (store != null) {
                DebugLog.log("IMGroupDatabase.cleanDB calling m_store.close on " + name + " DB");
                store.close(false);
                // Clearing the field lets a later open() create a fresh store instead of returning
                // early.
                store = null;
            }

            // A store that never existed is only logged, so clean() can run on a database that was
            // never created.
            try {
                PersistentStore.delete(name);
            } catch (RecordStoreNotFoundException rsnfe) {
                DebugLog.logErrorWithMessage(name + " DB does not exist. Skipped deleting: ", rsnfe);
            } catch (RecordStoreException rse) {
                DebugLog.logException(rse);
            }
        } finally {
            lock.unlock();
        }
    }

    /**
     * Read the group at the current record of the database.
     * 
     * @return The group, or null if it could not be read.
     */
    private Group readGroup() {
        lock.lock();

        try {
            Group g = null;

            // If the id does not exist in the cache, read a new 'instance' of this AliasGroup from the database.
            // Update the cached item with the newly-read AliasGroup object
            Integer id0 = new Integer(store.getIntField((byte) 0));

            if (useCache)
                g = (Group) cache.get(id0);

            if (g == null) {
                try {
                    g = new Group(store.readRecord());
                } catch (IOException e) {
                    DebugLog.logException(e);
                    return null;
                }

                if (useCache)
                    cache.putValue(id0, g);
            }

            return g;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Retrieves a list of all Aliasgroup ids present in this db/filestore.
     * 
     * @return  IntList of group ids, or null if the db is not open.
     */
    public final IntList getAllIds() {
        IntList ids = null;
        lock.lock();

        try {
            if (store != null) {
                // insertUnique drops repeated ids, so the list can end up shorter than getCount().
                ids = new IntList(store.getCount(), 5);
                store.rewind();

                while (store.findNext((byte) 0, (byte) 0, 0))
                    ids.insertUnique(store.getIntField((byte) 0));
            }
        } finally {
            lock.unlock();
        }

        // Null means the store is not open. An open but empty store gives an empty list instead.
        return ids;
    }

    /**
     * Returns group by id/hashcode.
     * 
     * @param groupHash The hash code of the group
     * @return The group, or null if it is not found
     */
    public final Group getGroup(int groupHash) {
        lock.lock();

        try {
            int id = groupHash;

            if (store.findFirst((byte) 0, (byte) 4, id)) {
                return readGroup();
            }

            return null;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Add an alias group to the database. If a record with the same hash code exists, it is rewritten when the
     * stored group equals the given one.
     * 
     * @param group The group to store; ignored if null, not flagged or without a name
     */
    public final void putGroup(Group group) throws RecordStoreException, Exception {
        // Groups not dirty or with a null or empty name are ignored without any error.
        if ((group == null) || (!group.isDirty) || ((group).name == null) || ((group).name.length() <= 0))
            return;

        lock.lock();

        try {
            if (store == null)
                return;

            byte[] rec = group.toBytes();
            int id = group.hashCode();
            store.rewind();

            // An existing record is overwritten only when the stored group equals the new one.
            // Otherwise it is left as it was.
            if (store.findNext((byte) 0, (byte) 4, id)) {
                try {
                    Group oldGroup = new Group(store.readRecord());

                    if (group.equals(oldGroup)) {
                        store.updateRecord(rec, 0, rec.length);
                    }
                } catch (IOException e) {
                    DebugLog.logErrorWithMessage("IMGroupDatabase.put exception = ", e);
                }
            } else {
                //AliasGroup does not exist in db and can be added
                store.addRecord(rec, 0, rec.length);
            }

            // This runs after an add, a rewrite and an unchanged match alike. It writes the id
            // that readGroup and getAllIds read back.
            store.setIntField((byte) 0, id);
        } finally {
            lock.unlock();
        }
    }

    /**
     * Unlike putGroup, this does not check the dirty flag. A matching record only triggers store.flush(),
     * and any exception from it is logged, not rethrown.
     */
    public final void deleteGroup(Group group) {
        if ((group == null) || (group.name == null) || (group.name.length() <= 0))
            return;

        lock.lock();

        try {
            if (store == null)
                return;

            int id = group.hashCode();
            store.rewind();

            if (store.findNext((byte) 0, (byte) 4, id)) {
                try {
                    store.flush();
                } catch (Exception e) {
                    DebugLog.logErrorWithMessage("IMGroupDatabase.deleteGroup exception = ", e);
                }
            }
        } finally {
            lock.unlock();
        }
    }
}
