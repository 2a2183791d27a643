package unnamed;

public abstract class PacketHandler
{
  public ImClient client;

  /**
   * Subclasses implement handle. client is a public field that this class never sets.
   */
  public abstract void handle(Message message);
}
