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

            if(im.presenceType.value.equals("subscribed"))
            {
                // ignore
            }
            else if(im.presenceType.value.equals("unsubscribed"))
            {
                // remove the contact
                client.statusHandler.submitTexts(im.from, null, null);
            }
            else if(im.presenceType.value.equals("subscribe"))
            {
                // approve directly without asking
                client.statusHandler.submitTextsPersist(im.from, null, null);
            }
        } catch(Exception e) { // invalid type
        }
    }
}
