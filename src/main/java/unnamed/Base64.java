package unnamed;

import java.io.IOException;
import java.io.OutputStream;

/**
 * Base64 codec (RFC 4648 alphabet, '=' padding). Encodes the SASL PLAIN credentials and
 * ByteStreamWriter's output; decodes vCard BINVAL photos, skipping line breaks and other
 * whitespace.
 */
public final class Base64 {
    private static final char[] ALPHABET =
        "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();

    public Base64() {
    }

    /** Encodes len bytes of data from off. */
    public static String encode(byte[] data, int off, int len) {
        StringBuffer sb = new StringBuffer((len + 2) / 3 * 4);
        int end = off + len;
        for (int i = off; i < end; i += 3) {
            int b0 = data[i] & 0xff;
            int b1 = i + 1 < end ? data[i + 1] & 0xff : 0;
            int b2 = i + 2 < end ? data[i + 2] & 0xff : 0;
            sb.append(ALPHABET[b0 >> 2]);
            sb.append(ALPHABET[((b0 & 3) << 4) | (b1 >> 4)]);
            sb.append(i + 1 < end ? ALPHABET[((b1 & 15) << 2) | (b2 >> 6)] : '=');
            sb.append(i + 2 < end ? ALPHABET[b2 & 63] : '=');
        }
        return sb.toString();
    }

    /** Writes the encoding of len bytes of data from off to out; returns the number of bytes written. */
    public int encode(byte[] data, int off, int len, OutputStream out) throws IOException {
        byte[] encoded = encode(data, off, len).getBytes();
        out.write(encoded);
        return encoded.length;
    }

    private static int valueOf(char c) {
        if (c >= 'A' && c <= 'Z') return c - 'A';
        if (c >= 'a' && c <= 'z') return c - 'a' + 26;
        if (c >= '0' && c <= '9') return c - '0' + 52;
        if (c == '+') return 62;
        if (c == '/') return 63;
        return -1;
    }

    /** Decodes s; whitespace is skipped, decoding stops at '='. Any other character throws. */
    public static byte[] decode(String s) throws IOException {
        byte[] out = new byte[s.length() * 3 / 4 + 3];
        int n = 0;
        int bits = 0;
        int count = 0;
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            if (c <= ' ') {
                continue;
            }
            if (c == '=') {
                break;
            }
            int v = valueOf(c);
            if (v < 0) {
                throw new IOException("invalid base64 character");
            }
            bits = (bits << 6) | v;
            count++;
            if (count == 4) {
                out[n++] = (byte) (bits >> 16);
                out[n++] = (byte) (bits >> 8);
                out[n++] = (byte) bits;
                bits = 0;
                count = 0;
            }
        }
        if (count == 1) {
            throw new IOException("truncated base64 input");
        }
        if (count == 2) {
            out[n++] = (byte) (bits >> 4);
        } else if (count == 3) {
            out[n++] = (byte) (bits >> 10);
            out[n++] = (byte) (bits >> 2);
        }
        byte[] result = new byte[n];
        System.arraycopy(out, 0, result, 0, n);
        return result;
    }
}
