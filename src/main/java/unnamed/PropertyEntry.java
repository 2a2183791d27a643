package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * One typed property. write and read use the same layout: group ID, key, type byte, then the
 * value.
 */
public final class PropertyEntry {

    public static final byte S_TYPE_BYTE = 0; // Property is a byte value

    public static final byte S_TYPE_SHORT = 1; // Property is a short value

    public static final byte S_TYPE_INT = 2; // Property is a int value

    public static final byte S_TYPE_LONG = 3; // Property is a long value

    public static final byte S_TYPE_STRING = 4; // Property is a string value

    public static final byte S_TYPE_TABLE = 5; // Property is a hash table

    public static final byte S_TYPE_BYTE_ARRAY = 6; // Property is a byte array

    public int groupId; // Group ID group the property is in

    public int key; // Unique property key

    public byte type; // Property value type

    public Object value; // Property value

    /**
     * commit writes an entry only while this is false.
     */
    public boolean dirty = false; // True if the property entry is dirty, else
                                  // False

    /**
     * Creates an empty property entry
     */
    PropertyEntry() {
    }

    /**
     * Creates a new PropertyEntry and load data from the given input stream
     * 
     * @param in
     *            byte stream to read the data from
     */
    public static final PropertyEntry read(DataInputStream in) throws IOException {
        PropertyEntry entry = new PropertyEntry();
        entry.groupId = in.readInt();
        entry.key = in.readInt();
        entry.type = in.readByte();
        // Values are boxed as Byte, Short, Integer, Long, String, Hashtable or byte[].
        switch (entry.type) {
        case S_TYPE_BYTE:
            entry.value = new Byte(in.readByte());
            break;
        case S_TYPE_SHORT:
            entry.value = new Short(in.readShort());
            break;
        case S_TYPE_INT:
            entry.value = new Integer(in.readInt());
            break;
        case S_TYPE_LONG:
            entry.value = new Long(in.readLong());
            break;
        case S_TYPE_STRING:
            // readUTF and writeUTF use modified UTF-8 with a two-byte length.
            entry.value = (String) in.readUTF();
            break;
        case S_TYPE_TABLE:
            entry.value = readTable(in);
            break;
        case S_TYPE_BYTE_ARRAY:
            entry.value = readBytes(in);
            break;
        default:
            // An unknown type byte ends the read with an IOException, which stops the whole record
            // in loadRecord.
            throw new IOException();
        }
        return entry;
    }

    /**
     * Writes the property entry to the given output stream
     * 
     * @param out
     *            the byte stream to write to
     * @throws IOException
     *             if an error occurs writing to the output stream
     */
    public final void write(DataOutputStream out) throws IOException {
        out.writeInt(groupId);
        out.writeInt(key);
        out.writeByte(type);
        switch (type) {
        case S_TYPE_BYTE:
            Byte theByte = (Byte) value;
            out.writeByte(theByte.byteValue());
            break;
        case S_TYPE_SHORT:
            Short theShort = (Short) value;
            out.writeShort(theShort.shortValue());
            break;
        case S_TYPE_INT:
            Integer theInt = (Integer) value;
            out.writeInt(theInt.intValue());
            break;
        case S_TYPE_LONG:
            Long theLong = (Long) value;
            out.writeLong(theLong.longValue());
            break;
        case S_TYPE_STRING:
            String theString = (String) value;
            // Throws UTFDataFormatException when the encoded string exceeds 65535 bytes.
            out.writeUTF(theString);
            break;
        case S_TYPE_TABLE:
            Hashtable theTable = (Hashtable) value;
            writeTable(theTable, out);
            break;
        case S_TYPE_BYTE_ARRAY:
            byte[] theArray = (byte[]) value;
            writeBytes(theArray, out);
        default:
            break;
        }
    }

    /**
     * Table layout: an int count, then that many UTF key and value pairs. A count of zero or less
     * gives an empty table.
     */
    private static Hashtable readTable(DataInputStream in) throws IOException {
        Hashtable table = new Hashtable();
        int count = in.readInt();
        String key;
        String value;
        while (count > 0) {
            key = in.readUTF();
            value = in.readUTF();
            table.put(key, value);
            --count;
        }
        return table;
    }

    /**
     * Keys and values must both be Strings. Pairs are written in the table's enumeration order.
     */
    private void writeTable(Hashtable table, DataOutputStream out) throws IOException {
        out.writeInt(table.size());
        Enumeration keys = table.keys();
        String key;
        String value;
        while (keys.hasMoreElements()) {
            key = (String) keys.nextElement();
            value = (String) table.get(key);
            out.writeUTF(key);
            out.writeUTF(value);
        }
    }

    private static byte[] readBytes(DataInputStream in) throws IOException {
        int byteCount = in.readInt();
        byte[] byteArray = null;
        // A count of zero or less reads back as null, and writeBytes stores null as count 0, so
        // both null and empty arrays come back as null.
        if (byteCount > 0) {
            byteArray = new byte[byteCount];
            in.readFully(byteArray, 0, byteCount);
        }
        return byteArray;
    }

    private void writeBytes(byte[] byteArray, DataOutputStream out) throws IOException {
        int byteCount = 0;
        if (byteArray != null) {
            byteCount = byteArray.length;
        }
        out.writeInt(byteCount);
        if (byteArray != null) {
            out.write(byteArray);
        }
    }

}
