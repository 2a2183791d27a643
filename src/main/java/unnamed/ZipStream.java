/*
 * Holds the buffers, offsets, byte counters and running checksum that one compression or
 * decompression run shares with its state object. Each start method creates a fresh InflateState
 * or DeflateState and hands it this stream, so the state reads input and writes output through
 * these fields. Callers must start before calling inflate or deflate. They end with inflateEnd or
 * deflateEnd, which drop the state. flushPending and readOutput move bytes between the deflate
 * state's pending buffer, the caller's buffers and these counters.
 */
package unnamed;

/**
 * Deflate/inflate stream state.
 */
public final class ZipStream {
    public byte[] inputBuffer;
    public int inputOffset;
    public int inputAvail;
    public long totalIn;
    public byte[] outputBuffer;
    public int outputOffset;
    public int outputAvail;
    public long totalOut;
    public String message;
    public DeflateState deflateState;
    public InflateState inflateState;
    public long adler;
    public Adler32Checksum checksum = new Adler32Checksum();
    
    
    public final int initInflate() // final
    { return this.initInflateWithWindow(15); }
    
    public final int initInflateWithWindow(int bits) // final
    { return this.startInflate(bits, false); }
    
    public final int startInflate(int bits, boolean noHeader) // final
    {
        this.inflateState = new InflateState();
        // noHeader is passed as a negated bit count, so 15 becomes -15.
        return this.inflateState.start(this, noHeader ? (-bits) : bits);
    }
    
    public final int inflate(int nFlush) // final
    {
        // Before a start, or after inflateEnd, this returns -2 without touching any buffer.
        if (this.inflateState == null) {
            return -2;
        }
        return this.inflateState.step(this, nFlush);
    }
    
    // Inflate
    public final int inflateEnd() // final
    {
        if (this.inflateState == null) {
            return -2;
        }
        int ret = this.inflateState.end(this);
        // Clearing the state makes later inflate or inflateEnd calls return -2 until a new start.
        this.inflateState = null;
        return ret;
    }
    
    public final int initDeflate(int level) // final
    { return this.initDeflateLevel(level, 15); }
    
    public final int initDeflateLevel(int level, int bits) // final
    { return this.startDeflate(level, bits, false); }
    
    public final int startDeflate(int level, int bits, boolean noHeader) // final
    {
        this.deflateState = new DeflateState();
        return this.deflateState.start(this, level, noHeader ? -bits : bits);
    }
    
    public final int deflate(int nFlush) // final
    {
        if (this.deflateState == null) {
            return -2;
        }
        return this.deflateState.deflate(this, nFlush);
    }
    
    public final int deflateEnd() // final
    {
        if (this.deflateState == null) {
            return -2;
        }
        int ret = this.deflateState.end();
        this.deflateState = null;
        return ret;
    }
    
    public final void flushPending() // final
    {
        int len = this.deflateState.pendingAvail;
        // Copies at most outputAvail bytes; with 10 pending and 4 free, 4 move and 6 stay pending
        // with the offset advanced by 4.
        len = (len > this.outputAvail) ? this.outputAvail : len;
        if (len == 0) {
            return;
        }
        System.arraycopy(this.deflateState.pendingBuffer, this.deflateState.pendingOffset, this.outputBuffer, this.outputOffset, len);
        this.outputOffset += len;
        this.deflateState.pendingOffset += len;
        this.totalOut += len;
        this.outputAvail -= len;
        this.deflateState.pendingAvail -= len;
        // Once drained, the offset resets to 0 so new pending bytes start at the head of the
        // buffer.
        if (this.deflateState.pendingAvail == 0) {
            this.deflateState.pendingOffset = 0;
        }
    }
    
    public final int readOutput(byte[] buf, int start, int size) // final
    {
        int len = this.inputAvail;
        // Takes the smaller of inputAvail and size; with neither left, nothing changes.
        len = (len > size) ? size : len;
        if (len == 0) {
            return 0;
        }
        this.inputAvail -= len;
        // Reads deflateState, so a deflate must be started; the checksum covers the bytes before
        // inputOffset advances.
        if (this.deflateState.wrap != 0) {
            this.adler = this.checksum.update(this.adler, this.inputBuffer, this.inputOffset, len);
        }
        System.arraycopy(this.inputBuffer, this.inputOffset, buf, start, len);
        this.inputOffset += len;
        this.totalIn += len;
        return len;
    }
}
