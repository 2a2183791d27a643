/*
 * Closed set of presence types, each a singleton stored in TYPES_BY_NAME under its string, so
 * fromString maps incoming text back to the shared instance.
 */
package unnamed;

import java.util.Hashtable;

public final class PresenceType {
    public static final PresenceType AVAILABLE = new PresenceType("available");
    public static final PresenceType UNAVAILABLE = new PresenceType("unavailable");
    public static final PresenceType SUBSCRIBE = new PresenceType("subscribe");
    public static final PresenceType SUBSCRIBED = new PresenceType("subscribed");
    public static final PresenceType UNSUBSCRIBE = new PresenceType("unsubscribe");
    public static final PresenceType UNSUBSCRIBED = new PresenceType("unsubscribed");
    public static final PresenceType PROBE = new PresenceType("probe");
    public static final PresenceType ERROR = new PresenceType("error");
    private static final Hashtable TYPES_BY_NAME = new Hashtable();
    public String value;

    static {
        TYPES_BY_NAME.put(AVAILABLE.toString(), AVAILABLE);
        TYPES_BY_NAME.put(UNAVAILABLE.toString(), UNAVAILABLE);
        TYPES_BY_NAME.put(SUBSCRIBE.toString(), SUBSCRIBE);
        TYPES_BY_NAME.put(SUBSCRIBED.toString(), SUBSCRIBED);
        TYPES_BY_NAME.put(UNSUBSCRIBE.toString(), UNSUBSCRIBE);
        TYPES_BY_NAME.put(UNSUBSCRIBED.toString(), UNSUBSCRIBED);
        TYPES_BY_NAME.put(PROBE.toString(), PROBE);
        TYPES_BY_NAME.put(ERROR.toString(), ERROR);
    }

    private PresenceType(String str) {
        this.value = str;
    }

    public final String toString() {
        return this.value;
    }

    /**
     * Unknown strings give null, and a null argument throws NullPointerException from Hashtable;
     * callers such as XmppEventHandler must handle a null presence type.
     */
    public static final PresenceType fromString(String str) {
        return (PresenceType) TYPES_BY_NAME.get(str);
    }

    /**
     * Equality goes by the value string alone; the getClass check rejects any object of another
     * type before the cast.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        PresenceType other = (PresenceType) obj;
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
     * Any two instances with equal values hash the same, which keeps hashCode consistent with
     * equals.
     */
    public final int hashCode() {
        return 203 + (this.value != null ? this.value.hashCode() : 0);
    }
}
