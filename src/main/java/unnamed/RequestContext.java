package unnamed;

import java.util.Hashtable;

/**
 * context for deferred result (initiating request contents)
 */
public final class RequestContext {
    /**
     * payload information (custom defined)
     */
    public Object payload;

    /**
     * state variables (custom defined)
     */
    public Hashtable attributes;

    /**
     * request identifier
     */
    public int id;

    /**
     * constructor
     */
    public RequestContext(int newId, Object newPayload, Hashtable newAttributes) {
        id = 0;
        id = newId;
        payload = newPayload;
        attributes = newAttributes;
    }
};
