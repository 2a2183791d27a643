/*
 * Awaitable that blocks until the client's connection closes, then clears connectionActive; an
 * interrupted wait leaves it set.
 */
package unnamed;

public final class ReconnectTask extends ManagerBase implements Awaitable {
  
  public final void await() throws InterruptedException {
    this.client.connection.waitUntilClosed();
    this.client.connectionActive = false;
  }
}
