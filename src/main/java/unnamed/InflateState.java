/*
 * Decodes a deflate stream, optionally inside a zlib header and Adler-32 trailer, for a ZipStream
 * that drives it through start, step and end. step appends each new input chunk to a growing
 * buffer and reruns decode over everything collected so far, from the first byte. decode either
 * finishes or throws NEED_INPUT when the bytes run out; the partial result is then dropped and the
 * next step tries again. Once decoding succeeds, the whole output sits in out and step copies it
 * to the caller's buffer in pieces. After a data error or a finished decode, step takes no more
 * input.
 */
package unnamed;

/**
 * Inflate state of a ZipStream: a deflate decoder (RFC 1951) with the optional zlib wrapper
 * (RFC 1950: two header bytes and an Adler-32 trailer). Input is collected until the whole stream
 * has arrived, then decoded at once; the result is handed out as the caller's output buffer allows.
 * Return codes: 0 ok, 1 stream end, -2 bad state, -3 bad data, -5 no progress possible.
 */
public final class InflateState {
    /**
     * Longest Huffman code length deflate allows; it sizes Code.count and bounds the bit-by-bit
     * search in decodeSymbol.
     */
    private static final int MAXBITS = 15;

    /** Thrown inside the decoder when the collected input ends before the stream does. */
    private static final RuntimeException NEED_INPUT = new RuntimeException("need input");

    /**
     * Set by start when its bits argument is positive; decode then expects the two-byte header and
     * the four-byte trailer, otherwise it reads raw deflate blocks.
     */
    private boolean zlibWrapped;

    // collected input
    private byte[] in = new byte[1024];
    private int inLen;

    // decoded output, handed out from outPos
    private byte[] out;
    private int outLen;
    /**
     * Next byte of out to hand to the caller; the stream is finished for the caller when this
     * reaches outLen.
     */
    private int outPos;
    private boolean decoded;
    /**
     * Set once decode throws anything other than NEED_INPUT; every later step then returns -3
     * without touching the ZipStream.
     */
    private boolean failed;

    // decoder position
    private int pos;
    /**
     * Bits read from in but not yet used, lowest bit first; bitCnt counts them.
     */
    private int bitBuf;
    private int bitCnt;

    /**
     * Base lengths for codes 257-285 and base distances for codes 0-29, built once by initBases
     * and shared by all instances.
     */
    private static int[] lengthBase;
    private static int[] distanceBase;

    /**
     * Only records whether a zlib wrapper is expected and clears the ZipStream counters; adler
     * starts at 1, the Adler-32 value of no data.
     */
    public final int start(ZipStream z, int bits) {
        this.zlibWrapped = bits > 0;
        z.totalIn = 0;
        z.totalOut = 0;
        z.message = null;
        z.adler = 1;
        return 0;
    }

    public final int end(ZipStream z) {
        this.in = null;
        this.out = null;
        return 0;
    }

    /**
     * Returns -3 after a data error, 0 when it took input or handed out bytes, 1 once all decoded
     * bytes are handed out, and -5 when neither new input nor output space allowed progress; flush
     * is not read.
     */
    public final int step(ZipStream z, int flush) {
        if (this.failed) {
            return -3;
        }
        boolean progress = false;
        if (!this.decoded && z.inputAvail > 0) {
            // Grows to double the size, or to exactly what is needed if that is more: 1024 held,
            // 900 used and 300 arriving gives max(2048, 1200) = 2048.
            if (this.inLen + z.inputAvail > this.in.length) {
                byte[] bigger = new byte[Math.max(this.in.length * 2, this.inLen + z.inputAvail)];
                System.arraycopy(this.in, 0, bigger, 0, this.inLen);
                this.in = bigger;
            }
            System.arraycopy(z.inputBuffer, z.inputOffset, this.in, this.inLen, z.inputAvail);
            this.inLen += z.inputAvail;
            // All offered input is taken at once, so the caller can refill its buffer before the
            // next call.
            z.inputOffset += z.inputAvail;
            z.totalIn += z.inputAvail;
            z.inputAvail = 0;
            progress = true;
        }
        if (!this.decoded) {
            try {
                // decode starts over from byte 0 each time, so a stream arriving in many chunks is
                // parsed again with each chunk until it is complete.
                decode();
                this.decoded = true;
                z.adler = new Adler32Checksum().update(1L, this.out, 0, this.outLen);
            } catch (RuntimeException e) {
                // NEED_INPUT is one shared instance, so an identity check tells short input apart
                // from corrupt data.
                if (e != NEED_INPUT) {
                    this.failed = true;
                    z.message = e.getMessage();
                    return -3;
                }
                // Incomplete input is not an error: 0 if this call took new bytes, otherwise -5 so
                // the caller knows more input is required.
                return progress ? 0 : -5;
            }
        }
        // Copies only what both the remaining output and the caller's space allow; with
        // outputAvail 0 nothing moves.
        int len = Math.min(this.outLen - this.outPos, z.outputAvail);
        if (len > 0) {
            System.arraycopy(this.out, this.outPos, z.outputBuffer, z.outputOffset, len);
            this.outPos += len;
            z.outputOffset += len;
            z.outputAvail -= len;
            z.totalOut += len;
        }
        // Also true right after decoding an empty stream, where outLen is 0, so step returns 1 at
        // once.
        if (this.outPos == this.outLen) {
            return 1;
        }
        return len > 0 ? 0 : -5;
    }

