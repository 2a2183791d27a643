package unnamed;

/**
 * A simple expanding array of <code>int</code> values.
 * <P>
 * Values are stored in an internal <code>int</code> array, which is expanded as required to prevent
 * array overflow.
 * <P>
 * Optionally, values can be stored as sorted values so that search functions don't have to search
 * the whole internal array (binary search is used instead, which is much faster).
 */
public final class IntList {
    /** The element data. Grown to fit as it is appended. */
    private int[] elements;

    /** The actual number of elements in the list. */
    public int size;

    /**
     * The number of elements by which the list will grow when its capacity is exhausted by add
     * operations.
     */
    private final int growSize;

    /** If true, treat the values as sorted and search for them as such. */
    private final boolean sorted;

    /**
     * If sorted and true, {@link #insertUnique(int)} does not insert a value that is already
     * present. Default=true.
     */
    private boolean allowDuplicates = true;

    /**
     * Construct a new list with the specified initial capacity, grow size and search behavior.
     * 
     * @param capacity the initial capacity of the list
     * @param sz the grow size - when the list is full and an append or insert operation is invoked,
     *        this number of elements will be added to the size of the internal array.
     * @param sorted if true, {@link #insertUnique(int)} chooses insert points which preserve the
     *        numerical ordering of values in the internal array and searches use a binary search.
     *        If false, the list is a simple array searched linearly.
     */
    public IntList(int capacity, int sz, boolean sorted) {
        // The grow size must be at least 1: grow() adds exactly this many slots, so with 0 a full
        // array stays full and the next write throws ArrayIndexOutOfBoundsException.
        growSize = sz;
        elements = new int[capacity];
        this.sorted = sorted;
    }

    /**
     * As for {@link #IntList(int, int, boolean)} with sorted search behavior.
     */
    public IntList(int capacity, int sz) {
        this(capacity, sz, true);
    }

    /**
     * Append an integer to the list's data.
     * <P>
     * This should only be used when inserting values in their natural list order.
     * <P>
     * 
     * @param val the value to append to the list.
     */
    public final void append2(int val) {
        // This never sorts, so in a sorted list the caller must append values no smaller than the
        // last one, or later binary searches can miss values. One grow is enough because each call
        // adds one element.
        if (size == elements.length) grow();
        elements[size] = val;
        size++;
    }

    /**
     * Insert a value. In a sorted list the value is placed at its ordered position and is not
     * inserted if already present; otherwise it is appended.
     * 
     * @param val the value to insert.
     * @return the index at which the value was inserted, or -1 if it was not inserted.
     */
    public final int insertUnique(int val) {
        int idx;
        if (sorted) {
            // find the insert point
            idx = search(val);
            // we may return if this is an existing value and sorted and duplicates
            // are not allowed
            if (allowDuplicates) {
                // idx is -1 when the list is empty or val is below all values
                if (idx > -1) {
                    // the value at the insert point equals the new value
                    if (elements[idx] == val) {
                        // equivalent
                        return -1;
                    }
                }
            }
            // search() returns the index of the largest value below val, or -1, so the next slot
            // keeps the order. Example: {2,5,9} and val 6 gives search 1, so it is inserted at 2,
            // giving {2,5,6,9}. val 1 gives -1, so it is inserted at 0.
            idx++;
        } else {
            // Unsorted lists neither search nor reject duplicates; the value always goes at the
            // end.
            idx = size;
        }

        // insertAt() always returns true, so the -1 return in this method comes only from the
        // equal-value check above.
        if (!insertAt(val, idx)) {
            // not inserted
            return -1;
        }

        return idx;

    }

    /**
     * Unconditionally insert the integer <code>val</code> into the array at index
     * <code>idx</code>. This shifts all subsequent elements, increments the internal array size,
     * and overwrites the value at <code>idx</code>.
     * 
     * @param idx the index at which to insert the value <code>val</code>. 0 &lt;=
     *        <code>idx</code> &lt;= <code>size</code>.
     * @return true if the insert was successful.
     */
    public final boolean insertAt(int val, int idx) {
        // resize the list if necessary
        if (size == elements.length) {
            // This must run before the shift so that slot size exists for the last moved element.
            grow();
        }
        // shift all elements after the insert point up and insert.
        if (idx < size) {
            // System.arraycopy handles overlapping ranges, so shifting in place is correct.
            // Example: idx 1 and size 3 move elements 1..2 into 2..3.
            System.arraycopy(elements, idx, elements, idx + 1, size - idx);
        }
        // insert value at idx, then increment size
        elements[idx] = val;
        size++;
        return true;
    }

