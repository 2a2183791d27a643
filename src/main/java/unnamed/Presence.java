/*
 * A fixed set of presence show values, one shared instance per name. fromString looks them up by
 * exact string and returns null for any unknown string, including one that differs only in case.
 */
package unnamed;

import java.util.Hashtable;

public final class Presence {

    public static final Presence AVAILABLE;
    public static final Presence AWAY;
    public static final Presence CHAT;
    public static final Presence DND;
    public static final Presence XA = new Presence("xa");
    private static final Hashtable BY_NAME = new Hashtable();
    public String value;


    static {
	    AVAILABLE =  new Presence("available");
		AWAY = new Presence("away");
		CHAT = new Presence("chat");
		DND = new Presence("dnd");
				
    	BY_NAME.put("available", AVAILABLE);
        BY_NAME.put("away", AWAY);
        BY_NAME.put("chat", CHAT);
        BY_NAME.put("dnd", DND);
        BY_NAME.put("xa", XA);
	}

	private Presence(String s){
		value = s;
	}
		
	public static final Presence fromString(String s){
		return (Presence)BY_NAME.get(s);
	
	}
	
	public final String toString(){
		return value;	
	}

    
    public final boolean equals(Object object)
    {
        if(object == null)
            return false;
        if(this.getClass() != object.getClass())
            return false;
        Presence presence2 = (Presence)object;
        // Equality compares the value strings, so two instances with the same name are equal even
        // if they are different objects.
        if(this.value == null ? presence2.value != null : !this.value.equals(presence2.value))
            return false;
        return true;
    }

    public final int hashCode()
    {
        // Derived only from value, keeping the hash consistent with equals.
        int i = 329 + (value == null ? 0 : value.hashCode());
        return i;
    }

}
