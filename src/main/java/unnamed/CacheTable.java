package unnamed;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * Hashtable-based object cache whose values can be held through weak references.
 */
public final class CacheTable extends Hashtable {
    /** The number of puts after which cleared references are purged. */
    private int threshold;

    /** Number of puts since the last purge. */
    private int accessCount = 0;

    /**
     * If true, values are stored directly; otherwise each value is wrapped in a
     * <code>WeakReference</code> and accessCount is used to purge cleared entries.
     */
    private boolean strongValues = false;

    /** The instance lock */
    private Semaphore lock = null;

    /** Fall-back store consulted when a key is not in the table. */
    private LruCache fallbackStore = null;

    /** Initial capacity */
    private int initialCapacity = 0;

    /**
     * Construct an ObjectCache with a specific size.
     * 
     * @param size
     * @param strongValues
     */
    public CacheTable(int size, boolean strongValues) {
        // The same size is stored as initialCapacity so setStrongValues() can recompute the
        // threshold later.
        super(size);
        this.initialCapacity = size;
        this.strongValues = strongValues;
        lock = new Semaphore("ObjectCache.m_lock");

        if (!strongValues) {
            int x = (size * 3) / 4;

            // The threshold is three quarters of size minus one, with a minimum of 10. Size 20
            // gives 15 - 1 = 14; size 8 gives 6, so 10.
            threshold = x > 10 ? x - 1 : 10;
        } else {
            // A threshold of 0 makes tick() do nothing, so no periodic purge runs.
            threshold = 0;
        }

    }

    /**
     * Construct an Object Cache with a specific size.
     * 
     * @param size
     */
    public CacheTable(int size) {
        this(size, false);
    }

    /**
     * Construct an Object Cache with default size.
     */
    public CacheTable() {
        this(20);
    }

    /**
     * Switches between directly held values (true) and weakly referenced values (false).
     * 
     * @param set
     */
    public final void setStrongValues(boolean set) {
        this.strongValues = set;
        if (!strongValues) {
            int x = (initialCapacity * 3) / 4;

            threshold = x > 10 ? x - 1 : 10;
        } else {
            threshold = 0;
            fallbackStore = null;
        }
    }

    /**
     * Add a rehash to the functionality of <code>Hashtable</code>
     * 
     * @see java.util.Hashtable#rehash
     */
    public final void rehash() {
        purgeCleared();
        super.rehash();
    }

    /**
     * Walk the <code>Hashtable</code> contents, removing entries for which the WeakReference now
     * yields a null value.
     */
    private void purgeCleared() {
        lock.lock();
        try {
            Enumeration e = keys();
            while (e.hasMoreElements()) {
                Object o = e.nextElement();
                // get() removes the key if its reference has been cleared
                Object ref = get(o);
            }

            // Resetting the counter means the next purge comes only after another threshold of
            // ticks.
            accessCount = 0;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Gets the value associated with a specific key.
     * 
     * @param key
     */
    public final Object get(Object key) {
        Object obj = null;
        lock.lock();
        try {
            // access underlying hashtable
            obj = super.get(key);

            // Values held directly are returned as they are; the fallback store is consulted only
            // when the key is absent.
            if (obj instanceof WeakReference) {
                // Extract object from weak reference
                WeakReference wr = (WeakReference) obj;
                if (wr == null) {
                    obj = null;
                } else {
                    obj = wr.get();
                    // A cleared reference counts as a miss, and the dead entry is dropped so it is
                    // not seen again.
                    if (obj == null) {
                        // reference has been cleared, remove key
                        remove(key);
                    }
                }
            } else {
                // not found in the table: check fallback store.
                if (obj == null && fallbackStore != null) {
                    // The fallback store is keyed by key.hashCode(), so different keys with equal
                    // hash codes share one fallback entry.
                    obj = fallbackStore.get(key.hashCode());
                }
            }
            return obj;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Associate a value with a key.
     * 
     * @param key
     * @param value
     * @return the stored value when held directly, otherwise the previously referenced value
     */
    public final Object putValue(Object key, Object value) {
        lock.lock();
        try {
            Object obj = null;

            if (strongValues) {
                super.put(key, value);
                obj = value;
            } else {
                // lookup + put
                WeakReference wr = (WeakReference) super.put(key, new WeakReference(value));
                // Only puts in this branch advance the purge counter.
                tick();

                if (wr != null) {
                    obj = wr.get();
                }
            }
            return obj;

        } finally {
            lock.unlock();
        }
    }

    /**
     * Record an access and force the cache to purge entries if required.
     */
    public final void tick() {
        if (threshold > 0) {
            lock.lock();
            try {
                // Support clearing of weak references.
                accessCount++;

                if (accessCount >= threshold) {
                    purgeCleared();
                }
            } finally {
                lock.unlock();
            }
        }
    }

    /**
     * Removes a single entry from the cache and associated fallback store.
     * 
     * @param key
     * @returns the value removed from the table
     */
    public final Object remove(Object key) {
        // get() also calls this for cleared references, so such a removal also drops the fallback
        // entry.
        Object obj = super.remove(key);
        if (fallbackStore != null) {
            fallbackStore.remove(key.hashCode());
        }
        return obj;
    }

    /**
     * Removes all entries from the cache and associated fallback store.
     */
    public final void clear() {
        super.clear();
        if (fallbackStore != null) {
            fallbackStore.clear();
        }
    }

    /**
     * Tests if the specified object is in the cache or fallback cache.
     */
    public final boolean contains(Object value) {
        boolean res = super.contains(value);
        if (!res && !strongValues) {
            synchronized (this) {
                for (Enumeration e = super.elements(); !res && e.hasMoreElements();) {
                    Object o = e.nextElement();
                    res = o instanceof WeakReference && value.equals(((WeakReference) o).get());
                }
            }
        }
        if (!res && fallbackStore != null) {
            res = fallbackStore.containsValue(value);
        }
        return res;
    }

    /**
     * Tests if the specified key is defined in the cache or fallback cache.
     */
    public final boolean containsKey(Object obj) {
        boolean res = super.containsKey(obj);
        if (!res && fallbackStore != null) {
            res = fallbackStore.containsKey(obj.hashCode());
        }
        return res;
    }

    /**
     * Reports whether the cache is empty
     */
    public final boolean isEmpty() {
        boolean empty = false;
        // When a fallback store exists, isEmpty() and size() report only that store, not this
        // table.
        if (fallbackStore != null) {
            empty = fallbackStore.size() < 1;
        } else {
            empty = super.isEmpty();
        }
        return empty;
    }

    /**
     * Reports the number of objects in the fall-back store if present, otherwise in the cache.
     */
    public final int size() {
        int size = 0;

        if (fallbackStore != null) {
            size = fallbackStore.size();
        } else {
            size = super.size();
        }
        return size;
    }

    /**
     * Not supported by this cache.
     * 
     * @throws RuntimeException always.
     */
    public final Enumeration elements() {
        // This always throws; values are read through keys() and get().
        throw new RuntimeException("This method is not allowed");
    }
}
