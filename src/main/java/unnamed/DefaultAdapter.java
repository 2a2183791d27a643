package unnamed;

/**
 * DeviceInfo with neutral answers: null strings, false flags, 0 for counts and offsets, and -1 for
 * the unknown id and the status code.
 */
public class DefaultAdapter implements DeviceInfo {
    /**
     * Static, so shared by all instances.
     */
    public static String defaultName = null;
    public static String defaultValue = null;

    public String getPassword() {
        return null;
    }

    /**
     * Returns 2 when ScreenManager2.getClickCount() is 0, otherwise 1.
     */
    public final int getSortOrder() {
        int dimensionX;
        dimensionX = 0;
        int accountWithIds = 0;
        int imWithIdS = 1;
        if (ScreenManager2.getClickCount() == 0) {
            accountWithIds = 1;
        }
        imWithIdS += accountWithIds;
        return imWithIdS;
    }

    public int getDefaultCount(boolean pendingAuthList) {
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

    public final int getUnknownId() {
        return -1;
    }

    public final boolean isEmpty() {
        return false;
    }

    public int getIndexFor(int pendingAuthList) {
        return 0;
    }

    public int getCountFor(int pendingAuthList) {
        return 0;
    }

    public final int getStatusForCode(int pendingAuthList) {
        return -1;
    }

    public int getOffsetFor(int pendingAuthList) {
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
}
