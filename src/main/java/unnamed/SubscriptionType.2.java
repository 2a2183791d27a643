package unnamed;

import java.util.Hashtable;

/**
 * The value object for the pending subscription request of a roster item.
 */

public final class SubscriptionType {
    // Add the subscription request
    public static final SubscriptionType SUBSCRIBE = new SubscriptionType("subscribe");
    // Removes the subscription
    public static final SubscriptionType UNSUBSCRIBE = new SubscriptionType("unsubscribe");
    /**
     * Maps wire names to the two shared instances; fromName gives null for other names and throws
     * on a null name.
     */
    private static final Hashtable BY_NAME = new Hashtable();

    static {
        BY_NAME.put("subscribe", SUBSCRIBE);
        BY_NAME.put("unsubscribe", UNSUBSCRIBE);
    }

    private String name;

    /**
     * Private, so only SUBSCRIBE and UNSUBSCRIBE exist and equals compares by identity.
     */
    private SubscriptionType(String name) {
        this.name = name;
    }

    public static final SubscriptionType fromName(String name) {
        return (SubscriptionType) BY_NAME.get(name);
    }

    public final String toString() {
        return this.name;
    }
}
