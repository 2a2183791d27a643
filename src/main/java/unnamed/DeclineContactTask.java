package unnamed;

import java.io.IOException;

public final class DeclineContactTask extends ManagerBase implements Awaitable {
	public String contact;
	public String nickname;
	public Session connection;
	public PresenceManager session;

	public DeclineContactTask() {
		this.nickname = "";
	}

	/**
	 * IO failures are reported to the contact listener with code Integer.MAX_VALUE instead of
	 * being thrown.
	 */
	public final void await() throws InterruptedException {
		try {
			this.decline();
		} catch (IOException ex) {
			client.statusHandler.notifyBDetailed(this.contact, this.nickname, Integer.MAX_VALUE, ex.getMessage());
		}
	}

	public final void decline() throws InterruptedException, IOException {
		this.connection = client.connection;
		this.session = this.connection.getContactStore();
		System.out.println(new StringBuffer("----DeclineContact contact=").append(this.contact).toString());

		// A contact without "@" gets a suffix from the string resources appended.
		if (this.contact.indexOf("@") == -1) {
			String contact = this.contact;
			contact = new StringBuffer(String.valueOf(contact)).append(StringResources.getString(0x46)).toString();
			this.contact = contact;
		}

		this.session.setPresenceOf(PresenceType.UNSUBSCRIBED, this.contact);
	}
}
