/*
 * Drives the running client through GimHost, with a second account, bob, connected as an XmppPeer,
 * and checks that the contact store, the contact list screen and the server keep up with one
 * another. The tests run in name order and share state: carol's empty sign-in comes first and
 * leaves the sign-in form for alice, and later tests rely on bob being a Friends contact and on
 * the list being the top screen. awaitPresence polls the contact store first and then waits for
 * the section title text, so each presence stanza is checked both in the model and on screen.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The contact list after sign-in (GtalkBuddyViewController): alice signs in, bob is the other
 * account (XmppPeer). Sections "name (online/total)", presence mapping, roster item rules; carol's
 * empty list; pictures, the own header and roster pushes.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactListTest {
    /**
     * bob's own connection, which sends the presence and stanzas that alice's client must react
     * to.
     */
    static XmppPeer bob;

    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        bob = new XmppPeer("bob", "bobpw");
        // Sent before anyone signs in on the client, so that alice finds bob online with this text
        // when she signs in in a_.
        bob.send("<presence><status>at home</status></presence>");
    }

    static Contact contact(String user) {
        // Looks the user up by full JID in the contact store, which gives null when there is no
        // such contact.
        return GtalkApp.getInstance().createContactStore().getContactByAddress(XmppPeer.jid(user));
    }

    static TableView table() {
        // Finds the contact table by view id 302 on the current top screen; the cast fails if the
        // top screen holds no such table.
        return (TableView) GimHost.top().getView().findById(302);
    }

    /** Waits until the contact has the status and the screen shows the section title. */
    static void awaitPresence(final String user, final int status, String title) throws Exception {
        // GimHost.await re-evaluates this condition until it holds or 10 seconds pass; a missing
        // contact or presence counts as not yet.
        GimHost.await(user + " status " + status, 10000, new GimHost.Condition() {
            public boolean holds() {
                Contact c = contact(user);
                return c != null && c.presence != null && c.presence.presenceStatus == status;
            }
        });
        // The title is checked only after the model has matched, e.g. status -1 and then "Friends
        // (0/1)" after bob goes offline.
        GimHost.awaitText(title);
    }

    /** An account with no contacts (carol) sees 1180 over the list; she signs out for alice. */
    @Test
    public void a0_emptyListShows1180() throws Exception {
        GimHost.signIn("carol", "carolpw");
        GimHost.awaitText(GimHost.text(1180));
        assertEquals(0, GtalkApp.getInstance().createContactStore().count());
        GimHost.key(GimHost.SOFT_LEFT);
        // After the left soft key the active screen is the menu, and its first child is the table
        // of command rows.
        TableView rows = (TableView) ((EnumSource) FocusManager.getInstance().getActiveScreen()).children.elementAt(0);
        // Steps down at most 12 rows until the row with value 1016 is active; the bound ends the
        // loop even if that row is never reached.
        for (int i = 0; i < 12 && rows.getActiveItem().value != 1016; i++) {
            GimHost.key(GimHost.DOWN);
        }
        GimHost.key(GimHost.FIRE);
        // Selecting 1016 leads to the AutoSignInForm, where alice signs in in the next test.
        GimHost.awaitTop(AutoSignInForm.class);
        for (int i = 0; i < 3; i++) {
            GimHost.key(GimHost.UP); // the focus back on the name field for signIn
        }
    }

    /** The job: sign in, bob is listed online with his text; he signs out and in, the screen follows. */
    @Test
    public void a_contactListFollowsTheOtherAccount() throws Exception {
        GimHost.signIn("alice", "alicepw");
        // Status 0 is online: one of one Friends contacts online.
        awaitPresence("bob", 0, "Friends (1/1)");
        // The shown texts begin with the own display name, the header of the list.
        assertTrue(GimHost.shownTexts(), GimHost.shownTexts().startsWith("Alice|"));
        // bob's subtitle is the status text from the presence sent in start().
        assertEquals("at home", GtalkApp.getInstance().getContactSubtitle(contact("bob"), false, false));
        // Gives -1 instead of a ClassCastException when the top screen is not an ItemSource, so
        // the assertion fails with a readable value.
        assertEquals(1, GimHost.top() instanceof ItemSource ? ((ItemSource) GimHost.top()).getRowCount(table(), 0) : -1);
        bob.send("<presence type='unavailable'/>");
        // Status -1 is offline; the title counts him but, with offline contacts hidden, section 0
        // has no rows.
        awaitPresence("bob", -1, "Friends (0/1)");
        assertEquals(0, ((ItemSource) GimHost.top()).getRowCount(table(), 0));
        bob.send("<presence><show>away</show><status>lunch</status></presence>");
        // show=away maps to status 999, and the count shows him online again.
        awaitPresence("bob", 999, "Friends (1/1)");
        assertEquals("lunch", contact("bob").presence.customPresenceStatusMessage);
    }

    /** BuddyStatusHandler: show value -> status 0/2/999/-1, status text kept or cleared. */
    @Test
    public void b_presenceMapping() throws Exception {
        // Each case holds the stanza, the expected presenceStatus and the expected status text; an
        // absent status element clears the text to empty, while unavailable keeps its text.
        String[][] cases = {
            {"<presence><show>dnd</show><status>busy now</status></presence>", "2", "busy now"},
            {"<presence><show>xa</show><status>gone</status></presence>", "999", "gone"},
            {"<presence><show>chat</show></presence>", "0", ""},
            {"<presence><show>away</show></presence>", "999", ""},
            {"<presence type='unavailable'><status>bye</status></presence>", "-1", "bye"},
        };
        for (int i = 0; i < cases.length; i++) {
            bob.send(cases[i][0]);
            int status = Integer.parseInt(cases[i][1]);
            // Only the negative status, -1, drops the online count to 0/1.
            awaitPresence("bob", status, status >= 0 ? "Friends (1/1)" : "Friends (0/1)");
            // The stanza is the assertion message, so a failure names its case.
            assertEquals(cases[i][0], cases[i][2], contact("bob").presence.customPresenceStatusMessage);
        }
    }

    /** "Show offline contacts": offline bob is listed only while the setting is on. */
    @Test
    public void c_showOfflineSetting() throws Exception {
        BaseChatApp app = GtalkApp.getInstance();
        // Relies on bob being offline after the last case of b_ and on the list being the top
        // screen.
        ItemSource list = (ItemSource) GimHost.top();
        assertEquals(0, list.getRowCount(table(), 0));
        app.setShowingOffline(true);
        // The members are re-sorted after each change of the setting, before the rows are counted.
        app.sortMembers(null, false, false);
        assertEquals(1, list.getRowCount(table(), 0));
        // The title still counts bob: none online of one.
        assertEquals("Friends (0/1)", list.getTitle(table(), 0));
        app.setShowingOffline(false);
        app.sortMembers(null, false, false);
        assertEquals(0, list.getRowCount(table(), 0));
    }

    /**
     * Builds a roster item as the server would push it: jid, subscription, ask and the gr:t group
     * type.
     */
    static RosterItem item(String jid, SubscriptionType sub, SubscriptionType ask, MessageType flag) {
        RosterItem i = new RosterItem();
        i.jid = jid;
        i.subscription = sub;
        i.ask = ask;
        i.groupType = flag;
        return i;
    }

    /** RefreshListsCommand: gr:t B blocked, H hidden, ask=subscribe pending (1195), no '@' skipped. */
    @Test
    public void d_rosterItemRules() throws Exception {
        // A roster query handed straight to RefreshListsCommand, without going through the server.
        RosterQuery q = new RosterQuery();
        q.addChild(item(XmppPeer.jid("carol"), SubscriptionType.NONE, SubscriptionType.SUBSCRIBE, MessageType.TYPE_P));
        q.addChild(item(XmppPeer.jid("dave"), SubscriptionType.BOTH, null, MessageType.TYPE_B));
        q.addChild(item(XmppPeer.jid("erin"), SubscriptionType.BOTH, null, MessageType.TYPE_H));
        q.addChild(item("frank", SubscriptionType.BOTH, null, null));
        RefreshListsCommand cmd = new RefreshListsCommand();
        // The command works on the client model of controller 10007.
        cmd.client = ((ScreenBase) ComponentRegistry.getController(10007)).getTypedModel();
        cmd.rosterHolder = q;
        cmd.execute();
        Contact carol = contact("carol");
        // A pending request gives presenceStatus -2 with text 1195, yet carol still counts as
        // authorized.
        assertEquals(-2, carol.presence.presenceStatus);
        assertEquals(GimHost.text(1195), carol.presence.customPresenceStatusMessage);
        assertTrue(carol.authorized);
        Contact dave = contact("dave");
        assertTrue(dave.blocked);
        assertFalse(dave.authorized);
        // Blocked dave is not authorized but is kept in the settings' contacts.
        assertTrue(cmd.client.connection.getSettings().contacts.contains(dave));
        Contact erin = contact("erin");
        // Hidden erin is either not stored or stored as unauthorized.
        assertTrue(erin == null || !erin.authorized);
        // frank has no '@' and is never stored.
        assertNull(GtalkApp.getInstance().createContactStore().getContactByAddress("frank"));
    }

    /** Publishes a vCard with an 8x8 PNG photo, then presence with its hash (vcard-temp:x:update). */
    static void publishPhoto(XmppPeer peer, String hash) throws Exception {
        // An 8x8 image, encoded as PNG and sent base64 in BINVAL.
        java.awt.image.BufferedImage png = new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        javax.imageio.ImageIO.write(png, "png", bytes);
        peer.send("<iq type='set' id='v1'><vCard xmlns='vcard-temp'><PHOTO><TYPE>image/png</TYPE><BINVAL>"
            + java.util.Base64.getEncoder().encodeToString(bytes.toByteArray()) + "</BINVAL></PHOTO></vCard></iq>");
        // Waits for the server's reply to the vCard set before announcing the hash, so a later
        // vCard fetch finds the photo.
        peer.expect("id='v1'");
        // The hash is a fixed string, not computed from the image.
        peer.send("<presence><x xmlns='vcard-temp:x:update'><photo>" + hash + "</photo></x></presence>");
    }

    /**
     * Pictures: bob's photo hash -> vCard get -> DisplayImageHandler -> ContactIconStore, shown in
     * his chat's header. A second resource of alice publishes her photo and status (the list's
     * header), then renames bob: the roster push reaches the list and is answered with a result.
     */
    @Test
    public void e_picturesHeaderAndRosterPush() throws Exception {
        final ContactIconStore icons = GtalkApp.getInstance().syncTask;
        // getAvatar(null) gives the default picture, so any other object means bob's photo has
        // arrived.
        final BorderedImage plain = icons.getAvatar((Contact) null);
        publishPhoto(bob, "b0b");
        GimHost.await("bob's picture", 10000, new GimHost.Condition() {
            public boolean holds() {
                return icons.getAvatar(contact("bob")) != plain;
            }
        });
        // A second resource of alice, so stanzas from her own account reach the client as status,
        // presence and roster pushes.
        XmppPeer alice2 = new XmppPeer("alice", "alicepw");
        alice2.send("<iq type='set' id='s1'><query xmlns='" + XmppPeer.SHARED_STATUS + "' version='2'><status>on the train</status>"
            + "<show>default</show></query></iq>");
        publishPhoto(alice2, "a11ce");
        // The header shows her name and then the shared status text.
        GimHost.awaitText("Alice|on the train|");
        GimHost.await("alice's picture in the header", 10000, new GimHost.Condition() {
            public boolean holds() {
                // Sprite 206 in the header must show the own avatar, and that avatar must not be
                // the default one.
                return ((SpriteItem) GimHost.top().getView().findById(206)).image == icons.getAvatar()
                    && icons.getAvatar() != plain;
            }
        });
        final StringBuffer sent = new StringBuffer();
        final java.io.PrintStream out = System.out;
        // System.out is teed into sent so the result the client writes to standard output can be
        // matched; the original stream still gets every byte.
        System.setOut(new java.io.PrintStream(new java.io.OutputStream() {
            public void write(int b) {
                out.write(b);
                // Synchronized because the client's thread writes while the test thread reads.
                synchronized (sent) {
                    sent.append((char) b);
                }
            }
        }, true));
        try {
            alice2.send("<iq type='set' id='r1'><query xmlns='jabber:iq:roster'><item jid='" + XmppPeer.jid("bob")
                + "' name='Bobby'><group>Friends</group></item></query></iq>");
            // The server pushes the roster change to each resource, and the check below expects
            // the client's result to carry the same id as alice2's push.
            String push = alice2.expect("<iq[^>]*type='set'[^>]*><query[^>]*'jabber:iq:roster'");
            // (?s) lets .* cross line breaks; the group captures the id attribute's value.
            final String id = push.replaceAll("(?s).*id='([^']*)'.*", "$1");
            GimHost.await("the push answered and shown", 10000, new GimHost.Condition() {
                public boolean holds() {
                    ContactListItem row = (ContactListItem) ((ItemSource) GimHost.top()).getCell(table(), 0, 0);
                    // The client's stanza uses double quotes, unlike the ones the peers send.
                    return sent.toString().matches("(?s).*<iq id=\"" + id + "\"[^>]*type=\"result\".*")
                        && row.contact.getDisplayName().equals("Bobby");
                }
            });
        } finally {
            // Restores System.out even when the wait fails, so later tests don't write into sent.
            System.setOut(out);
        }
        GimHost.key(GimHost.RIGHT); // to the conversation list and back, so the list shows bob's row
        GimHost.key(GimHost.LEFT);
        GimHost.key(GimHost.DOWN);
        GimHost.key(GimHost.FIRE);
        GimHost.awaitTop(ConversationViewController.class);
        // Sprite 6 in the conversation header must be the same avatar object as bob's in the
        // store.
        assertTrue(((SpriteItem) GimHost.top().getView().findById(6)).image == icons.getAvatar(contact("bob")));
    }
}
