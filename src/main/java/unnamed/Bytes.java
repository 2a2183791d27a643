package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * static methods to operate on Java raw binary format (byte[] arrays)
 */
final public class Bytes {
    // all-static class
    private Bytes() {}

    static { Byte default_byte = new Byte((byte) 0); }

    /**
     * static method to convert a byte array to a string by writing it through ByteStreamWriter.
     * @param data a byte array
     * @return string the conversion of the byte array
     */
    public final static String toStringFromBytes(byte[] data) {
        ByteArrayOutputStream bs = new ByteArrayOutputStream();
        try {
            ByteStreamWriter.writeBytes(data, bs);
        }
        catch(IOException e) {
            DebugLog.logException(e);
        }

        return bs.toString();
    }
};
