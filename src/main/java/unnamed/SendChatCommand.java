package unnamed;

/**
 * Sends one outgoing chat message to the chat's contact. When no request can be sent the message
 * stays in the outbox and BaseChatApp.onConnected sends it again after the next sign-in.
 */
public final class SendChatCommand extends ManagerBase implements Awaitable {
    public ImChatData chatInfo;
    public MessageDetails message;

    public final void await() throws InterruptedException {
        if (this.chatInfo == null || this.message == null) {
            throw new RuntimeException("chatInfo and message should not be null");
        }
        if (!isActive()) {
            System.out.println("SendChatCommand : Can not send request");
            return;
        }
        try {
            String recipient = this.chatInfo.chatId;
            if (StringUtil.isEmpty(recipient) && this.chatInfo.getAttendeeCount() > 0) {
                recipient = this.chatInfo.getAttendees()[0];
            }
            // A bare name gets string resource 70 appended, as for the other requests.
            if (recipient.indexOf("@") == -1) {
                recipient = new StringBuffer(String.valueOf(recipient)).append(StringResources.getString(70)).toString();
            }
            MessageSubmitter submitter = new MessageSubmitter(this.client.connection.getChatStore(), Long.toString(this.chatInfo.threadId), recipient, false);
            submitter.sendText(this.message.body);
            this.client.statusHandler.submitDA(this.chatInfo, this.message);
        } catch (Exception e) {
            this.client.statusHandler.notifyBDetailed(this.chatInfo.chatId, null, Integer.MAX_VALUE, e.toString());
        }
    }
}
