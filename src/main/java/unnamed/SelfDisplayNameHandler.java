package unnamed;

/**
 * Handles the user settings reply ("myDisplayName"): passes the account's display name to the
 * listener and keeps it in the icon store for comparing the own presence.
 */
public final class SelfDisplayNameHandler extends PacketHandler {
    public final void handle(Message message) {
        UserSettings settings = (UserSettings) message.payload;
        if (settings == null) {
            return;
        }
        if (this.client.avatarLoader != null) {
            this.client.avatarLoader.cachedName = settings.displayName;
        }
        this.client.statusHandler.submitText(settings.displayName);
    }
}
