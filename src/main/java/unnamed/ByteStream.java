/*
 * Reads a given byte array as an in-memory input stream.
 */
package unnamed;

import java.io.ByteArrayInputStream;

public final class ByteStream extends ByteArrayInputStream
{
  public ByteStream(byte[] bytes)
  {
    super(bytes);
  }
}
