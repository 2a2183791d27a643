package unnamed;

/**
 * The app's stored settings, kept in the main properties store. resetSettings clears them.
 */
public final class Settings {
    private FlagStore store;

    public Settings(FlagStore store) {
        this.store = store;
    }

    /**
     * Clears the stored name, title, label and enabled flag; the debug level is kept.
     */
    public final void resetSettings() {
        this.store.reset();
    }
}
