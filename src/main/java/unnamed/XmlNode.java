package unnamed;

/**
 * A child element of a stanza (roster item, privacy/nosave item) that serializes itself as XML.
 */
public interface XmlNode {
    String toXml();
}
