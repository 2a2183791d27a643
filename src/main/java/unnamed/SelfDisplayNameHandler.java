package unnamed;

/**
 * Handles the user settings reply ("myDisplayName"): passes the account's display name to the
 * listener. (The icon store's cachedName is the own photo hash, which BuddyStatusHandler keeps.)
 */
public final class SelfDisplayNameHandler extends PacketHandler {
    public final void handle(Message message) {
        UserSettings settings = (UserSettings) message.payload;
        if (settings == null) {
            return;
        }
        this.client.statusHandler.submitText(settings.displayName);
    }
}
