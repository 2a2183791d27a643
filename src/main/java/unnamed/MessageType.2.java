package unnamed;

import java.util.Hashtable;

/** Types values for the "type" attribute on a message stanza. */
public final class MessageType
{
    private String value;
    private static final Hashtable byName = new Hashtable();
    public static final MessageType CHAT = new MessageType("chat");
    public static final MessageType GROUP_CHAT = new MessageType("groupchat");
    public static final MessageType HEADLINE = new MessageType("headline");
    public static final MessageType NORMAL = new MessageType("normal");
    public static final MessageType ERROR = new MessageType("error");
    
    
    /**
     * Constructs.
     *
     * @param value The message type value
     */
    private MessageType(String value)
    { this.value = value; }
    
    /**
     * Converts from string.
     */
    public static final MessageType fromString(String value)
    { return (MessageType)byName.get(value); }
    
    public final String toString()
    { return this.value; }
    
    public final boolean equals(Object other)
    {
        if (other == null) {
            return false;
        }
        if (this.getClass() != other.getClass()) {
            return false;
        }
        MessageType _other = (MessageType)other;
        if (this.value == null ? _other.value != null : !this.value.equals(_other.value)) {
            return false;
        }
        return true;
    }
    
    public final int hashCode()
    {
        int hash = 7;
        hash = 89 * hash + (this.value != null ? this.value.hashCode() : 0);
        return hash;
    }
    
    // Static initializer
    static {
        byName.put(CHAT.toString(), CHAT);
        byName.put(GROUP_CHAT.toString(), GROUP_CHAT);
        byName.put(HEADLINE.toString(), HEADLINE);
        byName.put(NORMAL.toString(), NORMAL);
        byName.put(ERROR.toString(), ERROR);
    }
}
