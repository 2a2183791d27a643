/*
 * Caches values under int keys in most-recently-used order. Keys sit in an IntList and values in a
 * Vector at matching positions, so every change must update both at the same index. get and put
 * move a key to the front, and put drops the last entry once the size exceeds capacity.
 */
package unnamed;

import java.util.Vector;

public final class LruCache
{
  private IntList index;
  private Vector values;
  public int capacity;

  public LruCache(int capacity)
  {
    this.capacity = capacity;
    // The extra slot lets put insert first and trim back to capacity afterwards.
    capacity++;
    this.index = new IntList(capacity, capacity, false);
    this.values = new Vector(capacity);
  }

  public final Object get(int key)
  {
    int i = this.index.size;
    Object value = null;
    for (int j = 0; j < i; j++)
      if (this.index.get(j) == key)
      {
        value = this.values.elementAt(j);
        if (j != 0)
        {
          // move the hit to the front
          this.index.removeAt(j);
          this.values.removeElementAt(j);
          this.index.insertAt(key, 0);
          this.values.insertElementAt(value, 0);
        }
      }
    return value;
  }

  public final void put(int key, Object value)
  {
    int j;
    if (((j = this.index.size) > 0) && (key == this.index.get(0)))
      this.values.setElementAt(value, 0);
    else
    {
      // The scan starts at 1 because index 0 was checked above; an existing key is removed so that
      // it is not stored twice.
      for (int i = 1; i < j; i++)
        if (this.index.get(i) == key)
        {
          this.index.removeAt(i);
          this.values.removeElementAt(i);
          break;
        }
      this.index.insertAt(key, 0);
      this.values.insertElementAt(value, 0);
      // Example: capacity 2 holding keys [5, 3]; put(7) gives [7, 5, 3], size 3 > 2, so key 3 and
      // its value are dropped.
      if ((j = this.index.size) > this.capacity)
      {
        j--;
        this.index.removeAt(j);
        this.values.removeElementAt(j);
      }
    }
  }

  public final void grow(int growSize)
  {
    if (growSize > 0)
    {
      // Reserves room for growSize more entries without adding any to the cache.
      for (int i = 0; i < growSize; i++)
        this.index.append2(0);
      for (int i = 0; i < growSize; i++)
        this.index.removeAt(this.index.size - 1);
      this.values.ensureCapacity(this.values.size() + growSize);
      this.capacity += growSize;
    }
    else
    {
      throw new IllegalArgumentException("growSize must be > 0");
    }
  }

  public final void clear()
  {
    this.index.clear();
    this.values.removeAllElements();
  }

  public final int size()
  {
    return this.index.size;
  }

  public final boolean containsValue(Object value)
  {
    return this.values.contains(value);
  }

  public final boolean containsKey(int key)
  {
    return this.index.contains(key);
  }

  /**
   * Only the first match is removed; an absent key leaves the cache unchanged.
   */
  public final void remove(int key)
  {
    int i = this.index.size;
    for (int j = 0; j < i; j++)
      if (this.index.get(j) == key)
      {
        this.index.removeAt(j);
        this.values.removeElementAt(j);
        break;
      }
  }
}
