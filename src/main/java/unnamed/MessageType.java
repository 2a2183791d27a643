package unnamed;

import java.util.Hashtable;

/**
 * Group type values for roster items (gr:t) and the values of a message stanza's "type".
 * Group type values for roster items. RosterManager sends TYPE_B to block and TYPE_P to unblock.
 * fromString returns null for other strings.
 */
public final class MessageType {
    public static final MessageType TYPE_P = new MessageType("P");
    public static final MessageType TYPE_B = new MessageType("B");
    public static final MessageType TYPE_H = new MessageType("H");
    /** Types values for the "type" attribute on a message stanza. */
    public static final MessageType CHAT = new MessageType("chat");
    public static final MessageType GROUP_CHAT = new MessageType("groupchat");
    public static final MessageType HEADLINE = new MessageType("headline");
    public static final MessageType NORMAL = new MessageType("normal");
    public static final MessageType ERROR = new MessageType("error");
    private static final Hashtable TYPES_BY_NAME = new Hashtable();
    private String value;

    static {
        TYPES_BY_NAME.put(TYPE_P.toString(), TYPE_P);
        TYPES_BY_NAME.put(TYPE_B.toString(), TYPE_B);
        TYPES_BY_NAME.put(TYPE_H.toString(), TYPE_H);
        TYPES_BY_NAME.put(CHAT.toString(), CHAT);
        TYPES_BY_NAME.put(GROUP_CHAT.toString(), GROUP_CHAT);
        TYPES_BY_NAME.put(HEADLINE.toString(), HEADLINE);
        TYPES_BY_NAME.put(NORMAL.toString(), NORMAL);
        TYPES_BY_NAME.put(ERROR.toString(), ERROR);
    }

    private MessageType(String str) {
        this.value = str;
    }

    public static final MessageType fromString(String str) {
        return (MessageType) TYPES_BY_NAME.get(str);
    }

    public final String toString() {
        return this.value;
    }

    /**
     * Equality is by value string, matching hashCode.
     */
    public final boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        MessageType other = (MessageType) obj;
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

    public final int hashCode() {
        return 259 + (this.value != null ? this.value.hashCode() : 0);
    }
}
