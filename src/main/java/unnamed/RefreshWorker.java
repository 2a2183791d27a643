package unnamed;

public final class RefreshWorker extends ManagerBase implements Awaitable {
    public final void await() throws InterruptedException {
        // Clears the suspended flag, then logs in again with the saved status text and last
        // status.
        this.application.suspended = false;
        TalkConnection connection;
        (connection = this.application.connection).login(this.application.statusText, this.application.lastStatus);
    }
}