    /**
     * Tests whether a value is held in the list.
     * 
     * @param val the integer value to search for.
     * @return true if <code>val</code> is found in the internal array.
     */
    public final boolean contains(int val) {
        int idx;
        // In a sorted list search() may return a neighbouring index rather than a match, so the
        // equality test is required in both modes.
        if ((idx = search(val)) > -1) {
            if (elements[idx] == val) return true;
        }
        return false;
    }

    /**
     * Removes the value at index <code>idx</code>.
     * 
     * @return true if the integer was successfully removed from the internal array.
     */
    public final boolean removeAt(int idx) {
        boolean removed = false;
        if (idx >= 0 && idx < size) {
            // shift all elements after the removal point down.
            if (idx < size) {
                // Removing the last element copies 0 values. The vacated slot past size keeps its
                // old int and is simply ignored.
                System.arraycopy(elements, idx + 1, elements, idx, size - idx - 1);
            }
            size--;
            removed = true;

        }

        return removed;
    }

    /**
     * Empty the list - equivalent to <code>{@link #size} = 0</code>.
     */
    public final void clear() {
        // Capacity and the old values stay in the array; later adds overwrite them.
        size = 0;
    }

    /**
     * Overwrites the value at <code>index</code> and returns the overwritten value.
     * 
     * @param val -- the value to write to the array element at <code>index</code>
     * @param index -- the array index to write to
     * @return the value previously stored in the element at <code>index</code>
     */
    public final int replaceAt(int val, int index) {
        if (index < 0 || index >= size) {
            throw new ArrayIndexOutOfBoundsException();
        }
        int ret = elements[index];
        elements[index] = val;
        return ret;
    }

    /**
     * Returns the value at index <code>idx</code>.
     * 
     * @return the integer at array index <code>idx</code>
     * @throws ArrayIndexOutOfBoundsException if <code>idx</code> is out of bounds.
     */
    public final int get(int idx) {
        // Only the upper bound is checked here; a negative idx fails in the array access itself,
        // without this message.
        if (idx < size) return elements[idx];
        throw new ArrayIndexOutOfBoundsException(new StringBuffer("Can't read element at index ")
                .append(idx).append(". size=").append(size).toString());
    }

    /**
     * Grow array capacity by the grow increment.
     */
    private void grow() {
        // Growth is linear, not doubling: every grow copies all elements. With growSize 10, a copy
        // happens every 10 appends once the array is full.
        int[] temp = new int[elements.length + growSize];
        System.arraycopy(elements, 0, temp, 0, elements.length);
        elements = temp;
    }

    /**
     * Search for <code>val</code> in the internal array. The search behavior depends upon the value
     * of the <code>sorted</code> parameter of the constructor. Available behaviors are:
     * <OL>
     * <LI><I>Sorted</I> - use a binary search algorithm to quickly find the target value <code>val</code>
     * within the sorted array.
     * <LI><I>Unsorted</I> - uses a simple, linear search through the entire contents of the array.
     * </OL>
     * If the search behavior is sorted (1) then the method returns the array index at which the
     * target value was found, or if the value was not found the index of the element in the array
     * immediately before the location where the value <I>would</I> have been found (in other words
     * -- a good place to insert a new value if you don't care about duplicates).
     * <P>
     * If the search behavior is unsorted (2) then the method returns the index at which the target
     * value was found, or -1 if the value was not found.
     * <P>
     * If the collection is empty, this method will return -1 in both cases.
     * <P>
     * 
     * @param val the value to search for in the array.
     * @return the array index at which the value was found, or either -1 or the location at which
     *         the value would be found, depending upon the behavior of the search function and the
     *         state of the list (see above).
     */
    private int search(int val) {

        if (sorted) {
            // empty collection
            if (size == 0) return -1;
            // check the last value first
            // store idx of last value, reuse later
            int mx = size - 1;
            // The last and first values are tested before bisecting, so values outside the stored
            // range return at once: the last index if above, -1 if below.
            int mn = 0;
            if (elements[mx] == val) return mx; // last item
            if (elements[mx] < val) {
                // value does not exist, but in order we would insert it at the
                // end
                return mx;
            }

            if (elements[mn] == val) return mn;
            if (elements[mn] > val) {
                return -1;
            }

            // Invariant: elements[mn] < val < elements[mx]. The loop stops when they are adjacent,
            // and mn is the slot before the insert point. Example: {1,4,7,10} with val 8 gives p=1
            // so mn=1, then p=2 so mn=2. It returns 2.
            while ((mx - mn) > 1) {
                // The unsigned shift keeps the midpoint correct even if mx + mn overflows int.
                int p = (mx + mn) >>> 1;
                if (elements[p] == val) return p;
                if (elements[p] > val)
                    mx = p;
                else
                    mn = p;
            }
            return mn;

        } else {
            // Returns the first match when values repeat.
            for (int i = 0; i < size; i++) {
                if (elements[i] == val) return i;
            }

            return -1;
        }
    }
}
