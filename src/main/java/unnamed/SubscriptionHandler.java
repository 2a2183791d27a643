package unnamed;

/**
 * subscription stanza handler
 */
public final class SubscriptionHandler extends PacketHandler {

    /**
     * reacts to the subscription type of the received stanza, other types are ignored
     */
    public final void handle(Message p) {
        try {
            ContactStanza im = (ContactStanza)p.payload;

            if(im.presence.type.equals("subscribed"))
            {
                // ignore
            }
            else if(im.presence.type.equals("unsubscribed"))
            {
                // remove the contact
                stream.contacts.removeContact(im.from, null, null);
            }
            else if(im.presence.type.equals("subscribe"))
            {
                // approve directly without asking
                stream.contacts.approveContact(im.from, null, null);
            }
        } catch(Exception e) { // invalid type
        }
    }
}
