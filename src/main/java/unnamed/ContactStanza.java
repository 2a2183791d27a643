package unnamed;

/**
 * A presence stanza: incoming presence of a contact (type, show, status, priority, photo hash)
 * and the outgoing available, directed and subscription presences. A null presenceType stands for
 * an available presence without a type attribute.
 */
public final class ContactStanza extends Packet {
    public PresenceType presenceType;
    public Presence show;
    public String status;
    public String photo;
    public int priority;

    public ContactStanza() {
        this.presenceType = null;
        this.show = null;
        this.status = null;
        this.photo = null;
        this.priority = 0;
    }

    public final String getName() {
        StringBuffer sb = new StringBuffer();
        sb.append("<presence");
        if (this.to != null) {
            sb.append(" to=\"").append(this.to).append("\"");
        }
        if (this.presenceType != null && !PresenceType.AVAILABLE.equals(this.presenceType)) {
            sb.append(" type=\"").append(this.presenceType.value).append("\"");
        }
        sb.append(">");
        // Plain availability is sent without a show element.
        if (this.show != null && !Presence.AVAILABLE.equals(this.show)) {
            sb.append("<show>").append(this.show.value).append("</show>");
        }
        // The status text arrives already escaped (PresenceManager.escapeStatus).
        if (this.status != null) {
            sb.append("<status>").append(this.status).append("</status>");
        }
        sb.append("</presence>");
        return sb.toString();
    }
}
