/*
 * Reads an XMPP stream token by token on its own thread. Each top-level element it recognises
 * becomes a typed object or a numbered event passed to the XmppEventHandler. run() looks at the
 * parser's current token and, for start tags of known stanzas, hands control to a private reader
 * such as readIq, readPresence or readMessage. That reader builds the object, pulls tokens until
 * it reaches the next token carrying the element's own name, and reports the result through
 * onEvent. All readers share the one XmlTokenizer, so each must leave it on that named token for
 * run() to step past; stop() ends the loop by clearing the flags and closing the stream.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

public final class XmppStreamReader implements Runnable {

    private final InputStream stream;
    /**
     * stop() sets this to null; most event sends test it for null before calling onEvent.
     */
    private XmppEventHandler listener;
    /**
     * False after construction, so the caller must set it to true before starting run(), or the
     * loop exits at once without reading a token.
     */
    public boolean running = false;
    private XmlTokenizer parser;

    public XmppStreamReader(InputStream istream, XmppEventHandler xmppListener)
            throws ProcessingException, IOException {
        listener = xmppListener;
        stream = istream;
        parser = new XmlTokenizer(istream);
        parser.inTag = false;
    }

    /**
     * Each pass takes the parser's current tag name and token type. For token type 2 it dispatches
     * by name, and because case 2 has no break it then falls into default, so next() advances one
     * token on every pass, also after a stanza reader has returned on its closing-name token.
     */
    public final void run() {
        String name;
        int type;
        while (this.running) {
            try {
                name = this.parser.tagName;
                type = this.parser.tokenType;
                ContactStanza contact;
                switch (type) {
                    // Only token type 2 dispatches; names with no branch, and every other token
                    // type, are skipped by the fall-through next().
                    case 2:
                        if (name.equals("success")) {
                            if (this.listener != null) {
                                this.listener.onEvent(null, 12);
                            }
                        } else if (name.equals("iq")) {
                            readIq();
                        } else if (name.equals("presence")) {
                            // Presence attributes are read now, while the parser still sits on the
                            // presence start tag, because readPresence advances past it at once.
                            contact = new ContactStanza();
                            contact.from = this.parser.getAttribute("from");
                            contact.to = this.parser.getAttribute("to");
                            contact.xmlns = this.parser.getAttribute("xmlns");
                            contact.id = this.parser.getAttribute("id");
                            if (this.parser
                                    .getAttribute("type") != null) {
                                // The type is looked up only when the attribute is present, so
                                // presenceType keeps its default otherwise.
                                contact.presenceType = PresenceType
                                        .fromString(this.parser
                                                .getAttribute("type"));
                            }
                            readPresence(contact);
                        } else if (name.equals("failure")) {
                            // Only a failure in the SASL namespace raises event 13; failure
                            // elements in any other namespace send nothing.
                            if (this.parser
                                    .getAttribute("xmlns")
                                    .equals("urn:ietf:params:xml:ns:xmpp-sasl")) {
                                if (this.listener != null) {
                                    this.listener
                                            .onEvent(null, 13);
                                }
                            }
                        } else if (name.equals("bind")) {
                            if (this.listener != null) {
                                this.listener.onEvent(null, 9);
                            }
                        } else if (name.equals("session")) {
                            if (this.listener != null) {
                                this.listener.onEvent(null, 10);
                            }
                        } else if (name.equals("message")) {
                            readMessage();
                        } else {
                            // A stream:error is consumed up to the next token named stream:error,
                            // so its children never reach this loop's dispatch.
                            if (name.equals("stream:error")) {
                                readError("stream:error");
                            }
                        }
                    default:
                        this.parser.next();
                }
            } catch (XmppException e) {
                System.out.println("XMLReader.run XMPPException name="
                        + e.getClass().getName());
                e.printStackTrace();
            } catch (Exception e) {
                System.out.println("XMLReader.run Exception=" + e.getMessage() + ",name="
                        + e.getClass().getName());
                e.printStackTrace();
                // A reader that was disabled or stopped does not report the end of its stream.
                XmppEventHandler stopListener = this.listener;
                if (this.running && stopListener != null) {
                    stopListener.onEvent(null, 18);
                }
                return;
            }
        }
    }

    /**
     * Called with the parser on the presence start tag; it advances first, then walks tokens until
     * one named presence. A child's value is taken only when the token right after its start tag
     * is type 4, so an empty child leaves the field unset. Event 0 carries the filled contact.
     */
    private void readPresence(ContactStanza presence) throws IOException, Exception {
        this.parser.next();
        String name = this.parser.tagName;
        int type = this.parser.tokenType;
        // tagName can be null for tokens without a name, so null is tested before equals.
        while (name == null || !name.equals("presence")) {
            if (type == 2) {
                if (name != null) {
                    if (name.equals("show")) {
                        if (this.parser.next() == 4) {
                            presence.show = Presence
                                    .fromString(this.parser.text);
                        }
                    } else if (name.equals("status")) {
                        if (this.parser.next() == 4) {
                            presence.status = this.parser.text;
                        }
                    } else if (name.equals("priority")) {
                        if (this.parser.next() == 4) {
                            // A non-numeric priority throws NumberFormatException, which reaches
                            // run()'s general catch and stops the reader.
                            presence.priority = Integer
                                    .parseInt(this.parser.text);
                        }
                    } else if (name.equals("photo")) {
                        if (this.parser.next() == 4) {
                            presence.photo = this.parser.text;
                        }
                    }
                }
            }
            this.parser.next();
            name = this.parser.tagName;
            type = this.parser.tokenType;
        }
        if (this.listener != null) {
            this.listener.onEvent(presence, 0);
        }
    }

    /**
     * The iq's id, type and from are read before the first next() because they belong to the start
     * tag. The do-while then sends each child start tag to a reader that consumes up to the
     * child's own closing name. It stops on the first token named iq, leaving run() to step past
     * it.
     */
    private void readIq() throws IOException, Exception {
        int type = 0;
        String name = null;
        String id = this.parser.getAttribute("id");
        IqType iqType = IqType.fromString(this.parser
                .getAttribute("type"));
        String from = this.parser.getAttribute("from");
        do {
            this.parser.next();
            name = this.parser.tagName;
            type = this.parser.tokenType;
            if (type == 2) {
                if (name.equals("query")) {
                    if (this.parser.getAttribute("xmlns")
                            .equals("jabber:iq:roster")) {
                        readRoster(id, iqType);
                    } else if (this.parser.getAttribute("xmlns")
                            .equals("google:shared-status")) {
                        // Shared-status queries go through readStatus, which fills this object and
                        // sends it as event 8.
                        StatusQuery presence = new StatusQuery();
                        presence.type2 = iqType;
                        readStatus(presence);
                    }
                } else if (name.equals("usersetting")) {
                    UserSettings uset = new UserSettings();
                    uset.type2 = iqType;
                    readUserSettings(uset);
                } else if (name.equals("jid")) {
                    // The JID is the text token that follows the start tag.
                    if (this.parser.next() == 4) {
                        // Event 11 carries the bare text string rather than a stanza object.
                        listener.onEvent(this.parser.text, 11);
                    }
                } else if (name.equals("mailbox")) {
                    // mailbox contents are not handled
                } else if (name.equals("new-mail")) {
                    if (this.parser.getAttribute("xmlns").equals("google:mail:notify")) {
                        // new-mail notifications are not handled
                    }
                } else if (name.equals("vCard")) {
                    VCard vcard = new VCard();
                    // from is the iq's from attribute, captured before the loop moved past the iq
                    // start tag.
                    vcard.from = from;
                    readVCard(vcard);
                }
            }
        } while (name == null || !name.equals("iq"));
    }

    /**
     * Each setting's value attribute is read from the setting's start tag; only
     * the exact string "true" enables a flag, and any other value disables it.
     */
    private void readUserSettings(UserSettings uset) throws IOException, Exception {
        // Starts on the usersetting start tag, advances, and loops until a token named
        // usersetting; the filled settings are then sent as event 2.
        this.parser.next();
        int type = this.parser.tokenType;
        for (String name = this.parser.tagName;
                (name == null || !name.equals("usersetting"));
                name = this.parser.tagName) {
            switch (type) {
                case 2:
                    if (name.equals("autoacceptsuggestions")) {
                        // The value attribute must be read before next(), since after it the
                        // parser no longer sits on the setting's start tag.
                        String val = this.parser.getAttribute("value");
                        this.parser.next();
                        boolean enabled = false;
                        if (val.equals("true")) {
                            enabled = true;
                        }
                        uset.setAutoAcceptSuggestions(enabled);
                    } else if (name.equals("mailnotifications")) {
                        String val = this.parser.getAttribute("value");
                        this.parser.next();
                        boolean enabled = false;
                        if (val.equals("true")) {
                            enabled = true;
                        }
                        uset.setMailNotifications(enabled);
                    } else if (name.equals("archivingenabled")) {
                        String val = this.parser.getAttribute("value");
                        this.parser.next();
                        boolean enabled = false;
                        if (val.equals("true")) {
                            enabled = true;
                        }
                        uset.setArchivingEnabled(enabled);
                    } else if (name.equals("displayname")) {
                        uset.displayName = this.parser.getAttribute("value");
                        this.parser.next();
                    }
                    break;
                default:
            }
            // type is refreshed here and name by the for update, so both describe the same token
            // at the next loop test.
            this.parser.next();
            type = this.parser.tokenType;
        }
        if (this.listener != null) {
            this.listener.onEvent(uset, 2);
        }
    }

    /**
     * Starts on the vCard start tag. Only the text after a BINVAL start tag is kept, as
     * photoBase64, and every other field is skipped. The do-while stops on the next token named
     * vCard, then sends event 3.
     */
    private void readVCard(VCard vcard) throws IOException, Exception {
        String name = null;
        int type;
        do {
            this.parser.next();
            type = this.parser.tokenType;
            name = this.parser.tagName;
            switch (type) {
                case 2:
                    if (name != null) {
                        if (name.equals("BINVAL")) {
                            this.parser.next();
                            if (this.parser.tokenType == 4) {
                                vcard.photoBase64 = this.parser.text;
                            }
                        }
                    }
                    break;
                default:
            }
        } while (name == null || !name.equals("vCard"));
        if (this.listener != null) {
            this.listener.onEvent(vcard, 3);
        }
    }

    /**
     * Collects every item in the roster query into one packet that carries the iq id and type,
     * then sends it as event 1.
     */
    private void readRoster(String id, IqType iqType) throws IOException, ProcessingException, Exception {
        String name = null;
        this.parser.next();
        RosterQuery rosterPacket = new RosterQuery();
        rosterPacket.id = id;
        // The iq type tells a result to the client's own get from a server push.
        rosterPacket.type2 = iqType;
        int type = this.parser.tokenType;
        name = this.parser.tagName;
        // The loop ends on the next token named query. Each start tag named item adds one
        // RosterItem, and every other token is skipped.
        while ((name == null || !name.equals("query"))) {
            switch (type) {
                case 2:
                    if (name.equals("item")) {
                        readRosterItem(rosterPacket);
                    }
                    break;
                default:
            }
            this.parser.next();
            type = this.parser.tokenType;
            name = this.parser.tagName;
        }
        listener.onEvent(rosterPacket, 1);
    }

    /**
     * Builds one RosterItem from the attributes of the item start tag the parser is on and appends
     * it to the roster packet with addChild.
     */
    private void readRosterItem(RosterQuery ritem) throws IOException, Exception {
        RosterItem rosterItem = new RosterItem();
        rosterItem.jid = this.parser.getAttribute("jid");
        rosterItem.name = this.parser.getAttribute("name");

        // The group type is looked up under gr:t first and under ros:t only when gr:t is absent;
        // if both are missing, groupType keeps its default.
        String sgt = this.parser.getAttribute("gr:t");
        if (sgt == null) {
            sgt = this.parser.getAttribute("ros:t");
        }
        if (sgt != null) {
            rosterItem.groupType = MessageType.fromString(sgt);
        }
        // subscription and ask both map through SubscriptionType, and each is set only when its
        // attribute is present.
        sgt = this.parser.getAttribute("subscription");
        if (sgt != null) {
            rosterItem.subscription = SubscriptionType.fromString(sgt);
        }
        sgt = this.parser.getAttribute("ask");
        if (sgt != null) {
            rosterItem.ask = SubscriptionType.fromString(sgt);
        }
        while (this.parser.tagName == null || !this.parser.tagName.equals("item")) {
            try {
                this.parser.next();
            } catch (IOException ex) {
                ex.printStackTrace();
                // A read failure, end of stream included, does not go away: pass it on to run().
                throw ex;
            }
        }
        ritem.addChild(rosterItem);
    }

    /**
     * Called on the message start tag, so to, from, id, type and xml:lang are read first. Each
     * subject, body or thread child then gives its text when the token after its start tag is type
     * 4, and an error child is parsed by readError.
     */
    private void readMessage() throws IOException, ProcessingException {
        String name = null;
        int type = 0;
        MessageStanza message = new MessageStanza();
        message.to = this.parser.getAttribute("to");
        message.from = this.parser.getAttribute("from");
        message.id = this.parser.getAttribute("id");
        if (this.parser.getAttribute("type") != null) {
            message.type3 = MessageType.fromString(this.parser
                    .getAttribute("type"));
        }
        message.language = this.parser.getAttribute("xml:lang");
        this.parser.next();
        for (name = this.parser.tagName;
                name == null || !name.equals("message");
                name = this.parser.tagName) {
            type = this.parser.tokenType;
            switch (type) {
                case 2:
                    if (name.equals("subject")) {
                        this.parser.next();
                        if (this.parser.tokenType == 4) {
                            message.subject = this.parser.text;
                        }
                    } else if (name.equals("body")) {
                        this.parser.next();
                        if (this.parser.tokenType == 4) {
                            message.setBody(this.parser.text, false);
                        }
                    } else if (name.equals("thread")) {
                        this.parser.next();
                        if (this.parser.tokenType == 4) {
                            message.thread = this.parser.text;
                        }
                    } else if (name.equals("error")) {
                        // readError stops on the token named error, and this loop's next() then
                        // moves past it.
                        message.payload = readError("error");
                    }
                    break;
                default:
            }
            this.parser.next();
        }
        if (this.listener != null) {
            // An error-typed message sends event 16 and then throws, so run() logs it. With no
            // listener, neither happens and the message is dropped.
            if (MessageType.ERROR.equals(message.type3)) {
                this.listener.onEvent(message, 16);
                throw new XmppException(message.payload);
            } else {
                this.listener.onEvent(message, 4);
            }
        }
    }

    /**
     * Reads the type and code attributes of the element the parser is on, then each start tag up
     * to the next token named ename. A text tag supplies the message, and any other name is added
     * as a condition. For children item-not-found and text, conditions gets item-not-found and
     * text gets the text token after its tag.
     */
    private ErrorInfo readError(String ename) throws IOException, ProcessingException {
        ErrorInfo error = new ErrorInfo();
        String sgt = this.parser.getAttribute("type");
        String scode = this.parser.getAttribute("code");
        if (sgt != null) {
            error.type = ErrorType.fromName(sgt);
        }
        if (scode != null) {
            // A code that is not an integer throws NumberFormatException out of this reader.
            error.code = Integer.parseInt(scode);
        }
        this.parser.next();
        int type = this.parser.tokenType;
        for (String name = this.parser.tagName;
                name == null || !name.equals(ename);
                name = this.parser.tagName) {
            switch (type) {
                case 2:
                    if (name.equals("text")) {
                        this.parser.next();
                        if (this.parser.tokenType == 4) {
                            error.text = this.parser.text;
                        }
                    } else {
                        error.addCondition(this.parser.tagName);
                    }
                    break;
                default:
            }
            this.parser.next();
            type = this.parser.tokenType;
        }
        return error;
    }

    /**
     * Reads a shared-status query body up to the next token named query, then sends event 8 with
     * the status, show, invisible flag and status lists.
     */
    private void readStatus(StatusQuery presenceStanza) throws IOException, Exception {
        this.parser.next();
        int type = this.parser.tokenType;
        for (String name = this.parser.tagName;
                (name == null || !name.equals("query"));
                name = this.parser.tagName) {
            switch (type) {
                case 2:
                    if (name.equals("status")) {
                        this.parser.next();
                        if (this.parser.tokenType == 4) {
                            presenceStanza.status = this.parser.text;
                        }
                    } else if (name.equals("show")) {
                        this.parser.next();
                        if (this.parser.tokenType == 4) {
                            // Only the exact text dnd is kept. Any other show value, such as away,
                            // is stored as default.
                            if ((this.parser.text.equals("dnd"))) {
                                presenceStanza.show = "dnd";
                            } else {
                                presenceStanza.show = "default";
                            }
                        }
                    } else if (name.equals("status-list")) {
                        readStatusList(presenceStanza);
                    } else if (name.equals("invisible")) {
                        // invisible becomes true only when the value attribute is exactly true.
                        if (this.parser.getAttribute("value").equals("true")) {
                            presenceStanza.invisible = true;
                        } else {
                            presenceStanza.invisible = false;
                        }
                    }
            }
            this.parser.next();
            type = this.parser.tokenType;
        }
        if (this.listener != null) {
            this.listener.onEvent(presenceStanza, 8);
        }
    }

    /**
     * Called on the status-list start tag. Its show attribute picks the target: dnd stores the
     * texts in dndStatuses, and any other value stores them in statuses. Each status child adds
     * its text in document order, and a status with no type 4 token after it adds nothing.
     */
    private void readStatusList(StatusQuery presence) throws IOException, Exception {
        String type = this.parser.getAttribute("show");
        Vector sa = new Vector();
        String name = null;
        this.parser.next();
        int t = this.parser.tokenType;
        name = this.parser.tagName;
        while ((name == null || !name.equals("status-list"))) {
            if (t == 2 && name.equals("status")) {
                if (this.parser.next() == 4) {
                    sa.addElement(this.parser.text);
                }
            }
            this.parser.next();
            t = this.parser.tokenType;
            name = this.parser.tagName;
        }
        if (type.equals("dnd")) {
            presence.dndStatuses = sa;
        } else {
            presence.statuses = sa;
        }
    }

    /**
     * The flags are cleared first and the stream is then closed, so the parser's next read fails
     * and the exception that ends run() sends no event 18.
     */
    public final void stop() throws IOException {
        this.running = false;
        this.listener = null;
        if (this.stream != null) {
            this.stream.close();
        }
    }
}
