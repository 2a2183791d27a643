/*
 * Wraps a connection and two fixed strings so callers can send chat text: the constructor's
 * alertText becomes each message's recipient and alertName its thread.
 */
package unnamed;

import java.io.IOException;

public final class MessageSubmitter {

    private ContactManager connection;

    private String account;

    private String channel;

    private boolean flag;

    public MessageSubmitter(ContactManager connection, String alertName, String alertText,
            boolean isAlert) {
        this.connection = connection;
        this.account = alertName;
        this.channel = alertText;
        this.flag = isAlert;
    }

    /**
     * Sends the provided text as a chat message through the connection.
     * 
     * @param text
     * @throws IOException
     */
    public final void sendText(String text) throws IOException {
        // Each call builds a fresh chat stanza; any IOException from the connection's send reaches
        // the caller unchanged.
        MessageStanza msg = new MessageStanza();
        msg.setBody(text, true);
        msg.type3 = MessageType.CHAT;
        msg.to = channel;
        msg.thread = account;
        this.connection.send(msg);

    }

}
