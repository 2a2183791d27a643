/*
 * Builds a 14-entry emoticon table on top of CompletionList, and builds it only once. Each row has
 * a primary character sequence in keys and, for most rows, an alternate spelling in altKeys; one
 * image id is shared by the whole table. getInstance creates the single instance and fills the
 * table, but only after GtalkApp reports an instance. Until then getInstance returns null, and a
 * later call tries again.
 */
package unnamed;

/**
 * This class holds the table of emoticons.
 */
public final class Emoticons extends CompletionList {

    //------------------------------------------------------------------
    // Private data types and constants
    //------------------------------------------------------------------

    private static Emoticons instance = null;
    /**
     * Set at the end of initTable so repeat calls leave the arrays untouched.
     */
    private boolean initialized = false;

    private void initTable() {
        if (initialized) {
            return;
        }

        this.imageId = Resources.getInstance().getImageId(80, 10007);
        // count must match the number of rows filled below, since keys and altKeys are both sized
        // from it.
        this.count = 14;
        keys = new char[count][];
        altKeys = new char[count][];

        int i = 0;
        // i advances with each altKeys assignment, or with the keys assignment on rows without an
        // alternate, so each row index is used once.
        keys[i] = new char[] {
            'B', '-', ')'
        };
        altKeys[i++] = new char[] {
            'B', '-', ')'
        };
        keys[i] = new char[] {
            'x', '-', '('
        };
        altKeys[i++] = new char[] {
            'X', '-', '('
        };
        keys[i] = new char[] {
            '}', ':', '-', ')'
        };
        altKeys[i++] = new char[] {
            '}', ':', '-', ')'
        };
        keys[i] = new char[] {
            ':', '('
        };
        altKeys[i++] = new char[] {
            ':', '-', '('
        };
        keys[i] = new char[] {
            ':', '-', 'D'
        };
        altKeys[i++] = new char[] {
            ':', 'D'
        };
        // Rows 5 (<3), 12 (>.<) and 13 (;)) set only keys, so their altKeys slots stay null.
        keys[i++] = new char[] {
            '<', '3'
        };
        keys[i] = new char[] {
            ':', '-', 'o'
        };
        altKeys[i++] = new char[] {
            ':', '-', '0'
        };
        keys[i] = new char[] {
            ':', '-', '/'
        };
        altKeys[i++] = new char[] {
            ':', '-', '/'
        };
        keys[i] = new char[] {
            ':', ')'
        };
        altKeys[i++] = new char[] {
            ':', '-', ')'
        };
        keys[i] = new char[] {
            ':', '-', '|'
        };
        altKeys[i++] = new char[] {
            ':', '-', '|'
        };
        keys[i] = new char[] {
            ':', '\'', '('
        };
        altKeys[i++] = new char[] {
            ':', '\'', '('
        };
        keys[i] = new char[] {
            ':', '-', 'P'
        };
        altKeys[i++] = new char[] {
            ':', 'P'
        };
        keys[i++] = new char[] {
            '>', '.', '<'
        };
        keys[i++] = new char[] {
            ';', ')'
        };

        initialized = true;
    }

    /**
     * Synchronized so that concurrent first calls create and fill only one instance.
     */
    public static final synchronized Emoticons getInstance() {
        if (instance == null) {
            if (GtalkApp.hasInstance()) {
                instance = new Emoticons();
                instance.initTable();
            }
        }
        return instance;
    }

    public final boolean isCaseSensitive() {
        return false;
    }
}
