package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * keeps the per-contact flags received in reply to a NoSaveSettingQuery
 */
public final class ContactManager {

    /**
     * abstraction wrapper for xmpp stream
     */
    private Session connection;

    /**
     * hash from JID to MessageSubmitter object
     */
    private Hashtable items;

    /**
     * constructor.
     * @param session associated Session
     */
    public ContactManager(Session session) {
        connection = session;
        items = new Hashtable();
    }
    
    /**
     * hash from JID to the Boolean flag of the last query result
     */
    private Hashtable pending;

    /**
     * clears the pending flags and sends a query request
     */
    public final void requestRoster() {
        pending = new Hashtable();
        NoSaveSettingQuery r = new NoSaveSettingQuery();
        r.type2 = IqType.GET;
        connection.sendPacket(r);
    }

    /**
     * method to send a packet through the xmpp protocol
     * @param m packet to transmit
     */
    public final void send(MessageStanza m) {
        connection.sendPacket(m);
    }

    /**
     * retrieves data
     * @param id retrieves an item
     * @return MessageSubmitter
     */
    public final MessageSubmitter getItem(String id) {
        return (MessageSubmitter)items.get(id);
    }

    /**
     * stores the flags of a result query
     * 
     * @param r result iq
     */
    public final void handleResult(NoSaveSettingQuery r) {
        if(r.type2==IqType.RESULT) { processItems(r); }
    }

    private void processItems(NoSaveSettingQuery query) {
        Vector lr = query.children;
        for(int i=0; i<lr.size(); ++i) {
            PrivacyListItem item = (PrivacyListItem)lr.elementAt(i);
            String jid = item.jid;
            boolean on = item.enabled;
            // add to hash
            pending.put(jid, new Boolean(on));
            getItem(jid);
        }
    }    

    /**
     * resets the entire state to uninitialized
     */
    public final void reset() {
        connection = null;
        if(items!=null) { items.clear(); items = null; } 
        if(pending!=null) { pending.clear(); pending = null; }
    }
}
