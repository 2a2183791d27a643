/*
 * Declares callbacks for connection state changes, conversation and message updates, presence and
 * display-name changes, contact-list changes and error reports, on top of those inherited from
 * ChatListener. An implementer has to supply every one, because the interface has no default
 * bodies.
 */
package unnamed;

import java.util.Vector;

/**
 * Receiver of the IM client's events, reached through ChannelFacade. BaseChatApp implements it.
 */
public interface ChatEventListener extends ChatListener {
    void setActive(boolean active);

    void onConnected2();

    void onDisconnected();

    void onRosterUpdated();

    void onReconnecting();

    /**
     * Unlike the other error and failure callbacks, which each take a numeric code followed by a
     * detail string, this one carries no details.
     */
    void onError();

    void selectConversation(ImChatData chat);

    void addMessage(ImChatData chat, MessageDetails message);

    void updateMessage(ImChatData chat, MessageDetails message);

    void sendMessage(ImChatData chat, Contact contact, MessageDetails message);

    void removeSystemMessage(ImChatData chat, Contact contact);

    void updatePresence(PresenceStatus status);

    void onStatusFailure(PresenceStatus status, int code, String detail);

    void setDisplayName(String name);

    void handleMessage(Contact contact);

    void onContactRemoved(Contact contact, Group group);

    void onContactUpdated(String address, String nickName, String groups);

    void updateContactStatus(String address, String displayName, String courtesyName, boolean force);

    /**
     * The Vector is raw, so the compiler does not check its element type and implementers cast the
     * elements themselves.
     */
    void refreshContactList(Vector contactList);

    void onStatusError(String userName, int code, String detail);

    void onLoginError(String text, int code, String detail);

    void onErrorReply(String text, String text1, int code, String detail);

    void onDeliveryError(String text, String text1, int code, String detail);

    void onContactError(Group group, String text, int code, String detail);

    void onMessageError(Contact contact, boolean flagged, int code, String detail);

    void onFailure(int code, String detail);
}
