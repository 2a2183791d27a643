/*
 * Static helpers shared across the program: big-endian packing and unpacking of longs, ints and
 * chars in byte arrays, string splitting and "%s" formatting, DataInput/DataOutput string and
 * vector serialization, date-time display text, byte-array joining and truncation, and CJK
 * character detection. Each method stands alone; the only paired ones are readStringVector and
 * writeStringVector, which share one stream layout, and the byte writers with the readers, which
 * share big-endian order. The alert helpers show a DialogScreen with no listener.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public final class ByteUtils
{
    private static final char[] PUNCTUATION = {
        '!', '\"', '#', '$', '%', '&', '\'', '(', ')', '*', '+', ',',
        '-', '.', '/', ':', ';', '<', '=', '>', '?', '@', '[', '\\',
        ']', '^', '_', '`', '{', '|', '}', '~', '¡', '¿', 'Á',
        'Ä', 'Ã', 'É', 'Ë', 'Í', 'Î', 'Ó',
        'Ö', 'Õ', 'Ñ', 'Ú', 'Ü', 'á', 'à', 'â', 'ä', 'ã', 'ß', 'æ',
        'é', 'è', 'ê', 'ë', 'í', 'ñ', 'ó',
        'ö', 'õ', 'ú', 'û', 'ü', 'ç'
    };
    private static final String[] EMOTICONS =
    {
        ":-)", ":-(", ":-D", "B-)", ":-O", ";-)", ":'-(", ":-*", ":-P", ":-3", ">:-@", ":-\\"
    };
    private static final int[] EMOTICON_BUILTIN = { 1056, 1011 };

    // Writes big-endian; returns true if any byte in dest was changed.
    public static final boolean writeLong(long v, byte[] dest, int index)
    {
        boolean changed = false;

        // Each byte is compared before writing, so the result tells the caller whether the stored
        // value actually differed; rewriting an identical value returns false.
        if (dest[index] != (byte) (v >>> 56)) { dest[index] = (byte) (v >>> 56); changed = true; }
        if (dest[index + 1] != (byte) (v >>> 48)) { dest[index + 1] = (byte) (v >>> 48); changed = true; }
        if (dest[index + 2] != (byte) (v >>> 40)) { dest[index + 2] = (byte) (v >>> 40); changed = true; }
        if (dest[index + 3] != (byte) (v >>> 32)) { dest[index + 3] = (byte) (v >>> 32); changed = true; }
        if (dest[index + 4] != (byte) (v >>> 24)) { dest[index + 4] = (byte) (v >>> 24); changed = true; }
        if (dest[index + 5] != (byte) (v >>> 16)) { dest[index + 5] = (byte) (v >>> 16); changed = true; }
        if (dest[index + 6] != (byte) (v >>> 8)) { dest[index + 6] = (byte) (v >>> 8); changed = true; }
        if (dest[index + 7] != (byte) v) { dest[index + 7] = (byte) v; changed = true; }

        return changed;
    }

    /**
     * Same change-tracking as writeLong over four bytes; index+3 must lie inside dest.
     */
    public static final boolean writeInt(int v, byte[] dest, int index)
    {
        boolean changed = false;

        if (dest[index] != (byte) (v >>> 24)) { dest[index] = (byte) (v >>> 24); changed = true; }
        if (dest[index + 1] != (byte) (v >>> 16)) { dest[index + 1] = (byte) (v >>> 16); changed = true; }
        if (dest[index + 2] != (byte) (v >>> 8)) { dest[index + 2] = (byte) (v >>> 8); changed = true; }
        if (dest[index + 3] != (byte) v) { dest[index + 3] = (byte) v; changed = true; }
        return changed;
    }

    /**
     * Writes the char's two bytes high first; same change-tracking result.
     */
    public static final boolean writeChar(char v, byte[] dest, int index)
    {
        boolean changed = false;
        if (dest[index] != (byte) (v >>> 8)) { dest[index] = (byte) (v >>> 8); changed = true; }
        if (dest[index+1] != (byte) v) { dest[index+1] = (byte) v; changed = true; }
        return changed;
    }

    public static final long readLong(byte[] data, int offset)
    {
        return readLongOfWidth(data, offset, 8);
    }

    // Reads up to width bytes big-endian, limited by the bytes left in data.
    public static final long readLongOfWidth(byte[] data, int offset, int width)
    {
        // Width shrinks to the bytes left: with data.length 3, offset 1 and width 4, bits is 16,
        // so the result is data[1]<<8 | data[2]. An offset at or past the end gives zero or
        // negative bits and returns 0.
        int remBits = ((data.length - offset) * 8);
        int bits = Math.min(remBits, width * 8);
        long ret = 0;
        for (int pos = offset, shift = bits - 8; shift >= 0; pos++, shift -= 8)
        {
            ret |= ((long) (data[pos] & 0xFF) << shift);
        }
        return ret;
    }

    /**
     * Casting keeps the low 32 bits, so four bytes with the top bit set yield a negative int.
     */
    public static final int readInt(byte[] data, int offset)
    {
        return (int) readLongOfWidth(data, offset, 4);
    }

    /**
     * Reads two bytes big-endian, or fewer if the array ends first.
     */
    public static final char readChar(byte[] data, int offset)
    {
        char value = 0;
        value = (char) readLongOfWidth(data, offset, 2);
        return value;
    }

    /**
     * Splits on every occurrence of the char, keeping empty pieces between adjacent separators but
     * not after a trailing one: "a,,b" gives "a", "", "b" and "a,b," gives "a", "b".
     */
    public static final String[] split(String data, char split)
    {
        int count;
        if ((count = countChar(data, split)) > 0)
        {
            int start = 0;
            int dataLength = data.length();
            // A trailing separator adds no piece; otherwise the text after the last separator is
            // one more piece than the separator count.
            if (data.charAt(dataLength - 1) != split)
            {
                count++;
            }
            String[] results = new String[count];
            int end;
            if ((end = data.indexOf(split)) == -1)
            {
                end = dataLength;
            }
            for (int i = 0; i < results.length; i++)
            {
                results[i] = data.substring(start, end);
                end++;
                start = end;
                if ((end = data.indexOf(split, start)) == -1)
                    end = dataLength;
            }
            return results;
        }
        // No separator, including an empty or null input, gives a one-element array holding the
        // input as is.
        return new String[] {data};
    }

    /**
     * Each piece that fails to parse, including empty pieces and surrounding spaces, is logged and
     * replaced by defaultValue.
     */
    public static final int[] splitToInts(String data, char split, int defaultValue)
    {
        String[] results = split(data, split);
        int[] ints = (int[])null;
        if (results != null)
        {
            ints = new int[results.length];
            for (int j = 0; j < ints.length; j++)
                try
                {
                    ints[j] = Integer.parseInt(results[j]);
                }
                catch (Exception e)
                {
                    DebugLog.logException(e);
                    ints[j] = defaultValue;
                }
        }
        return ints;
    }
    public static final String formatOne(String format, String arg0)
    {
        String[] args = new String[1];
        args[0] = arg0;
        return format(format, args);
    }

    // Replaces each "%s" in fmt, in order, by the next element of args.
    public static final String format(String fmt, String[] args)
    {
        StringBuffer result = new StringBuffer();
        String placeholder = "%s";

        int arg = 0;
        int end = 0;
        int start = 0;
        char[] valueChars = fmt.toCharArray();
        // Stops when args run out or no placeholder remains: "Hi %s!" with ["Bo"] gives "Hi Bo!",
        // surplus args are dropped and surplus "%s" stay literal.
        while (arg < args.length)
        {
            if ((end = fmt.indexOf(placeholder, start)) < 0)
                break;
            result.append(valueChars, start, end - start);
            result.append(args[arg]);
            start = end + placeholder.length();
            arg++;
        }
        // Copies whatever follows the last consumed placeholder.
        if (start < fmt.length())
        {
            result.append(valueChars, start, fmt.length() - start);
        }
        return result.toString();
    }

    /**
     * Null text counts as zero occurrences.
     */
    public static final int countChar(String text, char substring)
    {
        if (text == null)
            return 0;
        int count = 0;
        for (int indx = text.length() - 1; indx > -1; indx--)
        {
            if (text.charAt(indx) == substring)
                count++;
        }
        return count;
    }

    /**
     * An empty message shows nothing; the dialog gets no listener, so its button press is not
     * reported back.
     */
    public static final void showAlertWithCode(String title, String message, int code)
    {
        if (StringUtil.isEmpty(message) == false)
        {
            DialogScreen d = new DialogScreen(title, message, null, code);
            d.activateScreen();
        }
    }

    public static final void showAlert(String message)
    {
        if (StringUtil.isEmpty(message) == false)
        {
            DialogScreen d = new DialogScreen(null, message, null, 1010);
            d.activateScreen();
        }
    }

    /**
     * Reads the layout written by writeStringVector: an int count then that many UTF strings.
     */
    public static final Vector readStringVector(DataInputStream ds) throws IOException
    {
        int size = ds.readInt();
        Vector v = new Vector(size);

        for (int i = 0; i < size; i++)
        {
            v.addElement(ds.readUTF());
        }
        return v;
    }

    /**
     * A null vector is written as count 0, which reads back as an empty vector.
     */
    public static final void writeStringVector(DataOutputStream ds, Vector v)
        throws IOException
    {
        if (v == null)
        {
            ds.writeInt(0);
            return;
        }

        int size = v.size();
        ds.writeInt(size);

        for (int i = 0; i < size; i++)
        {
            Object o = null;

            // Null elements are written as empty strings, so they read back as "" rather than
            // null; any non-String element throws IOException after the count and earlier elements
            // have already been written.
            if ((o = v.elementAt(i)) == null)
            {
                ds.writeUTF("");
            }
            else if (o instanceof String)
            {
                ds.writeUTF((String) o);
            }
            else
            {
                throw new IOException();
            }
        }
    }

    /**
     * A null string is written as empty, so it reads back as "".
     */
    public static final void writeString(DataOutputStream ds, String s)
        throws IOException
    {
        if (ds == null)
            throw new IOException();

        if (s == null)
            ds.writeUTF("");
        else
            ds.writeUTF(s);
    }
    // Time only for today, otherwise prefixed by weekday and month/day.
    public static final String formatDateTime(long millis)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date(millis));
        int mon = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        int year = cal.get(Calendar.YEAR);
        // HOUR is 0 to 11, and 0 is shown as 12 below.
        int hour = cal.get(Calendar.HOUR);
        int min = cal.get(Calendar.MINUTE);
        int sec = cal.get(Calendar.SECOND);
        int mil = cal.get(Calendar.MILLISECOND);
        int amPM = cal.get(Calendar.AM_PM);
        int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK);
        cal.setTime(new Date(System.currentTimeMillis()));
        int nowMo = cal.get(Calendar.MONTH) + 1;
        int nowDa = cal.get(Calendar.DAY_OF_MONTH);
        int nowYr = cal.get(Calendar.YEAR);
        String ap = amPM == Calendar.AM ? StringResources.getString(34) : StringResources.getString(35);
        // Minutes and seconds are padded to two digits and milliseconds to three: 9:05:07.042 PM
        // becomes "9:05:07:042" followed by the PM string.
        String m = "" + min;
        if (m.length() == 1) m = '0' + m;
        String s = "" + sec;
        if (s.length() == 1) s = '0' + s;
        String ml = "" + mil;
        if (ml.length() == 1) ml = '0' + ml;
        if (ml.length() == 2) ml = '0' + ml;

        if (hour == 0) hour = 12;
        // When day, month or year differ from now the weekday name and month/day are prefixed, for
        // example "<weekday> 3/14 9:05:07:042<PM string>".
        if (nowDa != day || nowMo != mon || nowYr != year)
            return dayName(dayOfWeek) + " " + mon + "/" + day + " " + hour + ":" + m + ":" + s + ":" + ml + ap;
        return hour + ":" + m + ":" + s + ":" + ml + ap;
    }
    /**
     * Takes Calendar.DAY_OF_WEEK values 1 to 7 and maps them to resource strings 38 to 44;
     * anything else gives an empty string.
     */
    public static final String dayName(int dayOfWeek)
    {
        switch (dayOfWeek)
        {
        case 1:
            return StringResources.getString(38);
        case 2:
            return StringResources.getString(39);
        case 3:
            return StringResources.getString(40);
        case 4:
            return StringResources.getString(41);
        case 5:
            return StringResources.getString(42);
        case 6:
            return StringResources.getString(43);
        case 7:
            return StringResources.getString(44);
        }
        return "";
    }

    /**
     * When one side is null or empty the other array itself is returned, not a copy, and two nulls
     * give null; otherwise a new array holds buffer0 then buffer1.
     */
    public static final byte[] concat(byte[] buffer0, byte[] buffer1)
    {
        if (buffer0 == null || buffer0.length == 0)
            return buffer1;
        if (buffer1 == null || buffer1.length == 0)
            return buffer0;

        int numElements = buffer0.length + buffer1.length;
        byte[] newBuffer = new byte[numElements];
        int i = 0;
        int j;
        for (j = 0; i < buffer0.length; j++)
            newBuffer[j] = buffer0[i++];
        i = 0;
        for (; i < buffer1.length; j++)
            newBuffer[j] = buffer1[i++];
        return newBuffer;
    }

    /**
     * Copies the first min(buffer.length, numChars) bytes into a new array; a null or empty buffer
     * or a count below 1 gives null.
     */
    public static final byte[] copyPrefix(byte[] buffer, int numChars)
    {
        if (buffer == null || buffer.length == 0)
            return null;
        if (numChars < 1)
            return null;
        int maxChars = Math.min(buffer.length, numChars);
        int i = 0;
        byte[] newBuffer = new byte[maxChars];
        for (i = 0; i < maxChars; i++)
        {
            newBuffer[i] = buffer[i];
        }
        return newBuffer;
    }
    /**
     * Covers the CJK Unified Ideographs block, the range U+3400 to U+4DFF, and the CJK
     * Compatibility Ideographs block.
     */
    public static final boolean isCjkChar(char ch)
    {
        if (ch >= '\u4E00' && ch <= '\u9FFF')
            return true;
        else if (ch >= '\u3400' && ch <= '\u4DFF')
            return true;
        else if (ch >= '\uF900' && ch <= '\uFAFF')
            return true;
        return false;
    }

    /**
     * Checks each UTF-16 unit separately, so characters outside the Basic Multilingual Plane are
     * not matched; null gives false.
     */
    public static final boolean containsCjk(String str)
    {
        if (str != null)
        {
            for (int i = 0, len = str.length(); i < len; i++)
            {
                char ch;
                if (isCjkChar(ch = str.charAt(i)))
                    return true;
            }
            return false;
        }
        return false;
    }
}
