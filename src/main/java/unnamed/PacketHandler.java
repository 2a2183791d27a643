package unnamed;

public abstract class PacketHandler
{
  public ImClient stream;

  /**
   * Subclasses implement handle. stream is a public field that this class never sets.
   */
  public abstract void handle(Message message);
}