    // ------------------------------------------------------------------ decoder

    private void decode() {
        // All reading state is reset because each call parses the collected input from its start.
        this.pos = 0;
        this.bitBuf = 0;
        this.bitCnt = 0;
        // Starts at four output bytes per input byte; put doubles the buffer when that is too
        // small.
        this.out = new byte[Math.max(1024, this.inLen * 4)];
        this.outLen = 0;
        if (this.zlibWrapped) {
            int cmf = nextByte();
            int flg = nextByte();
            // zlib header check: method 8 in the low nibble of CMF, CMF*256+FLG divisible by 31,
            // and the preset-dictionary flag 0x20 clear. For 0x78 0x9C, 0x789C = 30876 = 31 * 996,
            // the method is 8 and the flag is clear, so it passes.
            if ((cmf & 0x0f) != 8 || ((cmf << 8) | flg) % 31 != 0 || (flg & 0x20) != 0) {
                throw new RuntimeException("incorrect header check");
            }
        }
        int last;
        do {
            // Each block starts with a 1-bit last-block flag and a 2-bit type; type 3 is reserved.
            last = bits(1);
            int type = bits(2);
            if (type == 0) {
                stored();
            } else if (type == 1) {
                fixed();
            } else if (type == 2) {
                dynamic();
            } else {
                throw new RuntimeException("invalid block type");
            }
        } while (last == 0);
        if (this.zlibWrapped) {
            // Leftover bits are dropped so the trailer is read from the next byte boundary.
            this.bitBuf = 0;
            this.bitCnt = 0;
            // The Adler-32 trailer is stored most significant byte first, unlike the little-endian
            // fields inside the blocks.
            long check = ((long) nextByte() << 24) | (nextByte() << 16) | (nextByte() << 8) | nextByte();
            if (check != new Adler32Checksum().update(1L, this.out, 0, this.outLen)) {
                throw new RuntimeException("incorrect data check");
            }
        }
    }

    private int nextByte() {
        // Running out of collected input unwinds the whole decode through NEED_INPUT; step decides
        // whether to wait for more.
        if (this.pos >= this.inLen) {
            throw NEED_INPUT;
        }
        return this.in[this.pos++] & 0xff;
    }

    /**
     * Returns the next need bits with the first-received bit lowest, adding whole bytes above the
     * buffered bits until enough are held. With bitBuf 0b101 and bitCnt 3, bits(2) returns 0b01
     * and leaves bitBuf 0b1, bitCnt 1.
     */
    private int bits(int need) {
        int val = this.bitBuf;
        while (this.bitCnt < need) {
            val |= nextByte() << this.bitCnt;
            this.bitCnt += 8;
        }
        this.bitBuf = val >> need;
        this.bitCnt -= need;
        return val & ((1 << need) - 1);
    }

    private void put(int b) {
        if (this.outLen == this.out.length) {
            byte[] bigger = new byte[this.out.length * 2];
            System.arraycopy(this.out, 0, bigger, 0, this.outLen);
            this.out = bigger;
        }
        this.out[this.outLen++] = (byte) b;
    }

