package unnamed;

/**
 * Session establishment iq, sent when the server advertises the session feature.
 */
public final class IqRequest extends IqStanza {
    public IqRequest(IqType type) {
        this.type2 = type;
    }

    public final String getPayload() {
        return "<session xmlns=\"urn:ietf:params:xml:ns:xmpp-session\"/>";
    }
}
