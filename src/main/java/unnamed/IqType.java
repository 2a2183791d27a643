/*
 * Closed set of IQ stanza types (get, set, result, error), each a singleton stored in
 * TYPES_BY_NAME under its string.
 */
package unnamed;

import java.util.Hashtable;

public final class IqType {
    public static final IqType GET = new IqType("get");
    public static final IqType SET = new IqType("set");
    public static final IqType RESULT = new IqType("result");
    public static final IqType ERROR = new IqType("error");
    private static final Hashtable TYPES_BY_NAME = new Hashtable();
    public String value;

    static {
        TYPES_BY_NAME.put(GET.toString(), GET);
        TYPES_BY_NAME.put(SET.toString(), SET);
        TYPES_BY_NAME.put(RESULT.toString(), RESULT);
        TYPES_BY_NAME.put(ERROR.toString(), ERROR);
    }

    private IqType(String str) {
        this.value = str;
    }

    /**
     * Any string other than the four values gives null; a null argument throws
     * NullPointerException from Hashtable.
     */
    public static final IqType fromString(String str) {
        return (IqType) TYPES_BY_NAME.get(str);
    }

    public final String toString() {
        return this.value;
    }

    /**
     * Equality goes by the value string, and the private constructor leaves the four constants as
     * the only instances.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        IqType other = (IqType) obj;
        if (this.value == null) {
            if (other.value != null) {
                return false;
            }
            return true;
        } else if (!this.value.equals(other.value)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Equal values give equal hashes, which keeps this consistent with equals.
     */
    public final int hashCode() {
        return 371 + (this.value != null ? this.value.hashCode() : 0);
    }
}
