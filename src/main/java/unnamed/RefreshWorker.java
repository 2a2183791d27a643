package unnamed;

public final class RefreshWorker extends ManagerBase implements Awaitable {
    public final void await() throws InterruptedException {
        // Clears the suspended flag, then logs in again with the saved status text and last
        // status.
        this.client.suspended = false;
        Session connection;
        (connection = this.client.connection).login(this.client.statusText, this.client.lastStatus);
    }
}
