/*
 * Produces the XML stream opening tag, with a fixed to attribute and the client and stream
 * namespaces, or the closing tag when open is false.
 */
package unnamed;

public final class StreamHeader extends Packet
{
  public boolean open = true;

  public StreamHeader(boolean open)
  {
    this.open = open;
  }

  public final String getName()
  {
    StringBuffer buffer = new StringBuffer();
    if (this.open)
    {
      // The opening tag ends with '>' rather than '/>', because the stream stays open until the
      // closing tag is sent.
      buffer.append("<stream:stream");
      buffer.append(" to=\"gmail.com\"");
      buffer.append(" xmlns=\"jabber:client\"");
      buffer.append(" xmlns:stream=\"http://etherx.jabber.org/streams\"");
      buffer.append(" version=\"1.0\">");
    }
    else
    {
      buffer.append("</stream:stream>");
    }
    return buffer.toString();
  }
}
