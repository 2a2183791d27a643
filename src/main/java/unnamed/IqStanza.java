/*
 * Builds the XML text of an iq stanza: an opening tag carrying id, optional to and from, and a
 * type, then the subclass payload and the closing tag. The type defaults to GET; if it is set to
 * null, "get" is written instead.
 */
package unnamed;

public abstract class IqStanza extends Packet {
	public IqType type2;

	public IqStanza() {
		this.type2 = IqType.GET;
	}

	public String getName() {
		StringBuffer buf = new StringBuffer();
		buf.append("<iq ");
		String idAttr = new StringBuffer("id=\"").append(this.getId()).append("\" ").toString();
		buf.append(idAttr);

		if (this.to != null) {
			buf.append("to=\"").append(this.to).append("\" ");
		}

		if (this.from != null) {
			buf.append("from=\"").append(this.from).append("\" ");
		}

		if (this.type2 == null) {
			buf.append("type=\"get\">");
		} else {
			// For example, with id 5, no to or from, and a payload of "<q/>", the result is <iq
			// id="5" type="get"><q/></iq>.
			buf.append("type=\"").append(this.type2.value).append("\">");
		}

		// A null payload gives an empty element body.
		String payload = this.getPayload();

		if (payload != null) {
			buf.append(payload);
		}

		buf.append("</iq>");
		return buf.toString();
	}

	public abstract String getPayload();
}
