package unnamed;

/**
 * Day, month and AM/PM names for DateFormatter (English). Short day names and the AM/PM labels
 * come from the preset strings of StringResources.
 */
public final class StringTable {
    private static StringTable instance = null;

    private static final String[] longDays = {
        "Sunday", "Monday", "Tuesday", "Wednesday", "Thursday", "Friday", "Saturday"
    };

    private static final String[] shortMonths = {
        "Jan", "Feb", "Mar", "Apr", "May", "Jun", "Jul", "Aug", "Sep", "Oct", "Nov", "Dec"
    };

    private static final String[] longMonths = {
        "January", "February", "March", "April", "May", "June", "July", "August", "September",
        "October", "November", "December"
    };

    private StringTable() {
    }

    public static final synchronized StringTable getInstance() {
        if (instance == null) {
            instance = new StringTable();
        }
        return instance;
    }

    /**
     * Short day name; dayOfWeek is Calendar.DAY_OF_WEEK (1 = Sunday).
     */
    public final String getStatusLabel(int dayOfWeek) {
        return ByteUtils.dayName(dayOfWeek);
    }

    /**
     * Full day name; dayOfWeek is Calendar.DAY_OF_WEEK (1 = Sunday).
     */
    public final String getStatusHint(int dayOfWeek) {
        return longDays[dayOfWeek - 1];
    }

    /**
     * Short month name; month is Calendar.MONTH (0 = January).
     */
    public final String getPlaceholder(int month) {
        return shortMonths[month];
    }

    public final String getDetail(int month) {
        return longMonths[month];
    }

    /**
     * "AM" for the hours 0 to 11, otherwise "PM".
     */
    public final String getToggleLabel(boolean am) {
        return StringResources.getString(am ? 34 : 35);
    }

    /**
     * "a" or "p".
     */
    public final String getAltToggleLabel(boolean am) {
        return StringResources.getString(am ? 36 : 37);
    }
}
