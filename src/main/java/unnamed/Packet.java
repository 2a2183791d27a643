/*
 * The base for stanzas that carry an id, to and from addresses, a namespace, an error payload and
 * a list of child XML nodes; each subclass supplies its element name. Ids are created lazily from
 * a random five-character prefix chosen once when the class loads, followed by a counter starting
 * at 1, so successive packets get the prefix plus 1, 2, 3. serializeChildren concatenates each
 * child's toXml in the order the children were added.
 */
package unnamed;

import java.util.Vector;

public abstract class Packet
{
    public Vector children;
    public String id;
    /** Recipient, written as the "to" attribute. */
    public String to;
    public String from;
    /** Namespace of the stanza, when one is written. */
    public String xmlns;
    public ErrorInfo payload;
    private static long idCounter;
    private static String idPrefix;
    
    public Packet() {
        this.id = null;
        this.to = null;
        this.from = null;
        this.xmlns = null;
        this.payload = null;
        this.children = new Vector();
    }
    
    /**
     * The id is generated on the first call and then kept, so later calls return the same value;
     * an id assigned directly is returned unchanged.
     */
    public final String getId() {
        if (this.id == null) {
            this.id = generateId();
        }
        return this.id;
    }
    
    private static String generateId() {
        return new StringBuffer(String.valueOf(Packet.idPrefix)).append(Long.toString(Packet.idCounter++)).toString();
    }
    
    public abstract String getName();
    
    public final void addChild(final XmlNode node) {
        this.children.addElement(node);
    }
    
    /**
     * Each element is cast to XmlNode, which children added through addChild satisfy.
     */
    public final String serializeChildren() {
        final StringBuffer sb = new StringBuffer();
        for (int i = 0; i < this.children.size(); ++i) {
            sb.append(((XmlNode)this.children.elementAt(i)).toXml());
        }
        return sb.toString();
    }
    
    static {
        Packet.idCounter = 1L;
        Packet.idPrefix = StringUtil2.randomString(5);
    }
}
