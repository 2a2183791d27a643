/*
 * Forwards calls from the IM client to the ChatEventListener held in connection, one listener
 * method per call, passing arguments unchanged. No method checks connection for null, so it must
 * be assigned before the first call. Three methods also update ServiceRegistry with the value 2:
 * sync marks it busy, while finish and submitCodeLogged mark it idle before forwarding. sync is
 * the only method that may skip the listener: when the client is already initialized it signs the
 * client out instead.
 */
package unnamed;

import java.util.Vector;

public final class ChannelFacade {
    /**
     * Public and assigned from outside; every method here dereferences it.
     */
    public ChatEventListener connection;
    /**
     * Read only by sync, for its initialized flag and signOut.
     */
    private ImClient config;

    public ChannelFacade(ImClient config) {
        this.config = config;
    }

    public final void notifyWithCode(String text, int code, String detail) {
        this.connection.onLoginError(text, code, detail);
    }

    public final void flush() {
        this.connection.onDisconnected();
    }

    public final void notifyDetailed(String text, String text1, int code, String detail) {
        this.connection.onErrorReply(text, text1, code, detail);
    }

    public final void submitItem(ImChatData chat) {
        this.connection.selectConversation(chat);
    }

    public final void submitEzWithCode(PresenceStatus status, int code, String detail) {
        this.connection.onStatusFailure(status, code, detail);
    }

    public final void submitEz(PresenceStatus status) {
        this.connection.updatePresence(status);
    }

    public final void submitCmAd(Contact contact, Group group) {
        this.connection.onContactRemoved(contact, group);
    }

    public final void submitCm(Contact contact) {
        this.connection.handleMessage(contact);
    }

    public final void submitAdDetailed(Group group, String text, int code, String detail) {
        this.connection.onContactError(group, text, code, detail);
    }

    public final void submitCmFlagged(Contact contact, boolean flagged, int code, String detail) {
        this.connection.onMessageError(contact, flagged, code, detail);
    }

    public final void notifyBDetailed(String text, String text1, int code, String detail) {
        this.connection.onDeliveryError(text, text1, code, detail);
    }

    public final void submitList(Vector list) {
        this.connection.refreshContactList(list);
    }

    public final void submitDCm(ImChatData chat, Contact contact) {
        this.connection.removeSystemMessage(chat, contact);
    }

    public final void reset() {
        this.connection.onConnected2();
    }

    public final void submitCode(int code, String detail) {
        this.connection.onFailure(code, detail);
    }

    public final void submitDCmA(ImChatData chat, Contact contact, MessageDetails message) {
        this.connection.sendMessage(chat, contact, message);
    }

    public final void submitDA(ImChatData chat, MessageDetails message) {
        this.connection.addMessage(chat, message);
    }

    public final void submitText(String text) {
        this.connection.setDisplayName(text);
    }

    public final void clearAll() {
        this.connection.onRosterUpdated();
    }

    public final void submitBDA(ImChatData chat, MessageDetails message) {
        this.connection.updateMessage(chat, message);
    }

    public final void submitTexts(String text, String text1, String text2) {
        this.connection.onContactUpdated(text, text1, text2);
    }

    public final void submitTextsPersist(String text, String text1, String text2) {
        // Same arguments as submitTexts, but goes to updateContactStatus with its last argument
        // fixed to true.
        this.connection.updateContactStatus(text, text1, text2, true);
    }

    public final void submitNamed(String text, int code, String detail) {
        this.connection.onStatusError(text, code, detail);
    }

    public final void submitCodeLogged(int code, String detail) {
        ServiceRegistry.setIdle(2);
        this.connection.onError(code, detail);
    }

    public final void sync() {
        ServiceRegistry.setBusy(2);
        // The busy mark is set before this check, so it is set on both branches.
        if (this.config.initialized) {
            this.config.signOut();
            return;
        }
        this.connection.onConnected();
    }

    public final void finish() {
        ServiceRegistry.setIdle(2);
        this.connection.onClosed();
    }

    public final void pause() {
        this.connection.onReconnecting();
    }

    /**
     * Calls the listener's no-argument onError, unlike submitCodeLogged, which passes a code and
     * detail.
     */
    public final void resume() {
        this.connection.onError();
    }
}
