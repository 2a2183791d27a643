/*
 * Holds the fields of an XMPP message stanza and writes them out as XML in getName. Attribute
 * values, subject and thread are escaped as they are written, but the body is written exactly as
 * stored. setBody with escape true is therefore what makes raw text XML-safe; with escape false
 * the caller must pass text already fit for the element. Subject, body and thread elements are
 * left out when null.
 */
package unnamed;

/** A message stanza. */
public final class MessageStanza extends Packet
{
    /**
     * A type of NORMAL is written as no type attribute at all.
     */
    public MessageType type3 = MessageType.NORMAL;
    private String body;
    public String language;
    public String subject;
    public String thread;
    
    /** Gets the message body. */
    public final String getBody()
    {
        System.out.println(new StringBuffer("Message Body is").append(this.body).toString());
        return this.body;
    }
    
    /** Sets message body. */
    public final void setBody(String body, boolean escape)
    {
        if (escape) {
            System.out.println(new StringBuffer("Body is ").append(body).toString());
            this.escapeBody(body);
        }
        else {
            // Stored as given; getName inserts it without escaping.
            this.body = body;
        }
    }

    /** @return The message serialized as XML. */
    public final String getName()
    {
        // Construct
        StringBuffer msg = new StringBuffer();
        msg.append("<message");
        
        // Add namespace
        if (this.xmlns != null) {
            msg.append(" xmlns=\"").append(escapeXml(this.xmlns)).append("\"");
        }
        
        // Add language
        if (this.language != null) {
            msg.append(" xml:lang=\"").append(escapeXml(this.language)).append("\"");
        }
        
        // Add id
        if (this.id != null) {
            msg.append(" id=\"").append(escapeXml(this.id)).append("\"");
        }
        
        // Add recipient
        if (this.to != null) {
            msg.append(" to=\"").append(escapeXml(this.to)).append("\"");
        }
        
        // Add from
        if (this.from != null) {
            msg.append(" from=\"").append(escapeXml(this.from)).append("\"");
        }
        
        // Add type
        if (!this.type3.equals(MessageType.NORMAL)) {
            // escapeXml writes the type through String.valueOf, so the attribute holds the text of
            // its toString.
            msg.append(" type=\"").append(escapeXml(this.type3)).append("\"");
        }
        msg.append(">");
        
        // Add subject
        if (this.subject != null) {
            msg.append("<subject>").append(escapeXml(this.subject)).append("</subject>");
        }
        // Add body
        if (this.body != null) {
            // No escaping here, since setBody has already fixed how the body is stored.
            msg.append("<body>").append(this.body).append("</body>");
        }
        // Add thread
        if (this.thread != null) {
            msg.append("<thread>").append(escapeXml(this.thread)).append("</thread>");
        }
        
        // Add subelements, if any
        msg.append(this.serializeChildren());
        msg.append("</message>");
        return msg.toString();
    }
    
    // Internal
    private static String escapeXml(Object value)
    {
        // String.valueOf lets non-String values such as the message type be escaped; a null value
        // would give the text "null".
        String s = String.valueOf(value);
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            char c = s.charAt(i);
            if (c == '&') {
                sb.append("&amp;");
            }
            else if (c == '<') {
                sb.append("&lt;");
            }
            else if (c == '>') {
                sb.append("&gt;");
            }
            else if (c == '"') {
                sb.append("&quot;");
            }
            else if (c == '\'') {
                sb.append("&#39;");
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }
    
    private void escapeBody(String s)
    {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < s.length(); ++i) {
            if (s.charAt(i) == '&') {
                sb.append("&amp;");
            }
            else if (s.charAt(i) == '<') {
                sb.append("&lt;");
            }
            else if (s.charAt(i) == '>') {
                sb.append("&gt;");
            }
            else if (s.charAt(i) == '"') {
                sb.append("&quot;");
            }
            else if (s.charAt(i) == '\'') {
                sb.append("&#39;");
            }
            else {
                sb.append(s.charAt(i));
            }
        }
        try {
            // Round-trips the escaped text through UTF-8 bytes; for ordinary text the result
            // equals the input.
            this.body = new String(sb.toString().getBytes("UTF-8"), "UTF-8");
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
}