    private void stored() {
        // Stored blocks begin on a byte boundary, so the rest of the current byte is discarded.
        this.bitBuf = 0;
        this.bitCnt = 0;
        // LEN and NLEN are 16-bit little-endian, and NLEN is the one's complement of LEN: LEN 5
        // needs NLEN 0xFFFA.
        int len = nextByte() | (nextByte() << 8);
        int nlen = nextByte() | (nextByte() << 8);
        if (len != (~nlen & 0xffff)) {
            throw new RuntimeException("invalid stored block lengths");
        }
        while (len-- > 0) {
            put(nextByte());
        }
    }

    /** Canonical Huffman code: count[len] codes of each length, symbols in code order. */
    private static final class Code {
        /**
         * count[0] counts unused symbols; build fills it, but decodeSymbol starts at length 1.
         */
        short[] count = new short[MAXBITS + 1];
        /**
         * Symbols sorted by code length, then by value within a length, which is the order
         * canonical codes are assigned.
         */
        short[] symbol;

        Code(int n) {
            this.symbol = new short[n];
        }
    }

    /**
     * Counts codes per length, turns the counts into the start offset of each length in symbol,
     * then drops each used symbol into its slot; symbols of length 0 get no code. Lengths
     * {2,1,3,3} give symbol {1,0,2,3}.
     */
    private static void build(Code h, int[] length, int n) {
        for (int len = 0; len <= MAXBITS; len++) {
            h.count[len] = 0;
        }
        for (int s = 0; s < n; s++) {
            h.count[length[s]]++;
        }
        short[] offs = new short[MAXBITS + 1];
        for (int len = 1; len < MAXBITS; len++) {
            offs[len + 1] = (short) (offs[len] + h.count[len]);
        }
        for (int s = 0; s < n; s++) {
            if (length[s] != 0) {
                h.symbol[offs[length[s]]++] = (short) s;
            }
        }
    }

