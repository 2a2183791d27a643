/*
 * Builds the XML payload of an XMPP resource-binding IQ in the urn:ietf:params:xml:ns:xmpp-bind
 * namespace. The type goes into the inherited type2 field, and the bind element holds optional
 * resource and jid children, each escaped and left out when null.
 */
package unnamed;

public final class BindRequest extends IqStanza 
{
	private String jid;
	private String resource;

	public BindRequest(IqType type, String jid, String resource) 
	{
		this.type2 = type;
		this.jid = jid;
		this.resource = resource;
	}
	
	/**
	 * Resource is written before jid. With both null the result is an empty bind element. For
	 * example, resource "a<b" alone gives <bind ...><resource>a&lt;b</resource></bind>.
	 */
	public final String getPayload() 
	{
		StringBuffer buf = new StringBuffer();
		buf.append("<bind xmlns=\"urn:ietf:params:xml:ns:xmpp-bind\">");
        if (resource != null) 
        {
	        buf.append("<resource>").append(escape(resource)).append("</resource>");
        }
        if (jid != null) 
        {
	        buf.append("<jid>").append(escape(jid)).append("</jid>");
        }
        buf.append("</bind>");
        return buf.toString();
	}

	// escapes XML markup characters so a value cannot break out of its element
	private static String escape(String value) 
	{
		StringBuffer out = new StringBuffer();
		for (int i = 0; i < value.length(); i++) 
		{
			char ch = value.charAt(i);
			if (ch == '&') 
			{
				out.append("&amp;");
			}
			else if (ch == '<') 
			{
				out.append("&lt;");
			}
			else if (ch == '>') 
			{
				out.append("&gt;");
			}
			else 
			{
				out.append(ch);
			}
		}
		return out.toString();
	}
}
