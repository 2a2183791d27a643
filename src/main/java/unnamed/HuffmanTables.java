package unnamed;

/**
 * Extra-bit counts of the deflate code alphabets (RFC 1951, 3.2.5 and 3.2.7): length codes
 * 257-285, distance codes 0-29 and code-length codes 0-18.
 */
public final class HuffmanTables {
    public static final int[] literalBaseValues = new int[] {
        0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2, 3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0
    };

    public static final int[] distanceBaseValues = new int[] {
        0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6, 7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13
    };

    public static final int[] codeLengthBaseValues = new int[] {
        0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 2, 3, 7
    };

    private HuffmanTables() {
    }
}
