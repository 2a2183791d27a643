/*
 * Packet handler whose handle method ignores every message it receives.
 */
package unnamed;

public final class NoOpHandler extends PacketHandler {
  
  public NoOpHandler() {
    super();
  }

  public final void handle( Message stanza )
  {
  }
}
