package unnamed;

/**
 * The last message announced by a push notification, kept on the controller (BaseItem.pendingEvent)
 * until the conversation view shows it as a temporary message. pending is cleared once it is handled.
 */
public final class PushMessageEvent {
    public boolean pending;
    public long timestamp;
    public String sender;
    public String body;
    public boolean truncated;
}
