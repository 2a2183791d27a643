package unnamed;

/**
 * Preference record with named boolean flags stored under keys above the ones PreferenceRecord
 * uses (1 to 9). Subclasses put their own flags above LEVEL_LIMIT.
 */
public class FlagItem extends PreferenceRecord
{
  /** Show offline contacts; read by both isChecked and isHighlighted. */
  private static final int KEY_CHECKED = 10;
  private static final int KEY_ENABLED = 11;

  /** Highest key used here. */
  public static final int LEVEL_LIMIT = 11;

  public FlagItem(String key, short recordId)
  {
    super(key, recordId);
  }

  public final boolean getFlag(int key)
  {
    return this.store.hasNonZeroByte(key);
  }

  public final void setFlag(int key, boolean value)
  {
    this.store.setBoolean(key, value);
  }

  public final boolean isChecked()
  {
    return getFlag(KEY_CHECKED);
  }

  public final void setChecked(boolean value)
  {
    setFlag(KEY_CHECKED, value);
  }

  public final boolean isHighlighted()
  {
    return getFlag(KEY_CHECKED);
  }

  public final boolean isEnabled()
  {
    return getFlag(KEY_ENABLED);
  }

  public final void setEnabled(boolean value)
  {
    setFlag(KEY_ENABLED, value);
  }

  /**
   * True while there are changes not yet committed.
   */
  public final boolean isActive()
  {
    return isLoaded();
  }

  public final void update()
  {
    flush();
  }

  public final void commit()
  {
    flush();
  }
}
