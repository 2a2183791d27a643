package unnamed;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * Formats dates according to a strftime-like format string.
 * 
 * Characters outside of % parameters are copied to the output.
 */
public final class DateFormatter {
	
	private DateFormatter() {}
    
    /**
     * Formats a Calendar, using the specified format.
     * If the format is null, return null. If the format is an empty String, return an empty String.
     * @param formatString -- string used to format the date
     * @param date -- the date you want to produce a representation of
     * @param locale -- the StringTable used for names of days, months and am/pm
     * @return a string representing the date
     * @throws IllegalArgumentException if the format string ends with a % or holds an unknown parameter
     */
    public static final String format (final String formatString, final Calendar date, final StringTable locale) throws IllegalArgumentException {
        // null gives null and "" gives "". Neither case throws.
        if (formatString == null) {
            // No format, no result.
            return null;
        } else if (formatString.length() == 0) {
            // Return back the same format string if its a zero length string.
            return "";
        }
        final StringBuffer buffer = new StringBuffer();
        final char[] format = formatString.toCharArray();
        int lastFlagIndex = 0;
        // end is the last index. A % there has no field letter after it.
        final int end = formatString.length() - 1;
        int flagIndex = 0;
        while(true) {
        	// indexOf returns -1 once no % is left. Since -1 is below lastFlagIndex, the last
        	// branch copies the tail and stops.
        	flagIndex = formatString.indexOf('%', lastFlagIndex);
            if (flagIndex == end) {
                // Can't have a final % with nothing after it.
                throw new IllegalArgumentException("Invalid format, ends with %.");
            } else if (flagIndex >= lastFlagIndex) {
                // Flag found, add what was skipped over.
                if (flagIndex > lastFlagIndex) {
                    buffer.append(format, lastFlagIndex, flagIndex - lastFlagIndex);
                }
                // Skips past the %, formats the letter after it and resumes after that letter. For
                // "%d/%m" on 5 March this gives "05/03".
                appendField(buffer, format[++flagIndex], date, locale);
                lastFlagIndex = ++flagIndex;
            } else {
                // No more flags, append the rest and finish.
                if (lastFlagIndex <= end) {
                    buffer.append(format, lastFlagIndex, end + 1 - lastFlagIndex);
                }
                break;
            }
        }
        return buffer.toString();
    }
    
