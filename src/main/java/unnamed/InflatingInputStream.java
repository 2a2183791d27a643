/*
 * Pulls compressed bytes from source into inBuf, lets the ZipStream inflate them into the 512-byte
 * outBuf, and serves read() from outBuf until the ZipStream reports stream end.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the inflated bytes of a zlib-wrapped deflate stream (RFC 1950/1951) from the wrapped
 * stream, using a ZipStream.
 */
public final class InflatingInputStream extends InputStream {
    private InputStream source;
    private ZipStream zip;
    private byte[] inBuf = new byte[4096];
    private byte[] outBuf = new byte[512];
    private int outPos;
    private int outLen;
    private boolean ended;

    public InflatingInputStream(InputStream source) {
        this.source = source;
        this.zip = new ZipStream();
        this.zip.initInflate();
        // inBuf is shared with the ZipStream, so fill refills it only once inputAvail shows
        // everything was taken.
        this.zip.inputBuffer = this.inBuf;
        this.zip.inputOffset = 0;
        this.zip.inputAvail = 0;
    }

    /**
     * Returns -1 at the end of the inflated data.
     */
    public int read() throws IOException {
        while (this.outPos >= this.outLen) {
            if (this.ended) {
                return -1;
            }
            fill();
        }
        return this.outBuf[this.outPos++] & 0xff;
    }

    private void fill() throws IOException {
        if (this.zip.inputAvail == 0) {
            // At the end of source n is -1, which leaves inputAvail at 0, and inflate runs with no
            // new input.
            int n = this.source.read(this.inBuf, 0, this.inBuf.length);
            if (n > 0) {
                this.zip.inputOffset = 0;
                this.zip.inputAvail = n;
            }
        }
        this.zip.outputBuffer = this.outBuf;
        this.zip.outputOffset = 0;
        this.zip.outputAvail = this.outBuf.length;
        int err = this.zip.inflate(0);
        this.outPos = 0;
        this.outLen = this.zip.outputOffset;
        // Stream end may arrive with a last batch of bytes; read returns them before -1.
        if (err == 1) {
            this.ended = true;
        } else if (err != 0 && this.outLen == 0) {
            throw new IOException("inflate error " + err);
        }
    }

    public void close() throws IOException {
        this.zip.inflateEnd();
        this.source.close();
    }
}
