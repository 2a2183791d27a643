/*
 * Supplies a DeviceInfo whose answers are fixed defaults. Several queries forward to an
 * overridable base query at run time, so a subclass that overrides one base query also changes
 * every query that forwards to it. The final methods keep their answers in every subclass.
 */
package unnamed;

/**
 * DeviceInfo with neutral answers: null strings, false flags, 0 for counts and offsets, and -1 for
 * the extra code and the status code. The locale, model, number and key queries answer from the
 * matching base query.
 */
public class DefaultAdapter implements DeviceInfo {
    public static String defaultName = null;
    public static String defaultValue = null;

    public String getPassword() {
        return null;
    }

    /**
     * Returns 2 when FocusManager.getClickCount() is 0, otherwise 1.
     */
    public final int getSortOrder() {
        // Example: with no clicks so far the result is 1 + 1 = 2; with one click it stays 1.
        int extra = 0;
        int order = 1;
        if (FocusManager.getClickCount() == 0) {
            extra = 1;
        }
        order += extra;
        return order;
    }

    public int getDefaultCount(boolean flag) {
        return 0;
    }

    public String getNickname() {
        return null;
    }

    public boolean isHidden() {
        return false;
    }

    public String getStatusMessage() {
        return null;
    }

    public String getUserName() {
        return null;
    }

    public final int getExtraCode() {
        return -1;
    }

    public final boolean isEmpty() {
        return false;
    }

    public int getIndexFor(int id) {
        return 0;
    }

    public int getCountFor(int id) {
        return 0;
    }

    public final int getStatusForCode(int code) {
        return -1;
    }

    public int getOffsetFor(int id) {
        return 0;
    }

    public boolean isOnline() {
        return false;
    }

    public String getPhotoUrl() {
        return null;
    }

    public String getPlatform() {
        return null;
    }

    public String getAddress() {
        return null;
    }

    public boolean isBlocked() {
        return false;
    }

    public boolean isPending() {
        return false;
    }

    public boolean isFavorite() {
        return false;
    }

    /**
     * getLanguage, getLocale, getLanguageId and getCountryCode all return getStatusMessage, so
     * overriding that one method changes all four.
     */
    public String getLanguage() {
        return getStatusMessage();
    }

    public String getLocale() {
        return getStatusMessage();
    }

    public String getLanguageId() {
        return getStatusMessage();
    }

    public String getCountryCode() {
        return getStatusMessage();
    }

    /**
     * getModel, getFirmware, getNumber and getAltNumber take their values from getPlatform,
     * getNickname, getUserName and getPassword, in that order.
     */
    public String getModel() {
        return getPlatform();
    }

    public String getFirmware() {
        return getNickname();
    }

    public String getNumber() {
        return getUserName();
    }

    public String getAltNumber() {
        return getPassword();
    }

    /**
     * The three key mappings pass the key code on to getIndexFor, getOffsetFor and getCountFor, so
     * they return 0 until those are overridden.
     */
    public int getAction(int keyCode) {
        return getIndexFor(keyCode);
    }

    public int toLower(int keyCode) {
        return getOffsetFor(keyCode);
    }

    public int toAlternate(int keyCode) {
        return getCountFor(keyCode);
    }

    public int getTextColor(boolean light) {
        return getDefaultCount(light);
    }

    /**
     * This answer cannot change in a subclass, since getExtraCode is final and returns -1.
     */
    public int getExtraInfo() {
        return getExtraCode();
    }

    public String getSku() {
        return null;
    }

    /**
     * Rows of the emoticon menu (40 pixels each).
     */
    public int getLineHeight() {
        return 1;
    }

    /**
     * Columns and mode of the emoticon grid; GridView's own defaults.
     */
    public int getColumns() {
        return 1;
    }

    public int getRows() {
        return -1;
    }

    public boolean hasMore() {
        return false;
    }

    public int nextChar(int index) {
        return 0;
    }

    public boolean hasValidTime() {
        return false;
    }

    public boolean isBusy() {
        return false;
    }

    public boolean isNativeInputDisabled() {
        return false;
    }
}
