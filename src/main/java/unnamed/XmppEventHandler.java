/*
 * Turns numbered session events into client work. The constructor builds six helpers on one
 * Session. onEvent either calls a helper, mostly LoginManager for login-stage packets, or wraps
 * the event object in a Message or command and queues it on the ImClient. Sign-out, event 17 and
 * connection errors also set the client's suspended flag. release tears the helpers down and nulls
 * them, so a repeated call skips the work already done.
 */
package unnamed;

public final class XmppEventHandler {
    public ContactManager mucManager;
    public PresenceManager rosterHandler;
    private LoginManager loginManager;
    public RosterManager roster;
    private Presenter avatarManager;
    public MessageSender presenceManager;
    private ImClient eventSink;

    public XmppEventHandler(Session talkConnection, ImClient imClient) {
        this.eventSink = imClient;
        this.loginManager = new LoginManager(talkConnection);
        this.roster = new RosterManager(talkConnection);
        this.rosterHandler = new PresenceManager(talkConnection);
        this.mucManager = new ContactManager(talkConnection);
        this.avatarManager = new Presenter(talkConnection);
        this.presenceManager = new MessageSender(talkConnection);
    }

    public final void start() {
        this.rosterHandler.sendProbe();
        this.mucManager.requestRoster();
        this.avatarManager.refresh();
    }

    /**
     * A null type or "unavailable" is queued as "buddyStatus". "subscribed", "unsubscribed" and
     * "subscribe" are queued as "buddyAuthorize". All other types, including "available",
     * "unsubscribe", "probe" and "error", are dropped.
     */
    private void handlePresence(ContactStanza contactStanza) {
        if (contactStanza.presenceType == null || contactStanza.presenceType.value.equals("unavailable")) {
            Message message;
            (message = new Message()).kind = "buddyStatus";
            message.payload = contactStanza;
            this.eventSink.enqueueResponse(message);
        } else if (contactStanza.presenceType.value.equals("subscribed") || contactStanza.presenceType.value.equals("unsubscribed") || contactStanza.presenceType.value.equals("subscribe")) {
            Message message2;
            (message2 = new Message()).kind = "buddyAuthorize";
            message2.payload = contactStanza;
            this.eventSink.enqueueResponse(message2);
        }
    }

    /**
     * The number i selects the handling and the type that obj is cast to. A wrong pairing throws
     * ClassCastException. Numbers without a case reach onXmppError, which only prints.
     */
    public final void onEvent(Object obj, int i) {
        System.out.println(new StringBuffer().append("----XMPPManager onEvent: eventType=").append(i).toString());
        switch (i) {
            case 0:
                handlePresence((ContactStanza) obj);
                return;
            case 1:
                // The roster push is acknowledged first, then a RefreshListsCommand holding the
                // same query is queued for the client.
                this.roster.addRosterItem((RosterQuery) obj);
                System.out.println(new StringBuffer().append("--- number of roster contacts=").append(((RosterQuery) obj).children.size()).toString());
                RefreshListsCommand refreshCommand = new RefreshListsCommand();
                refreshCommand.client = this.eventSink;
                refreshCommand.rosterHolder = (RosterQuery) obj;
                this.eventSink.enqueueResponse((Activatable) refreshCommand);
                return;
            case 2:
                System.out.println("Alex XMPPManager UserSettings ");
                Message message3 = new Message();
                Message message = message3;
                message3.kind = "myDisplayName";
                message.payload = obj;
                this.eventSink.enqueueResponse(message);
                return;
            case 3:
                Message message5 = new Message();
                Message message4 = message5;
                message5.kind = "displayImage";
                message4.payload = obj;
                this.eventSink.enqueueResponse(message4);
                return;
            case 4:
                // Messages with no sender or no body are dropped without being queued.
                if (((MessageStanza) obj).from == null || ((MessageStanza) obj).getBody() == null) {
                    return;
                }
                System.out.println("--XMPPManager Message received");
                Message message7 = new Message();
                Message message6 = message7;
                message7.kind = "message";
                message6.payload = obj;
                this.eventSink.enqueueResponse(message6);
                return;
            case 7:
                this.mucManager.handleResult((NoSaveSettingQuery) obj);
                return;
            case 8:
                System.out.println("dev robin xmppmanager case XMPPEvent.SHARED_STATUS_MESSAGE: invoked");
                Message message9 = new Message();
                Message message8 = message9;
                message9.kind = "sharedstatus";
                message8.payload = obj;
                this.eventSink.enqueueResponse(message8);
                return;
            case 9:
                this.loginManager.sendAvailable();
                return;
            case 10:
                this.loginManager.sendIqSet();
                return;
            case 11:
                // obj is the JID string; it is stored through login before the signed-in handler
                // is queued.
                System.out.println(new StringBuffer().append("JID=").append((String) obj).toString());
                this.loginManager.login((String) obj);
                SignInResponseHandler signInHandler = new SignInResponseHandler();
                signInHandler.signedIn = true;
                signInHandler.client = this.eventSink;
                new PresenceStatus(0);
                this.eventSink.enqueueResponse(signInHandler);
                return;
            case 12:
                this.loginManager.sendPing();
                return;
            case 13:
                // The signed-out handler is queued before the client is suspended and the session
                // is paused and disconnected.
                SignInResponseHandler signOutHandler = new SignInResponseHandler();
                signOutHandler.signedIn = false;
                signOutHandler.client = this.eventSink;
                this.eventSink.enqueueResponse(signOutHandler);
                this.eventSink.suspended = true;
                this.loginManager.logout();
                return;
            case 17:
                this.eventSink.suspended = true;
                return;
            case 18:
                // The client is suspended before the error message is queued.
                System.out.println("XMPPManager.CONNECTION_ERROR received");
                Message message11 = new Message();
                Message message10 = message11;
                message11.kind = "connectionError";
                message10.payload = obj;
                this.eventSink.suspended = true;
                this.eventSink.enqueueResponse(message10);
                return;
            default:
                this.loginManager.onXmppError();
                return;
        }
    }

    public final void release() {
        // Each helper is shut down with its own method and then nulled, so a later call skips it.
        if (this.mucManager != null) {
            this.mucManager.reset();
            this.mucManager = null;
        }
        if (this.rosterHandler != null) {
            this.rosterHandler.dispose();
            this.rosterHandler = null;
        }
        if (this.loginManager != null) {
            this.loginManager.releaseConnection();
            this.loginManager = null;
        }
        if (this.roster != null) {
            this.roster.release();
            this.roster = null;
        }
        if (this.avatarManager != null) {
            this.avatarManager.release();
            this.avatarManager = null;
        }
        if (this.presenceManager != null) {
            this.presenceManager.detach();
            this.presenceManager = null;
        }
    }
}
