package unnamed;

public final class MessageSender {
	private TalkConnection connection;

	public MessageSender(TalkConnection connection) {
		this.connection = connection;
	}

	/**
	 * Puts the text in the packet's type field. After detach, calling this throws.
	 */
	public final void sendText(String text) {
		VCard packet = new VCard();
		Packet request = packet;
		packet.type2 = IqType.GET;
		request.type = text;
		this.connection.sendPacket(request);
	}

	public final void detach() {
		this.connection = null;
	}
}
