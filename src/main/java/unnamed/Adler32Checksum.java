/*
 * Computes an Adler-32 checksum incrementally. update takes the previous checksum and splits it
 * into its two 16-bit running sums. It adds each byte of buf[index..index+len) to those sums and
 * packs them back into one value, which can be passed to the next call.
 */
package unnamed;

public final class Adler32Checksum {

    private static final int BASE = 65521;
    private static final int NMAX = 5552;

    /*
     * Class contructor
     */
    public Adler32Checksum() {
    }

    /*
     * Updates the Adler32 data checksum of given bytes 
     */
    public final long update(
            long adler, byte[] buf, int index, int len) {
        // A null buffer returns 1, the Adler-32 starting value, whatever adler was passed.
        if (buf == null) {
            return 1;
        }

        long s1 = adler & 0xffff;
        long s2 = (adler >> 16) & 0xffff;
        int k;

        while (len > 0) {
            // Bytes are summed in chunks of at most NMAX before both sums are reduced modulo BASE.
            k = len < NMAX ? len : NMAX;
            len -= k;

            while (k >= 16) {
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                s1 += buf[index++] & 0xff;
                s2 += s1;
                k -= 16;
            }

            if (k != 0) {
                do {
                    s1 += buf[index++] & 0xff;
                    s2 += s1;
                } while (--k != 0);
            }

            s1 %= BASE;
            s2 %= BASE;
        }

        // Example: from adler 1 with the single byte 'a' (97), s1 = 98 and s2 = 98, so the result
        // is (98 << 16) | 98 = 6422626.
        return (s2 << 16) | s1;
    }
}
