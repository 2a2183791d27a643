/*
 * Sends an unblock request for one username through the client's connection settings. A null
 * username throws at once, and an inactive manager only prints a line. Any exception from the send
 * goes to the status handler with code Integer.MAX_VALUE.
 */
package unnamed;

/**
 * Unblocks a user: the counterpart of SubscribeCommand, which blocks. username holds the username.
 */
public final class UnblockContactCommand extends ManagerBase implements Awaitable {
    public String username;

    public final void await() throws InterruptedException {
        if (this.username == null) {
            throw new RuntimeException("username should not be null");
        }
        if (!isActive()) {
            System.out.println("UnblockUserCommand : Can not send request");
            return;
        }
        try {
            // Works on a local copy so the field keeps the name as given; the failure report below
            // uses that unchanged name.
            String username = this.username;
            // Without an '@', string resource 70 is appended.
            if (username.indexOf("@") == -1) {
                username = new StringBuffer(String.valueOf(username)).append(StringResources.getString(70)).toString();
            }
            this.client.connection.getSettings().unblockContact(username);
        } catch (Exception e) {
            this.client.statusHandler.notifyWithCode(this.username, Integer.MAX_VALUE, e.toString());
        }
    }
}
