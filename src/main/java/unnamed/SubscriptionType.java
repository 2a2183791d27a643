/*
 * Roster subscription values, each a singleton stored under its string. fromString and its alias
 * fromName return the shared instance, or null for any other string. RosterManager sends REMOVE to
 * delete an item.
 */
package unnamed;

import java.util.Hashtable;

public final class SubscriptionType {
    public static final SubscriptionType NONE = new SubscriptionType("none");
    public static final SubscriptionType TO = new SubscriptionType("to");
    public static final SubscriptionType FROM = new SubscriptionType("from");
    public static final SubscriptionType BOTH = new SubscriptionType("both");
    public static final SubscriptionType REMOVE = new SubscriptionType("remove");
    // The pending subscription request of a roster item (ask): add the subscription request
    public static final SubscriptionType SUBSCRIBE = new SubscriptionType("subscribe");
    // Removes the subscription
    public static final SubscriptionType UNSUBSCRIBE = new SubscriptionType("unsubscribe");
    private static final Hashtable TYPES_BY_NAME = new Hashtable();
    private String value;

    static {
        TYPES_BY_NAME.put(NONE.toString(), NONE);
        TYPES_BY_NAME.put(TO.toString(), TO);
        TYPES_BY_NAME.put(FROM.toString(), FROM);
        TYPES_BY_NAME.put(BOTH.toString(), BOTH);
        TYPES_BY_NAME.put(REMOVE.toString(), REMOVE);
        // Literal keys are used here, and they match each constant's value.
        TYPES_BY_NAME.put("subscribe", SUBSCRIBE);
        TYPES_BY_NAME.put("unsubscribe", UNSUBSCRIBE);
    }

    private SubscriptionType(String str) {
        this.value = str;
    }

    public static final SubscriptionType fromString(String str) {
        return (SubscriptionType) TYPES_BY_NAME.get(str);
    }

    public static final SubscriptionType fromName(String name) {
        return fromString(name);
    }

    /**
     * With no equals override, comparison is by identity, which holds because lookups always
     * return the shared instances.
     */
    public final String toString() {
        return this.value;
    }
}
