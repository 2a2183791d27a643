package unnamed;

public final class PlainAuthStanza extends IqStanza {
	private String username;
	private String password;

	public PlainAuthStanza(String username, String password) {
		this.username = username;
		this.password = password;
	}

	public final String getPayload() {
		StringBuffer buf = new StringBuffer();
		buf.append("<auth xmlns='urn:ietf:params:xml:ns:xmpp-sasl' mechanism='PLAIN'  xmlns:ga='http://www.google.com/talk/protocol/auth' ga:client-uses-full-bind-result='true' >");
		String username = new StringBuffer(String.valueOf(this.username)).append("@").append("gmail.com").toString();
		String password = this.password;
		username = new StringBuffer(String.valueOf(username)).append("\u0000").append(this.username).toString();
		password = new StringBuffer(String.valueOf(username)).append("\u0000").append(password).toString();
		byte[] bytes = password.getBytes();
		String encoded = Base64.encode(bytes, 0, bytes.length);
		buf.append(encoded);
		buf.append("</auth>");
		return buf.toString();
	}

	public final String getName() {
		return this.getPayload();
	}
}
