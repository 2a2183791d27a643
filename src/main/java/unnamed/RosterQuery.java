package unnamed;

/**
 * roster query
 */
public final class RosterQuery extends IqStanza {
    /**
     * builds the roster query element with the google roster extension attributes
     */
    public final String getPayload() {
        StringBuffer b = new StringBuffer();

        b.append("<query xmlns=\"jabber:iq:roster\" xmlns:gr=\"google:roster\" gr:ext=\"2\"");
        String itemStuff = serializeChildren();
        if(itemStuff.length()==0) { b.append("/>"); }
        else {
            b.append(">"); b.append(itemStuff); b.append("</query>"); }
        return b.toString();
    }
}
