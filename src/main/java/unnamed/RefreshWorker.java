package unnamed;

public final class RefreshWorker extends ManagerBase implements Awaitable {
    public final void await() throws InterruptedException {
        // Clears the suspended flag and the first-roster flag (so the new session's first roster
        // sends the initial presence again), then logs in with the saved status text and last
        // status.
        this.client.suspended = false;
        this.client.domain = false;
        Session connection;
        (connection = this.client.connection).login(this.client.statusText, this.client.lastStatus);
    }
}