    /**
     * Builds the code one bit at a time, most significant bit first. first is the lowest code of
     * the current length and index the position of its first symbol, so a code below first+count
     * belongs to this length. With the fixed lengths, the 7-bit code 0 decodes to symbol 256.
     */
    private int decodeSymbol(Code h) {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len <= MAXBITS; len++) {
            code |= bits(1);
            int count = h.count[len];
            if (code - count < first) {
                return h.symbol[index + (code - first)];
            }
            index += count;
            first += count;
            first <<= 1;
            code <<= 1;
        }
        // No match within 15 bits means the bits form no code of this table.
        throw new RuntimeException("invalid code");
    }

    private static void initBases() {
        // lengthBase is assigned last, so once it is non-null distanceBase is set too.
        if (lengthBase != null) {
            return;
        }
        int[] lb = new int[29];
        lb[0] = 3;
        for (int i = 1; i < 29; i++) {
            // Each base is the previous base plus the range its extra bits cover: codes 257-264
            // take no extra bits and give 3-10, code 265 starts at 11 with 1 extra bit, and 266
            // starts at 13.
            lb[i] = lb[i - 1] + (1 << HuffmanTables.literalBaseValues[i - 1]);
        }
        // code 285 is the single length 258
        lb[28] = 258;
        int[] db = new int[30];
        db[0] = 1;
        for (int i = 1; i < 30; i++) {
            // Same sum for distances: codes 0-3 give 1-4, code 4 gives 5 with 1 extra bit, and
            // code 5 gives 7.
            db[i] = db[i - 1] + (1 << HuffmanTables.distanceBaseValues[i - 1]);
        }
        distanceBase = db;
        lengthBase = lb;
    }

    private void codes(Code lencode, Code distcode) {
        initBases();
        int symbol;
        // Symbol 256 ends the block; symbols below it are literal bytes, and those above it are
        // length codes, each followed by a distance code.
        while ((symbol = decodeSymbol(lencode)) != 256) {
            if (symbol < 256) {
                put(symbol);
            } else {
                symbol -= 257;
                if (symbol >= 29) {
                    throw new RuntimeException("invalid literal/length code");
                }
                // Length is base plus extra bits: code 266 (index 9) with extra bit 1 gives 13 + 1
                // = 14.
                int len = lengthBase[symbol] + bits(HuffmanTables.literalBaseValues[symbol]);
                symbol = decodeSymbol(distcode);
                if (symbol >= 30) {
                    throw new RuntimeException("invalid distance code");
                }
                int dist = distanceBase[symbol] + bits(HuffmanTables.distanceBaseValues[symbol]);
                // Back-references cannot reach before the start of this stream's output, because
                // there is no earlier history or dictionary.
                if (dist > this.outLen) {
                    throw new RuntimeException("invalid distance too far back");
                }
                // Copies one byte at a time so that a distance shorter than the length repeats
                // recent output: after 'a', distance 1 and length 4 append four more 'a's.
                while (len-- > 0) {
                    put(this.out[this.outLen - dist]);
                }
            }
        }
    }

    private void fixed() {
        // Fixed code lengths of RFC 1951: symbols 0-143 use 8 bits, 144-255 use 9, 256-279 use 7
        // and 280-287 use 8.
        int[] lengths = new int[288];
        int s = 0;
        for (; s < 144; s++) {
            lengths[s] = 8;
        }
        for (; s < 256; s++) {
            lengths[s] = 9;
        }
        for (; s < 280; s++) {
            lengths[s] = 7;
        }
        for (; s < 288; s++) {
            lengths[s] = 8;
        }
        Code lencode = new Code(288);
        build(lencode, lengths, 288);
        // The same array is reused; its first 30 entries become the 5-bit distance lengths.
        for (s = 0; s < 30; s++) {
            lengths[s] = 5;
        }
        Code distcode = new Code(30);
        build(distcode, lengths, 30);
        codes(lencode, distcode);
    }

    /** Order in which the code-length code lengths are sent. */
    private static final int[] ORDER = new int[] {
        16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15
    };

    private void dynamic() {
        int nlen = bits(5) + 257;
        int ndist = bits(5) + 1;
        int ncode = bits(4) + 4;
        // 286 literal/length and 30 distance codes are the most deflate defines, so lengths needs
        // at most 316 entries.
        if (nlen > 286 || ndist > 30) {
            throw new RuntimeException("bad counts");
        }
        int[] lengths = new int[320];
        int index;
        for (index = 0; index < ncode; index++) {
            // Code-length code lengths arrive 3 bits each in ORDER; the ones not sent are zero.
            lengths[ORDER[index]] = bits(3);
        }
        for (; index < 19; index++) {
            lengths[ORDER[index]] = 0;
        }
        Code lencode = new Code(286);
        // lencode first holds the 19-symbol code-length code and is rebuilt below for literals and
        // lengths.
        build(lencode, lengths, 19);
        index = 0;
        while (index < nlen + ndist) {
            int symbol = decodeSymbol(lencode);
            // 0-15 are lengths themselves; 16 repeats the previous length 3-6 times, 17 writes
            // 3-10 zeros and 18 writes 11-138 zeros, with extra bit counts from
            // codeLengthBaseValues.
            if (symbol < 16) {
                lengths[index++] = symbol;
            } else {
                int len = 0;
                int extra = HuffmanTables.codeLengthBaseValues[symbol];
                int repeat;
                if (symbol == 16) {
                    if (index == 0) {
                        throw new RuntimeException("repeat with no first length");
                    }
                    len = lengths[index - 1];
                    repeat = 3 + bits(extra);
                } else if (symbol == 17) {
                    repeat = 3 + bits(extra);
                } else {
                    repeat = 11 + bits(extra);
                }
                // A run may not pass the last length, though it may cross from the literal/length
                // lengths into the distance lengths.
                if (index + repeat > nlen + ndist) {
                    throw new RuntimeException("too many lengths");
                }
                while (repeat-- > 0) {
                    lengths[index++] = len;
                }
            }
        }
        // Without a code for 256 the block could never end.
        if (lengths[256] == 0) {
            throw new RuntimeException("no end-of-block code");
        }
        // Only the first nlen entries belong to the literal/length code; the distance lengths
        // follow and are copied out so build can index them from 0.
        build(lencode, lengths, nlen);
        int[] dlengths = new int[ndist];
        System.arraycopy(lengths, nlen, dlengths, 0, ndist);
        Code distcode = new Code(30);
        build(distcode, dlengths, ndist);
        codes(lencode, distcode);
    }
}
