/*
 * Keeps a few settings in a PersistentProperties store under fixed integer keys 1 to 5: a debug
 * level, an enabled flag and three strings. Every setter except setIndex writes the value and
 * commits at once, and commit writes only when the store reports itself dirty. update commits and
 * then closes the store, so it belongs at the end of the object's use.
 */
package unnamed;

public final class FlagStore
{
    public PersistentProperties store;

    private static final int INDEX_DEBUG_LEVEL = 1;
    private static final int INDEX_ENABLED = 2;
    private static final int INDEX_NAME = 3;
    private static final int INDEX_TITLE = 4;
    private static final int INDEX_LABEL = 5;

    public FlagStore(final String storeName, final short maxStoreSize)
    {
        this.store = new PersistentProperties(storeName, maxStoreSize, true);
    }
    
    public final void update()
    {
        this.commit();
        this.store.closeStore();
    }

    public final void commit()
    {
        if (this.store.dirty)
        {
            this.store.commit();
        }
    }

    public final int getIndex()
    {
        // When the key was never stored, the level defaults to DebugLog.LOG_OFF.
        int index = DebugLog.LOG_OFF;
        if (this.store.containsKey(INDEX_DEBUG_LEVEL))
        {
            index = this.store.getInt(INDEX_DEBUG_LEVEL);
        }
        return index;
    }

    public final void setIndex(final int level)
    {
        // Unlike the other setters this one does not commit; the value is written out by the next
        // commit or update.
        this.store.setInt(INDEX_DEBUG_LEVEL, level);
    }

    public final boolean isEnabled()
    {
        // Read through hasNonZeroByte, while setEnabled writes the same key through setBoolean.
        final boolean debugEnabled = this.store.hasNonZeroByte(INDEX_ENABLED);
        return debugEnabled;
    }

    public final void setEnabled(final boolean state)
    {
        this.setFlag(INDEX_ENABLED, state);
    }

    public final void setFlag(final int index, final boolean state)
    {
        this.store.setBoolean(index, state);
        this.commit();
    }

    public final String getName()
    {
        return this.store.getString(INDEX_NAME);
    }

    public final void setName(final String instanceName) {
        this.setValue(INDEX_NAME, instanceName);
    }

    public final String getTitle()
    {
        return this.store.getString(INDEX_TITLE);
    }

    public final void setTitle(final String instanceTitle)
    {
        this.setValue(INDEX_TITLE, instanceTitle);
    }

    public final String getLabel()
    {
        return this.store.getString(INDEX_LABEL);
    }

    public final void setLabel(final String instanceLabel)
    {
        this.setValue(INDEX_LABEL, instanceLabel);
    }

    public final void setValue(final int index, final String value)
    {
        this.store.setString(index, value);
        this.commit();
    }

    public final void reset()
    {
        // Each setter commits on its own, so a reset can commit up to four times; the strings are
        // cleared by storing null, and the debug level is left as it is.
        this.setLabel(null);
        this.setTitle(null);
        this.setName(null);
        this.setEnabled(false);
    }
}
