package unnamed;

/**
 * Deflate state of a ZipStream. It writes deflate stored blocks (RFC 1951, 3.2.4), which any
 * inflater reads, inside the zlib wrapper (RFC 1950) unless the window bits are negative. The
 * level is accepted but does not change the output. Compressed bytes wait in pendingBuffer until
 * ZipStream.flushPending moves them to the output buffer.
 * Return codes: 0 ok, 1 stream end, -2 bad state.
 */
public final class DeflateState {
    private static final int MAX_BLOCK = 16384;

    public byte[] pendingBuffer;
    public int pendingOffset;
    public int pendingAvail;
    /** 1 when the zlib header and trailer are written, 0 for raw deflate. */
    public int wrap;

    private ZipStream strm;
    private byte[] block;
    private int blockLen;
    private boolean headerDone;
    private boolean finished;

    public final int start(ZipStream z, int level, int bits) {
        this.strm = z;
        this.wrap = (bits < 0) ? 0 : 1;
        this.pendingBuffer = new byte[MAX_BLOCK + 16];
        this.pendingOffset = 0;
        this.pendingAvail = 0;
        this.block = new byte[MAX_BLOCK];
        this.blockLen = 0;
        this.headerDone = false;
        this.finished = false;
        z.totalIn = 0;
        z.totalOut = 0;
        z.message = null;
        z.adler = z.checksum.update(0L, null, 0, 0);
        return 0;
    }

    /**
     * flush 4 finishes the stream once all input has been taken; any other value only takes input.
     */
    public final int deflate(ZipStream z, int flush) {
        if (z != this.strm || z.outputBuffer == null) {
            return -2;
        }
        while (true) {
            if (this.pendingAvail > 0) {
                z.flushPending();
                if (this.pendingAvail > 0) {
                    return 0;
                }
            }
            if (this.finished) {
                return 1;
            }
            if (!this.headerDone) {
                this.headerDone = true;
                if (this.wrap != 0) {
                    // CM 8 with a 32K window, no dictionary, default level
                    putByte(0x78);
                    putByte(0x9c);
                }
                continue;
            }
            if (z.inputAvail > 0 && this.blockLen < MAX_BLOCK) {
                this.blockLen += z.readOutput(this.block, this.blockLen, MAX_BLOCK - this.blockLen);
                continue;
            }
            if (this.blockLen == MAX_BLOCK) {
                putBlock(false);
                continue;
            }
            if (flush == 4) {
                putBlock(true);
                if (this.wrap != 0) {
                    long adler = z.adler;
                    putByte((int) (adler >> 24));
                    putByte((int) (adler >> 16));
                    putByte((int) (adler >> 8));
                    putByte((int) adler);
                }
                this.finished = true;
                continue;
            }
            return 0;
        }
    }

    public final int end() {
        this.pendingBuffer = null;
        this.block = null;
        this.strm = null;
        return 0;
    }

    private void putByte(int b) {
        this.pendingBuffer[this.pendingOffset + this.pendingAvail] = (byte) b;
        this.pendingAvail++;
    }

    private void putBlock(boolean last) {
        int len = this.blockLen;
        putByte(last ? 1 : 0);
        putByte(len);
        putByte(len >> 8);
        putByte(~len);
        putByte(~len >> 8);
        System.arraycopy(this.block, 0, this.pendingBuffer, this.pendingOffset + this.pendingAvail, len);
        this.pendingAvail += len;
        this.blockLen = 0;
    }
}
