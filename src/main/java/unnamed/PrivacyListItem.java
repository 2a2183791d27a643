/*
 * Serializes one jid and its enabled state as a self-closing item XML element whose value
 * attribute is "enabled" or "disabled".
 */
package unnamed;

public final class PrivacyListItem
  implements XmlNode
{
  public String jid;
  public boolean enabled;

  public final String toXml()
  {
    StringBuffer buffer;
    (buffer = new StringBuffer()).append("<item xmlns=\"google:nosave\" jid= \"").append(this.jid).append("\" ");
    buffer.append("value = ");
    if (this.enabled)
      buffer.append("\"enabled\"/>");
    else
      buffer.append("\"disabled\"/>");
    return buffer.toString();
  }
}
