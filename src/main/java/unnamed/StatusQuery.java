/*
 * Builds the shared-status query element of an IQ. For type SET it writes the status text, the
 * show value, the default and dnd status lists and the invisible flag; for any other type it
 * writes only an empty self-closed query element. Every text value passes through escapeXml.
 */
package unnamed;

import java.util.Vector;

public final class StatusQuery extends IqStanza
{
    public String status;
    public String show;
    public Vector dndStatuses;
    public Vector statuses;
    public boolean invisible;
    
    public final String getPayload() {
        final StringBuffer sb;
        (sb = new StringBuffer()).append("<query xmlns='google:shared-status' version='2'");
        if (this.type2.equals(IqType.SET)) {
            sb.append(">");
            sb.append("<status");
            // A null status becomes an empty <status/>, while show is always written between tags.
            if (this.status == null) {
                sb.append("/>");
            }
            else {
                sb.append(">").append(escapeXml(this.status)).append("</status>");
            }
            sb.append("<show>").append(escapeXml(this.show)).append("</show>");
            // Each list is written only when its vector is non-null; an empty vector still yields
            // an empty status-list element. Its elements are cast to String.
            if (this.statuses != null) {
                sb.append("<status-list show=\"default\">");
                for (int i = 0; i < this.statuses.size(); ++i) {
                    sb.append("<status>");
                    sb.append(escapeXml((String)this.statuses.elementAt(i)));
                    sb.append("</status>");
                }
                sb.append("</status-list>");
            }
            if (this.dndStatuses != null) {
                sb.append("<status-list show=\"dnd\">");
                for (int j = 0; j < this.dndStatuses.size(); ++j) {
                    sb.append("<status>");
                    sb.append(escapeXml((String)this.dndStatuses.elementAt(j)));
                    sb.append("</status>");
                }
                sb.append("</status-list>");
            }
            // The flag is written as the text "true" or "false".
            sb.append("<invisible value=\"").append(new Boolean(this.invisible).toString()).append("\"/>");
            sb.append("</query>");
        }
        else {
            sb.append("/>");
        }
        return sb.toString();
    }
    
    /**
     * Replaces the five XML special characters with entities, so "a<b & 'c'" becomes "a&lt;b &amp;
     * &apos;c&apos;". String.valueOf turns null into the four letters "null".
     */
    private static String escapeXml(final String value) {
        final String s = String.valueOf(value);
        final StringBuffer out = new StringBuffer(s.length());
        for (int i = 0; i < s.length(); ++i) {
            final char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c); break;
            }
        }
        return out.toString();
    }
    
    public StatusQuery() {
        this.status = null;
        this.show = null;
        this.dndStatuses = null;
        this.statuses = null;
        this.invisible = false;
    }
}
