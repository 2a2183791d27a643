/*
 * Sends roster queries and edits over one Session and keeps a contact list. Rename, remove, block
 * and unblock all go through sendRosterItem, which wraps one RosterItem in a roster set query.
 * Subscription requests and probes go through the session's contact store instead. addBlocked
 * keeps at most one entry per username.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

public final class RosterManager {
    private Session connection;
    public Vector contacts;

    public RosterManager(Session talkConnection) {
        this.connection = talkConnection;
        this.contacts = new Vector();
    }

    public final void requestRoster() {
        RosterQuery rosterQuery = new RosterQuery();
        rosterQuery.type2 = IqType.GET;
        this.connection.sendPacket(rosterQuery);
    }

    /**
     * Result-type queries are not answered. Any other query gets an empty result IQ that echoes
     * its id, comes from the session's result value and goes to the fixed server domain.
     */
    public final void addRosterItem(RosterQuery rosterQuery) {
        if (rosterQuery.type2.equals(IqType.RESULT)) {
            return;
        }
        IqStanza reply = new IqStanza() {
            public final String getPayload() {
                return "";
            }
        };
        reply.from = this.connection.result;
        reply.type2 = IqType.RESULT;
        reply.id = rosterQuery.getId();
        reply.to = "gmail.com";
        this.connection.sendPacket(reply);
    }

    public final void requestSubscription(String str) {
        sendPresence(PresenceType.SUBSCRIBE, str);
    }

    private void sendPresence(PresenceType presenceType, String str) {
        this.connection.getContactStore().setPresenceOf(presenceType, str);
    }

    public final void renameContact(String str, String str2) {
        sendRosterItem(str, null, str2, null);
    }

    public final void removeContact(String str) {
        sendRosterItem(str, null, null, SubscriptionType.REMOVE);
    }

    public final void blockContact(String str) {
        sendRosterItem(str, MessageType.TYPE_B, null, null);
    }

    public final void unblockContact(String str) {
        sendRosterItem(str, MessageType.TYPE_P, null, null);
    }

    /**
     * Fields passed as null stay unset, but groupType is always assigned. Example:
     * blockContact("a") sends one item with jid "a" and groupType TYPE_B, and no name or
     * subscription.
     */
    private void sendRosterItem(String str, MessageType messageType, String str2, SubscriptionType subscriptionType) {
        RosterQuery rosterQuery = new RosterQuery();
        rosterQuery.type2 = IqType.SET;
        RosterItem item = new RosterItem();
        item.groupType = messageType;
        if (str2 != null) {
            item.name = str2;
        }
        if (subscriptionType != null) {
            item.subscription = subscriptionType;
        }
        item.jid = str;
        rosterQuery.addChild(item);
        this.connection.sendPacket(rosterQuery);
    }

    /**
     * Nothing is added when a contact with the same username is already listed.
     */
    public final void addBlocked(Object obj) {
        Contact contact = (Contact) obj;
        Enumeration elements = this.contacts.elements();
        while (elements.hasMoreElements()) {
            if (((Contact) elements.nextElement()).getUsername().equals(contact.getUsername())) {
                return;
            }
        }
        this.contacts.addElement(obj);
    }

    /**
     * Each match is removed and followed by a presence probe to that contact's address.
     */
    public final void removeBlocked(Object obj) {
        Contact contact = (Contact) obj;
        Enumeration elements = this.contacts.elements();
        while (elements.hasMoreElements()) {
            Contact existing = (Contact) elements.nextElement();
            if (existing.getUsername().equals(contact.getUsername())) {
                this.contacts.removeElement(existing);
                this.connection.getContactStore().contactPresence(PresenceType.PROBE, contact.address);
            }
        }
    }

    /**
     * Leaves contacts null, so a second call only prints and returns.
     */
    public final void dispose() {
        if (this.contacts == null) {
            System.out.println("here123 No Blocked contacts");
            return;
        }
        this.contacts.removeAllElements();
        this.contacts = null;
    }

    /**
     * Empties the list but keeps the Vector, and drops the session.
     */
    public final void release() {
        this.connection = null;
        clearVector(this.contacts);
    }

    private void clearVector(Vector vector) {
        if (vector != null) {
            vector.removeAllElements();
        }
    }
}
