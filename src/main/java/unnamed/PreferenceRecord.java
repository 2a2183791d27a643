/*
 * Wraps a PersistentProperties store, opened under a key and a flags word, and exposes its
 * numbered entries through typed getters and setters. Most boolean getters return false when their
 * entry is absent, and getInt5 defaults to 16. Changes are written only by flush, which commits
 * while the store's dirty flag is set, so callers persist them through save or reset.
 */
package unnamed;

public class PreferenceRecord
{
  public PersistentProperties store;
  private int flags;
  private String key;

  public PreferenceRecord(String key, short recordId)
  {
    this.key = key;
    // The type 5 goes in the upper 16 bits and recordId is OR-ed into the lower bits. A negative
    // short sign-extends, so it also sets all the upper bits.
    int type = 5 << 16;
    this.flags = (type | recordId);
    this.store = new PersistentProperties(this.key, this.flags, true);
  }

  public final void close()
  {
    this.store.purge();
  }

  public final void reset()
  {
    // Pending changes are committed before the store closes, so they are not lost.
    flush();
    this.store.closeStore();
  }

  public final boolean isLoaded()
  {
    // Returns the store's dirty flag, that is, whether uncommitted changes are waiting.
    return this.store.dirty;
  }

  public final void flush()
  {
    if (this.store.dirty)
      this.store.commit();
  }

  public final String getString1()
  {
    return this.store.getString(1);
  }

  public final void setString1(String value)
  {
    // Entry 1 is always stored in lower case; null is stored as given.
    if (value != null)
      value = value.toLowerCase();
    this.store.setString(1, value);
  }

  public final String getString2()
  {
    return this.store.getString(2);
  }

  public final void setString2(String value)
  {
    this.store.setString(2, value);
  }

  public final boolean getFlag3()
  {
    return this.store.hasNonZeroByte(3);
  }

  public final void setFlag3(boolean value)
  {
    this.store.setBoolean(3, value);
  }

  public final boolean getFlag7()
  {
    if (!this.store.containsKey(7))
      return false;
    return this.store.hasNonZeroByte(7);
  }

  public final void setFlag7(boolean value)
  {
    this.store.setBoolean(7, value);
  }

  public final boolean getFlag6()
  {
    if (!this.store.containsKey(6))
      return false;
    return this.store.hasNonZeroByte(6);
  }

  public final void setFlag6(boolean value)
  {
    this.store.setBoolean(6, value);
  }

  public final int getInt5()
  {
    int i = 16;
    if (this.store.containsKey(5))
      i = this.store.getInt(5);
    return i;
  }

  public final void setInt5(int value)
  {
    this.store.setInt(5, value);
  }

  public final void setFlag9(boolean value)
  {
    this.store.setBoolean(9, value);
  }

  public final boolean getFlag8()
  {
    if (!this.store.containsKey(8))
      return false;
    return this.store.hasNonZeroByte(8);
  }

  public final void setFlag8(boolean value)
  {
    this.store.setBoolean(8, value);
  }

  /**
   * Flag 3: whether the password is remembered.
   */
  public final boolean isLocked()
  {
    return getFlag3();
  }

  public final void setSavePassword(boolean value)
  {
    setFlag3(value);
  }

  public final void setLocked(boolean value)
  {
    setFlag6(value);
  }

  public final void setDomain(String value)
  {
    setString2(value);
  }

  public final void setActive(boolean value)
  {
    setFlag7(value);
  }

  public final void setChanged(boolean value)
  {
    setFlag9(value);
  }

  public final void save()
  {
    flush();
  }
}
