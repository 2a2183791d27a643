package unnamed;

/**
 * Asks the server again for the account's shared status, per-contact settings and user settings
 * (XmppEventHandler.start through Session.keepAlive).
 */
public final class BlockedListUpdater extends ManagerBase implements Awaitable {
    public final void await() throws InterruptedException {
        if (!isActive()) {
            System.out.println("BlockedListUpdater : Can not send request");
            return;
        }
        this.client.connection.keepAlive();
    }
}
