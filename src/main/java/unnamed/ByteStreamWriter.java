/*
 * Sends a whole byte array to the encode method of one shared static Base64 instance, writing into
 * the given stream.
 */
package unnamed;

import java.io.IOException;
import java.io.OutputStream;

public final class ByteStreamWriter
{
    private static final Base64 encoder = new Base64();

    public static final int writeBytes(final byte[] in, final OutputStream out) throws IOException
    {
        return encoder.encode(in, 0, in.length, out);
    }
}
