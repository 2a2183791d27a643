package unnamed;

/**
 * Class to contain a request to ignore a user.
 */
public final class SubscribeCommand extends ManagerBase implements Awaitable {

    /** user's username */
    public String      username;

    /** User's chatData object in the database */
    public ImChatData  chatData;

    /**
     * Send this ignore user command if a request can be sent.
     */
    public final void await() {
        // A null username is treated as a programming error. When no request can be sent, the call
        // is a silent no-op.
        if (username == null)
            throw new RuntimeException("username should not be null");

        if (!isActive()) {
            System.out.println("IgnoreUserCommand : Can not send request");
            return;
        }

        ignore();
    }

    /**
     * Block the user when no chat data exists for them; otherwise report result 30 for the user.
     * Any exception is reported with result Integer.MAX_VALUE.
     */
    public final void ignore() {
        try {
            RosterManager roster = client.connection.getSettings();
            System.out.println("----ignore user contact=" + username);
            chatData = client.contactStore.findRecordByKey(username);

            if (chatData == null) {
                // Without an '@', string resource 70 is appended. The username field keeps the
                // longer value after the call.
                if (username.indexOf("@") == -1) {
                    username += StringResources.getString(70);
                }

                roster.blockContact(username);

                return;
            }

            // This is reached only when chat data already exists for the user; such a user is not
            // blocked.
            client.statusHandler.notifyWithCode(username, 30, StringResources.getString(1185));
        } catch (Exception e) {
            // No exception leaves ignore(). The failure is reported with Integer.MAX_VALUE and the
            // exception text.
            client.statusHandler.notifyWithCode(username, Integer.MAX_VALUE, e.toString());
        }
    }
}
