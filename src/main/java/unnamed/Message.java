/*
 * Carries a kind label and an untyped payload that handlers cast to their own stanza type.
 */
package unnamed;

public class Message implements Activatable {

    public String kind;

    // The message data.
    public Object payload;
    
    public boolean isReady() { return false; }

}
