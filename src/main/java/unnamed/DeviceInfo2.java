/*
 * Answers the adapter's user, status and flag queries from system properties, reading each first
 * under an upper-case key and then under a "device." key, with fixed defaults where both are
 * absent. The MSISDN and IMEI reads keep their result in inherited fields, so repeated calls reuse
 * the first value unless forced. The remaining methods return constants or hand their argument
 * back unchanged.
 */
package unnamed;

import java.util.Random;

public class DeviceInfo2 extends DefaultAdapter {

    public final String getUserName() {
        return this.readMsisdn(false);
    }

    // Gets the MSISDN from the system properties
    public String readMsisdn(boolean force) {
        // The cached value is reread when it is null or when force is set; if neither property
        // exists it stays null, so the next call looks again.
        if (defaultName == null || force) {
            defaultName = System.getProperty("MSISDN");
            if (defaultName == null) {
                defaultName = System.getProperty("device.msisdn");
            }
        }
        return defaultName;
    }

    public final String getPassword() {
        return this.readImei(false);
    }

    public final String readImei(boolean force) {
        if (defaultValue == null || force) {
            defaultValue = System.getProperty("IMEI");
            if (defaultValue == null) {
                defaultValue = System.getProperty("device.imei");
            }
        }
        // A missing, empty or zero-prefixed IMEI is replaced by a random-suffixed value; because
        // that value is stored back into defaultValue, later unforced calls return the same one
        // until a forced read.
        if (StringUtil.isEmpty(defaultValue) || defaultValue.startsWith("00000000")) {
            // if IMEI is not available, we use a random number instead
            Random rand = new Random();
            defaultValue = new StringBuffer("MflRand-999").append(rand.nextInt(2000000000))
                    .toString();
        }
        return defaultValue;
    }

    public final String getAddress() {
        return this.getPlatform();
    }

    // Get the platform via system properties
    public String getPlatform() {
        String platform = System.getProperty("MODEL");
        if (platform == null) {
            platform = System.getProperty("device.model");
        }

        if (platform != null) {
            return platform;
        } else {
            return null;
        }
    }

    public final String getStatusMessage() {
        String locale = System.getProperty("microedition.locale");
        if (locale != null) {
            return locale;
        }
        return "en-US";
    }

    public final String getNickname() {
        String version = System.getProperty("VERSION");
        if (version == null) {
            version = System.getProperty("device.version");
        }
        if (version == null) {
            version = "1.0";
        }
        return version;
    }

    public final String getPhotoUrl() {
        String vendor = "Samsung";

        return vendor;
    }

    public final boolean isOnline() {
        return false;
    }

    public final boolean isFavorite() {
        String silentMode = System.getProperty("mode.silent");
        if (silentMode != null) {
            // Only a value of "on", in any letter case, counts as set; any other value or an unset
            // property gives false.
            return silentMode.equalsIgnoreCase("on");
        }
        return false;
    }

    public final boolean isPending() {
        return false;
    }

    public final boolean isBlocked() {
        return false;
    }

    public final boolean isHidden() {
        String offline = System.getProperty("mode.offline");
        if (offline != null) {
            return offline.equalsIgnoreCase("on");
        }
        return false;
    }

    public final int getIndexFor(int e) {
        int rc = -1;

        // Codes -8 to -1 and the values 0 and 10 map to fixed indices, for example -2 gives 0 and
        // -1 gives 1; a value above 31, such as 32, gives 21, and anything else, including 1 to 31
        // other than 10 or below -8, leaves -1.
        switch (e) {
            case (-8):
                rc = 8;
                break;
            case (-7):
                rc = 6;
                break;
            case (-6):
                rc = 5;
                break;
            case (-5):
                rc = 4;
                break;
            case (-4):
                rc = 3;
                break;
            case (-3):
                rc = 2;
                break;
            case (-2):
                rc = 0;
                break;
            case (-1):
                rc = 1;
                break;
            case (0):
            case (10):
                rc = 14;
                break;
            default: {
                if (e > 0x1f) {
                    rc = 21;
                }
            }
        }
        return rc;
    }

    /**
     * Returns its argument unchanged, as getCountFor does.
     */
    public final int getOffsetFor(int n1) {
        return n1;
    }

    public final int getCountFor(int n1) {
        return n1;
    }

}
