package unnamed;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A lightweight simple class for managing user's presence (state and status).
 * @see Presence
 */
public final class PresenceManager {
    /**
     * Table of show values mapped to int modes.
     * @see #showFromIndex
     */
    private static final Hashtable showIndexes = new Hashtable();
    /**
     * A history of DND statuses.
     */
    private Vector dndHistory;
    /**
     * A history of default statuses.
     */
    private Vector defaultHistory;
    private Session session;
    /** storing current status */
    private String status;
    /**
     * 0 for default status, 1 for DND
     */
    private int mode;
    private boolean hidden;

    public PresenceManager(Session session) {
	this.session = session;

	if (showIndexes.size() == 0) {
	    showIndexes.put(Presence.AVAILABLE, new Integer(0));
	    showIndexes.put(Presence.DND, new Integer(1));
	    showIndexes.put(Presence.AWAY, new Integer(2));
	    showIndexes.put(Presence.XA, new Integer(3));
	}
    }

    public final void sendProbe() {
	final StatusQuery presence = new StatusQuery();

	presence.type2 = IqType.GET;
	presence.to = session.probeType;

	session.sendPacket(presence);
    }

    /**
     * Manages default status. This status is different from what is
     * known as DND.
     * @param text the text to be displayed on the status; it is escaped before sending
     */
    public final void setDefaultStatus(final String text) {
	// A null or empty text returns before the stored status is touched, so the previous status is
	// sent again.
	escapeStatus(text);
	// Mode 0 makes sendStatus send "default" and record into the default history.
	mode = 0;
	// Setting a new status also makes the user visible again.
	hidden = false;
	sendStatus();
    }
    
    public final void setUnavailable() {
	sendPresence(PresenceType.UNAVAILABLE);
    }

    /**
     * Manages DND status. DND status is different from default.
     * @param text the text to be displayed on the status; it is escaped before sending
     */
    public final void setDndStatus(final String text) {
	escapeStatus(text);
	// Mode 1 makes sendStatus send "dnd" and record into the DND history.
	mode = 1;
	hidden = false;
	sendStatus();
    }

    /**
     * Sets invisibility and sends the status again.
     */
    public final void setHidden(boolean hide) {
	hidden = hide;
	sendStatus();
    }

    public final void sendPresence(PresenceType type) {
	final ContactStanza presence = new ContactStanza();
	
	// A null type keeps the stanza's own presence type, but show and status are still added
	// because null is not UNAVAILABLE.
	if (null != type) {
	    presence.presenceType = type;
	}
	/* if we're offline, just send offline, nothing else */
	if (!PresenceType.UNAVAILABLE.equals(type)) {
	    // Mode 0 maps to Presence.AVAILABLE, not Presence.AVAILABLE.
	    presence.show = showFromIndex(mode);
	    /* set status, if any */
	    if (null != status) {
		presence.status = status;
	    }
	}

	session.sendPacket(presence);
    }
    
    /**
     * Request the given presence of the contact to the network.
     * @param userName userName for presence
     */
    public final void contactPresence(PresenceType type, String userName) {
System.out.println("GTalk PresenceManager contactPresence userName ="+userName);
	final ContactStanza presence = new ContactStanza();
	if (null != type) {
	    presence.presenceType = type;
	}
	presence.to=userName;
	session.sendPacket(presence);
System.out.println("GTalk PresenceManager contactPresence  End userName ="+userName);
    }

    /**
     * Returns a show value based on the predefined table.
     * @param index value assigned to the key
     * @see #showIndexes
     */
    private Presence showFromIndex(final int index) {
	Presence show = null;

	switch (index) {
	case 1:
	    show = Presence.DND;
	    break;

	case 2:
	    show = Presence.AWAY;
	    break;

	case 3:
	    show = Presence.XA;
	    break;

	case 0:
	default:
	    // Any index outside 1 to 3 also yields NONE.
	    show = Presence.AVAILABLE;
	}

	return show;
    }

    /**
     * Adds the current status to the given history.
     * @param vec history of statuses
     */
    private void rememberStatus(final Vector vec) {
	/* do not insert duplicates, leave history untouched instead */
	if (vec == null || status == null || vec.contains(status)) {
	    // contains compares with equals, so reusing an older text does not move it to the newest
	    // position.
	    return;
	}
	vec.addElement(status);

	/* at most 3 entries are kept, the oldest one is removed */
	if (vec.size() > 3) {
	    // Example: [a, b, c] plus d becomes [a, b, c, d], then a is dropped, leaving [b, c, d].
	    vec.removeElementAt(0);
	}
    }

    private void sendStatus() {
	/* based on mode */
	String show = null;
	
	// Only the history of the current mode is updated; the other list is sent unchanged.
	if (mode == 1) {
	    show = "dnd";

	    if (dndHistory == null) {
		dndHistory = new Vector();
	    }
	    // The current status is recorded before the stanza is built, so the sent history already
	    // contains it.
	    rememberStatus(dndHistory);
	} else {
	    show = "default";

	    if (defaultHistory == null) {
		defaultHistory = new Vector();
	    }
	    rememberStatus(defaultHistory);
	}
	final StatusQuery presence = new StatusQuery();

	presence.show = show;
	presence.status = status;
	presence.invisible = hidden;
	presence.type2 = IqType.SET;
	presence.from = session.jid;
	presence.to = session.jid;
	// Both histories go out on every update; either one is null until its mode has been used once.
	presence.statuses = defaultHistory;
	presence.dndStatuses = dndHistory;

	session.sendPacket(presence);
    }

    /** Generic presence handler.
     * @param type predefined type of presence
     */
    public final void setPresenceOf(PresenceType type,String userName){
	final ContactStanza presence = new ContactStanza();

	presence.presenceType = type;
	presence.to=userName;

	session.sendPacket(presence);
    }

    public final void dispose() {
	// After this, any send method throws NullPointerException because session is null.
	session = null;

	if (dndHistory != null) {
	    dndHistory.removeAllElements(); 
	    dndHistory = null;
	}

	if (defaultHistory != null) {
	    defaultHistory.removeAllElements(); 
	    defaultHistory = null;
	}
	status = null;
    }

    /**
     * Escapes XML special characters and stores the result as the current status.
     * @param x the status text
     */
    private void escapeStatus(final String x) {
	final StringBuffer buffer = new StringBuffer();
	int i;

	if ((x == null) || (x == "")) {
	    return;
	}
	// Each special character becomes an entity, for example a<b'c becomes a&lt;b&#39;c.
	for (i = 0; i < x.length(); i++) {
	    /* check for XML special characters */
	    if(x.charAt(i) == '&'){
		buffer.append("&amp;");
	    } else if (x.charAt(i) == '<') {
		buffer.append("&lt;");
	    } else if (x.charAt(i) == '>') {
		buffer.append("&gt;");
	    } else if (x.charAt(i) == '\"') {
		buffer.append("&quot;");
	    } else if (x.charAt(i) == '\'') {
		buffer.append("&#39;");
	    } else {
		/* none found, just insert the char as it is */
		buffer.append(x.charAt(i));
	    }
	}
	status = buffer.toString();
    }
}
