package unnamed;

public final class MessageSender {
	private Session connection;

	public MessageSender(Session connection) {
		this.connection = connection;
	}

	/**
	 * Puts the text in the packet's to field (the vCard owner). After detach, calling this throws.
	 */
	public final void sendText(String text) {
		VCard packet = new VCard();
		Packet request = packet;
		packet.type2 = IqType.GET;
		request.to = text;
		this.connection.sendPacket(request);
	}

	public final void detach() {
		this.connection = null;
	}
}
