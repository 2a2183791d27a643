package unnamed;

import java.io.ByteArrayOutputStream;

/** class to conveniently expose a byte array.
 */
public final class ExposedByteArrayStream extends ByteArrayOutputStream
{
  /** constructor */
  public ExposedByteArrayStream()
  {
    super();
  }// end ExposedByteArrayStream()

  /**constructor
   * @param capacity int capacity of byte array
   */
  public ExposedByteArrayStream(int capacity)
  {
    super(capacity);
  }// end ExposedByteArrayStream(int capacity)

  /** return the byte array
   * @return byte[] reference to byte array
   */
  public final byte[] getBuffer()
  {
    // Returns the internal array itself, not a copy. Only the first getCount() bytes are written,
    // and a later write that grows the stream replaces the array.
    return(buf);
  }// end getBuffer()

  /** return the current write size
   * @return int number of bytes in the buffer
   */
  public final int getCount()
  {
    return(count);
  }// end getCount()
}// end ExposedByteArrayStream
