/*
 * Handle to a named record store that delegates every operation to RecordStoreController, passing
 * itself so the controller can find the open store. The API follows the MIDP RecordStore shape:
 * open and delete are static and work by name, while reads, writes and enumeration act on the
 * handle. A per-store semaphore is offered through lockStore and unlockStore for callers that need
 * to group operations; none of the shown methods take it themselves. Count, free space and
 * enumeration narrow any other RecordStoreException to RecordStoreNotOpenException.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordComparator;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordFilter;
import javax.microedition.rms.RecordStoreException;
import javax.microedition.rms.RecordStoreFullException;
import javax.microedition.rms.RecordStoreNotFoundException;
import javax.microedition.rms.RecordStoreNotOpenException;

public final class PersistentStore {
    public String name;
    /**
     * Built in the constructor from the store name, so it is non-null for every constructed
     * handle.
     */
    private Semaphore lock = null;

    public PersistentStore(String name) {
        this.name = name;
        this.lock = new Semaphore(new StringBuffer("RecordStore(").append(this.name).append(").m_lock").toString());
    }

    public final void lockStore() {
        this.lock.lock();
    }

    public final void unlockStore() {
        this.lock.unlock();
    }

    public static final void delete(String name) throws RecordStoreException, RecordStoreNotFoundException {
        RecordStoreController.deleteStore(name);
    }

    public static final PersistentStore open(String name, boolean create) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
        return RecordStoreController.openStore(name, create);
    }

    /**
     * autoCreateSize and exclusive are passed straight through; their handling rests entirely with
     * the controller.
     */
    public static final PersistentStore openWithSize(String name, boolean create, int autoCreateSize, boolean exclusive) throws RecordStoreException, RecordStoreFullException, RecordStoreNotFoundException {
        return RecordStoreController.openStoreWithMode(name, create, autoCreateSize, exclusive);
    }

    public final void close() throws RecordStoreNotOpenException, RecordStoreException {
        RecordStoreController.closeStore(this);
    }

    public final int getNumRecords() throws RecordStoreNotOpenException {
        try {
            return RecordStoreController.getRecordCount(this);
        } catch (RecordStoreNotOpenException e) {
            throw e;
        } catch (RecordStoreException ex) {
            throw new RecordStoreNotOpenException(ex.getMessage());
        }
    }

    public final int getSizeAvailable() throws RecordStoreNotOpenException {
        try {
            return RecordStoreController.getFreeSpace(this);
        } catch (RecordStoreNotOpenException e) {
            throw e;
        } catch (RecordStoreException ex) {
            throw new RecordStoreNotOpenException(ex.getMessage());
        }
    }

    public final int addRecord(byte[] data, int off, int len) throws RecordStoreNotOpenException, RecordStoreException, RecordStoreFullException {
        return RecordStoreController.addRecord2(this, data, off, len);
    }

    public final void deleteRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        RecordStoreController.deleteRecord2(this, recordId);
    }

    public final int getRecordSize(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        return RecordStoreController.getRecordSize2(this, recordId);
    }

    public final int readRecord(int recordId, byte[] data, int off) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        return RecordStoreController.readRecord(this, recordId, data, off);
    }

    public final byte[] getRecord(int recordId) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException {
        return RecordStoreController.getRecord2(this, recordId);
    }

    public final void setRecordRange(int recordId, byte[] data, int off, int len) throws RecordStoreNotOpenException, InvalidRecordIDException, RecordStoreException, RecordStoreFullException {
        RecordStoreController.setRecord2(this, recordId, data, off, len);
    }

    public final RecordEnumeration enumerate(RecordFilter filter, RecordComparator comparator, boolean keepUpdated) throws RecordStoreNotOpenException {
        try {
            return RecordStoreController.enumerateRecords2(this, filter, comparator, keepUpdated);
        } catch (RecordStoreNotOpenException e) {
            throw e;
        } catch (RecordStoreException ex) {
            throw new RecordStoreNotOpenException(ex.getMessage());
        }
    }

    /**
     * Static and not tied to a handle: it calls the controller's shutdown instead of closing one
     * particular store.
     */
    public static final void closeAll() {
        RecordStoreController.shutdown();
    }

    /**
     * Goes to the controller for every store at once, not only the one behind a handle.
     */
    public static final void deleteAllStores() {
        RecordStoreController.deleteAllStores();
    }
}