    private static final void appendField (final StringBuffer buffer, final char fieldName, final Calendar date, final StringTable locale) throws IllegalArgumentException {
        switch (fieldName) {
        case 'a':
            // Locale specific short day name.
        case 'A': {
            // Locale specific long day name.
            final int weekday = date.get(Calendar.DAY_OF_WEEK);
            // DAY_OF_WEEK is 1 for Sunday through 7 for Saturday. That value is what the string
            // table receives.
            buffer.append((fieldName == 'a') ? locale.getStatusLabel(weekday) :  locale.getStatusHint(weekday));
            break;
        }
        case 'b':
            // Locale specific short month name.
        case 'B':
            // Locale specific long month name.
        case 'h': {
            // Same as 'b'.
            final int month = date.get(Calendar.MONTH);
            // MONTH is 0-based here, 0 for January, unlike %m.
            buffer.append((fieldName == 'B') ? locale.getDetail(month) : locale.getPlaceholder(month));
            break;
        }
        case 'C': {
            // Century number, 2 digits.
            final int century = date.get(Calendar.YEAR) / 100;
            // Year 2024 gives century 20. Year 950 gives 9, written as "09".
            if (century < 10) {
                buffer.append('0');
            }
            buffer.append(century);
            break;
        }
        case 'd':
            // Day of month, 2 digits with zero padding.
        case 'e': {
            // Same as 'd' except space padded.
            final int day = date.get(Calendar.DAY_OF_MONTH);
            if (day < 10) {
                 buffer.append((fieldName == 'e') ? ' ' : '0');
            }
            buffer.append(day);
            break;
        }
        case 'H':
            // 24 hour.
        case 'I': {
            // Hour in 12 hour clock, 2 digits with zero padding.
            int hour = date.get(Calendar.HOUR_OF_DAY);
            // 12-hour mapping: 0 becomes 12, 13 to 23 become 1 to 11, and 12 stays 12.
            if (fieldName == 'I') {
                if (hour == 0) {
                    hour = 12;
                } else if (hour > 12) {
                    hour %= 12;
                }
            }
            if (hour < 10) {
                buffer.append('0');
            }
            buffer.append(hour);
            break;
        }
        // %j and %W add nothing to the output and do not throw.
        case 'j':
            // Day number in year, not supported.
            break;
        case 'm': {
            // Month number, 2 digits with zero padding.
            final int month = date.get(Calendar.MONTH) + 1;
            if (month < 10) {
                buffer.append('0');
            }
            buffer.append(month);
            break;
        }
        case 'M': {
            // Minute, 2 digits with zero padding.
            final int minute = date.get(Calendar.MINUTE);
            if (minute < 10) {
                buffer.append('0');
            }
            buffer.append(minute);
            break;
        }
        case 'n': {
            // Newline.
            buffer.append('\n');
            break;
        }
        case 'p':
            // Locale specific toggle value corresponding to 12 hour clock.
        case 'P': {
            // Alternative locale specific toggle value corresponding to 12 hour clock.
            final int hour = date.get(Calendar.HOUR_OF_DAY);
            // Hours 0 to 11 choose the morning label and 12 to 23 the afternoon one.
            final boolean isZeroToEleven = hour < 12;
            buffer.append((fieldName == 'P') ? locale.getAltToggleLabel(isZeroToEleven) : locale.getToggleLabel(isZeroToEleven));
            break;
        }
        case 'r': {
            // Carriage return.
            buffer.append('\r');
            break;
        }
        case 't': {
            // Tab.
            buffer.append('\t');
            break;
        }
        case 'S': {
            // Second, 2 digits with zero padding.
            final int second = date.get(Calendar.SECOND);
            if (second < 10) {
                buffer.append('0');
            }
            buffer.append(second);
            break;
        }
        case 'u':
            // Day number (in week) (1-7), 1 digit.
        case 'w': {
            // Day number (in week) (0-6), 1 digit.
            int weekday = date.get(Calendar.DAY_OF_WEEK);
            // %u gives Monday 1 to Sunday 7, with Sunday raised to 8 before the decrement. %w
            // gives Sunday 0 to Saturday 6.
            if (fieldName == 'u') {
                if (weekday == Calendar.SUNDAY) {
                    // Java starts the week on sunday.
                    weekday = 8;
                }
            }
            buffer.append(--weekday);
            break;
        }
        case 'W': {
            // Week number (of year), not supported.
            break;
        }
        case 'y':
            // Year of century, 2 digits with zero padding.
        case 'Y': {
            // Full year, 4 digits with zero padding.
            int year = date.get(Calendar.YEAR);
            // %y on 2005 gives "05". %Y pads to four digits, so year 987 gives "0987" and year 5
            // gives "0005".
            if (fieldName == 'y') {
                year %= 100;
            } else {
                if (year < 1000) {
                    buffer.append('0');
                }
                if (year < 100) {
                    buffer.append('0');
                }
            }
            if (year < 10) {
                buffer.append('0');
            }
            buffer.append(year);
            break;
        }
        case 'z': {
            // Time-zone as hour and minute offset from GMT.
            final TimeZone timeZone = date.getTimeZone();
            int offset = timeZone.getOffset(GregorianCalendar.AD, date.get(Calendar.YEAR), date.get(Calendar.MONTH), date.get(Calendar.DAY_OF_MONTH), date.get(Calendar.DAY_OF_WEEK), ((date.get(Calendar.HOUR_OF_DAY) * 60 + date.get(Calendar.MINUTE)) * 60 + date.get(Calendar.SECOND)) * 1000 + date.get(Calendar.MILLISECOND));
            char sign = '+';
            // An offset of -19800000 ms gives sign '-', 5 hours and 30 minutes, written "-0530".
            if (offset < 0) {
                sign = '-';
                offset *= -1;
            }
            final int hours = offset / 3600000;
            final int minutes = (offset % 3600000) / 60000;
            buffer.append(sign);
            if (hours < 10) {
                buffer.append('0');
            }
            buffer.append(hours);
            if (minutes < 10) {
                buffer.append('0');
            }
            buffer.append(minutes);
            break;
        }
        case 'Z': {
            // Time zone name.
            buffer.append(date.getTimeZone().getID());
            break;
        }
        case '%': {
            // Escaped %.
            buffer.append('%');
            break;
        }
        // Any other letter throws. For example, "%q" makes the whole call fail.
        default: {
            // Unknown parameter, not supported.
            throw new IllegalArgumentException("Invalid parameter in format string.");
        }
    }
}

}
