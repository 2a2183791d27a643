/*
 * Holds one GtalkImSettings built at class load, which GtalkApp.getSettings returns.
 */
package unnamed;

public final class SettingsHolder
{
    private static final GtalkImSettings settings;

    private SettingsHolder() {
    }

    public static final GtalkImSettings getSettings() {
        return SettingsHolder.settings;
    }

    static {
        settings = new GtalkImSettings();
    }
}
