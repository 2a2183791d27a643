package unnamed;

/**
 * Base of the commands run on ImClient's command thread. client is set by whoever queues the command.
 */
public abstract class ManagerBase {
    public ImClient client;

    /**
     * A request can be sent only while the connection is up and the client is not suspended.
     */
    public boolean isActive() {
        return this.client != null && this.client.connection != null && this.client.connection.isConnected() && !this.client.suspended;
    }
}
