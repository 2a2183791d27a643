/*
 * Holds one roster entry and renders it as an empty <item> XML element. The jid and name are
 * escaped through appendEscaped, while subscription, ask and groupType are written through their
 * string form without escaping. The constructor sets groupType to MessageType.TYPE_P, so the gr:t
 * attribute is written unless a caller clears it.
 */
package unnamed;

/**
 * Object representing a Jabber Roster Item.
 */
public final class RosterItem implements XmlNode {
	public String jid;
	public String name;

	public SubscriptionType subscription;
	public SubscriptionType ask;
	public MessageType groupType;

	public RosterItem() {
		groupType = MessageType.TYPE_P;
	}

	public final String toXml() {
		StringBuffer str = new StringBuffer();
		str.append("<item jid=\"");
		appendEscaped(str, jid);
		str.append("\" ");
		if (name != null) {
			str.append("name=\"");
			appendEscaped(str, name);
			str.append("\" ");
		}// end name
		if (subscription != null) {
			str.append("subscription=\"").append(subscription).append("\" ");
		}// end subscription
		if (ask != null) {
			str.append("ask=\"").append(ask).append("\" ");
		}// end ask
		if (groupType != null) {
			str.append("gr:t=\"").append(groupType).append("\"");
		}// end group type

		str.append(">");
		str.append("</item>");
		return (str.toString());
	}// end toXml()

	/**
	 * A null value appends "null" as the StringBuffer does, so a missing jid shows as jid="null".
	 * Otherwise each character is copied, and the five XML special characters become entities, so
	 * "a&b" is written as "a&amp;b".
	 */
	private static void appendEscaped(StringBuffer out, String value) {
		if (value == null) {
			out.append(value);
			return;
		}
		for (int i = 0; i < value.length(); i++) {
			char c = value.charAt(i);
			switch (c) {
				case '&': out.append("&amp;"); break;
				case '<': out.append("&lt;"); break;
				case '>': out.append("&gt;"); break;
				case '"': out.append("&quot;"); break;
				case '\'': out.append("&apos;"); break;
				default: out.append(c); break;
			}
		}
	}
}// end of RosterItem
