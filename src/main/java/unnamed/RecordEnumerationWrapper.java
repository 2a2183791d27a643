/*
 * Wraps an RMS record enumeration so its traversal, query and lifecycle calls go through the lock
 * of a PersistentStore handle. Every method takes that lock, makes exactly one call on the wrapped
 * enumeration and releases the lock in a finally block. Return values and RMS exceptions pass
 * through unchanged, and the lock is released even when the call throws. The wrapper keeps no
 * cursor of its own; position and update mode live in the wrapped enumeration.
 */
package unnamed;

import javax.microedition.rms.InvalidRecordIDException;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStoreNotOpenException;

/**
 * RecordEnumeration handed out by RecordStoreController. Every call goes to the wrapped RMS
 * enumeration while holding the store handle's lock, as the controller's own calls do.
 */
public final class RecordEnumerationWrapper implements RecordEnumeration {
    /**
     * The delegate that holds all cursor state; the wrapper only adds locking around it.
     */
    private RecordEnumeration enumeration;
    private PersistentStore handle;

    /**
     * Neither argument is checked. A null handle fails at the first lockStore, and a null
     * enumeration fails inside the try, so the lock is still released.
     */
    public RecordEnumerationWrapper(RecordEnumeration enumeration, PersistentStore handle) {
        this.enumeration = enumeration;
        this.handle = handle;
    }

    public final int numRecords() {
        // lockStore sits before the try, so the finally only unlocks a lock that was actually
        // taken.
        this.handle.lockStore();
        try {
            return this.enumeration.numRecords();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final byte[] nextRecord() throws InvalidRecordIDException, RecordStoreNotOpenException,
            javax.microedition.rms.RecordStoreException {
        this.handle.lockStore();
        try {
            // Past the last record, RMS throws InvalidRecordIDException; the finally releases the
            // lock before it propagates.
            return this.enumeration.nextRecord();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final int nextRecordId() throws InvalidRecordIDException {
        this.handle.lockStore();
        try {
            return this.enumeration.nextRecordId();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final byte[] previousRecord() throws InvalidRecordIDException, RecordStoreNotOpenException,
            javax.microedition.rms.RecordStoreException {
        this.handle.lockStore();
        try {
            return this.enumeration.previousRecord();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final int previousRecordId() throws InvalidRecordIDException {
        this.handle.lockStore();
        try {
            return this.enumeration.previousRecordId();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final boolean hasNextElement() {
        this.handle.lockStore();
        try {
            return this.enumeration.hasNextElement();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final boolean hasPreviousElement() {
        this.handle.lockStore();
        try {
            return this.enumeration.hasPreviousElement();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final void reset() {
        this.handle.lockStore();
        try {
            this.enumeration.reset();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final void rebuild() {
        this.handle.lockStore();
        try {
            this.enumeration.rebuild();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final void keepUpdated(boolean keepUpdated) {
        this.handle.lockStore();
        try {
            this.enumeration.keepUpdated(keepUpdated);
        } finally {
            this.handle.unlockStore();
        }
    }

    public final boolean isKeptUpdated() {
        this.handle.lockStore();
        try {
            return this.enumeration.isKeptUpdated();
        } finally {
            this.handle.unlockStore();
        }
    }

    public final void destroy() {
        this.handle.lockStore();
        try {
            // The reference is kept after destroy, so later calls still lock the handle and then
            // reach the destroyed enumeration.
            this.enumeration.destroy();
        } finally {
            this.handle.unlockStore();
        }
    }
}
