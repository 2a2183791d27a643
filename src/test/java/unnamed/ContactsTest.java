/*
 * Runs carol's contact-management flows against the live client and checks each outcome in the
 * contact store and in the stanzas the server relays to alice, bob or a second carol resource. The
 * tests run in name order and build on each other: alice is added in a_, renamed in d_ and
 * withdraws carol's subscription in e_, and bob is added and deleted in f_. Its static helpers for
 * menus, row selection, stanza patterns and dialogs are also used by BlockTest.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Contacts from carol's list: add a contact, the add checks, contact details, rename,
 * a contact's request, an unsubscribed, delete. alice and bob answer as XmppPeers; a second
 * carol resource sees carol's roster on the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ContactsTest {
    /**
     * carol here is a second resource of the account signed in on the client, used to read and
     * watch its roster on the server.
     */
    static XmppPeer alice, bob, carol;

    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        GimHost.signIn("carol", "carolpw");
        alice = new XmppPeer("alice", "alicepw");
        // Online presence, so they can be added and can answer subscriptions.
        alice.send("<presence/>");
        bob = new XmppPeer("bob", "bobpw");
        bob.send("<presence/>");
        carol = new XmppPeer("carol", "carolpw");
    }

    /** Opens the menu with the left soft key and selects the command id. */
    static void menu(int id) throws Exception {
        GimHost.key(GimHost.SOFT_LEFT);
        if (!(FocusManager.getInstance().getActiveScreen() instanceof EnumSource)) {
            // GtalkBuddyViewController.onResult keeps block and rename from SubAppView.onResult, so
            // the menu still counts as open there and this press only closes it.
            GimHost.key(GimHost.SOFT_LEFT);
        }
        pick(id);
    }

    /** Selects the command id in the open menu. */
    static void pick(int id) throws Exception {
        // The menu may open a moment after the key press, so this waits up to 5 seconds for it to
        // become active.
        GimHost.await("the menu", 5000, new GimHost.Condition() {
            public boolean holds() {
                return FocusManager.getInstance().getActiveScreen() instanceof EnumSource;
            }
        });
        TableView rows = (TableView) ((EnumSource) FocusManager.getInstance().getActiveScreen()).children.elementAt(0);
        // At most 12 steps down; if the id is never reached the assertion fails instead of firing
        // the wrong command.
        for (int i = 0; i < 12 && rows.getActiveItem().value != id; i++) {
            GimHost.key(GimHost.DOWN);
        }
        assertEquals(id, rows.getActiveItem().value);
        GimHost.key(GimHost.FIRE);
    }

    /** Moves the contact list's focus to the row of the user and returns that row. */
    static ContactListItem select(String user) throws Exception {
        // Moves five rows down and then five up, three times over, checking the focused row before
        // each step; it stops at the user's row or throws after 30 steps.
        for (int i = 0; i < 30; i++) {
            Object row = ((TableView) ((SubAppView) GimHost.top()).getRootPanel().findById(302)).getActiveItem();
            // Rows that are not ContactListItem are passed over.
            if (row instanceof ContactListItem && ((ContactListItem) row).contact.getUsername().equals(user)) {
                return (ContactListItem) row;
            }
            GimHost.key(i % 10 < 5 ? GimHost.DOWN : GimHost.UP);
        }
        throw new AssertionError("no row of " + user + " in " + GimHost.shownTexts());
    }

    /** A stanza of the name whose start tag holds all the attributes, in any order. */
    static String tag(String name, String... attributes) {
        StringBuffer b = new StringBuffer("<" + name);
        for (String a : attributes) {
            // Each attribute becomes a lookahead limited to the start tag, so tag("item",
            // "jid='x'", "name='y'") gives <item(?=[^>]*jid='x')(?=[^>]*name='y')[^>]*> and
            // matches the attributes in any order.
            b.append("(?=[^>]*").append(a).append(")");
        }
        return b.append("[^>]*>").toString();
    }

    /** Waits for the open dialog to show the text of the id, then closes it with its button. */
    static void expectDialog(final int id) throws Exception {
        GimHost.awaitDialog(GimHost.text(id));
        GimHost.key(GimHost.FIRE);
        // The button press must close the dialog.
        assertNull(GimHost.dialog());
    }

    static Contact contact(String user) {
        return GtalkApp.getInstance().createContactStore().getContactByAddress(XmppPeer.jid(user));
    }

    /** carol's roster on the server. */
    static String roster() throws Exception {
        // nanoTime gives each query its own id.
        carol.send("<iq type='get' id='r" + System.nanoTime() + "'><query xmlns='jabber:iq:roster'/></iq>");
        // The lazy .*? stops at the first closing iq after the result's start tag.
        return carol.expect("<iq[^>]*type='result'[^>]*>.*?</iq>");
    }

    static void awaitListed(final String user, final boolean listed) throws Exception {
        GimHost.await(user + (listed ? " listed" : " not listed"), 10000, new GimHost.Condition() {
            public boolean holds() {
                Contact c = contact(user);
                // Listed means stored and authorized; a missing contact counts as not listed.
                return (c != null && c.authorized) == listed;
            }
        });
    }

    /** Adds the user from the menu (the name without a domain); the user approves. */
    static void add(String user, XmppPeer peer) throws Exception {
        menu(1021);
        GimHost.awaitTop(AddContactViewController.class);
        GimHost.type(user);
        GimHost.key(GimHost.SOFT_LEFT);
        // The request goes out to the full JID, although only the name without a domain was typed.
        peer.expect(tag("presence", "type='subscribe'", "from='" + XmppPeer.jid("carol") + "'", "to='" + XmppPeer.jid(user) + "'"));
        GimHost.awaitTop(GtalkBuddyViewController.class);
        // The peer approves; the contact is expected as listed only after this.
        peer.send("<presence to='" + XmppPeer.jid("carol") + "' type='subscribed'/>");
        awaitListed(user, true);
        select(user);
    }

    @Test
    public void a_addContact() throws Exception {
        add("alice", alice);
        // alice online, one of one contact.
        GimHost.awaitText("(1/1)");
    }

    @Test
    public void b_addChecks() throws Exception {
        // Opens the add screen with the key-1 button instead of the menu.
        GimHost.tap(((SubAppView) GimHost.top()).getKey1Button());
        GimHost.awaitTop(AddContactViewController.class);
        GimHost.key(GimHost.SOFT_LEFT);
        // An empty name gives 1134.
        expectDialog(1134);
        String[] names = {"1abc", "carol", "alice"};
        // The error ids expected in order for a name beginning with a digit, carol's own name, and
        // alice, who has been a contact since a_.
        int[] errors = {1207, 1081, 1080};
        for (int i = 0; i < names.length; i++) {
            GimHost.type(names[i]);
            GimHost.key(GimHost.SOFT_LEFT);
            expectDialog(errors[i]);
        }
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
    }

    @Test
    public void c_details() throws Exception {
        select("alice");
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(ContactListViewController.class);
        Contact c = contact("alice");
        // The expected header is the display name, the username and then the status text formatted
        // with all three flags on.
        String status = GtalkApp.getInstance().statusFormatter.getStatusText(c.presence, true, true, true);
        assertTrue(GimHost.shownTexts(), GimHost.shownTexts().startsWith(c.getDisplayName() + "|alice|" + status + "|"));
        Widget2 panel = ((SubAppView) GimHost.top()).getRootPanel();
        // The first child of the root panel is the picture sprite.
        assertNotNull("the picture", ((SpriteItem) panel.children.elementAt(0)).image);
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
    }

    @Test
    public void d_rename() throws Exception {
        select("alice");
        menu(1184);
        GimHost.awaitTop(RenameContactController.class);
        assertTrue(GimHost.shownTexts().indexOf("alice|" + GimHost.text(1119)) >= 0);
        GimHost.type("Ally");
        GimHost.key(GimHost.SOFT_LEFT);
        // The rename goes out as a roster item carrying the new name.
        carol.expect(tag("item", "jid='" + XmppPeer.jid("alice") + "'", "name='Ally'"));
        GimHost.awaitTop(GtalkBuddyViewController.class);
        assertEquals("Ally", select("alice").contact.getDisplayName());

        menu(1184);
        GimHost.type("carol");
        GimHost.key(GimHost.SOFT_LEFT);
        // Renaming alice to carol's own name is refused with 1121.
        expectDialog(1121);
        // A blank name goes out as the username: the item is sent with name='alice'.
        GimHost.type(" ");
        GimHost.key(GimHost.SOFT_LEFT);
        carol.expect(tag("item", "jid='" + XmppPeer.jid("alice") + "'", "name='alice'"));
        GimHost.awaitTop(GtalkBuddyViewController.class);
        assertEquals("alice", select("alice").contact.getDisplayName());
    }

    @Test
    public void e_request() throws Exception {
        bob.send("<presence to='" + XmppPeer.jid("carol") + "' type='subscribe'/>");
        // The request dialog's text is template 1054 filled in with bob's JID.
        final String prompt = StringUtil.format(GimHost.text(1054), XmppPeer.jid("bob") );
        GimHost.await("the request", 10000, new GimHost.Condition() {
            public boolean holds() {
                return GimHost.dialog() != null && GimHost.dialog().getInputText().equals(prompt);
            }
        });
        GimHost.key(GimHost.SOFT_RIGHT); // the last button, 1085 (accept)
        bob.expect(tag("presence", "type='subscribed'", "from='" + XmppPeer.jid("carol") + "'"));
        // Accepting answers bob's request but does not make him carol's contact.
        assertNull("a contact only once carol subscribes", contact("bob"));
        alice.send("<presence to='" + XmppPeer.jid("carol") + "' type='unsubscribed'/>");
        // alice withdrawing carol's subscription removes her from the store.
        awaitListed("alice", false);
        assertNull(contact("alice"));
        // No contacts left, so the section shows 0/0.
        GimHost.awaitText("(0/0)");
    }

    @Test
    public void f_delete() throws Exception {
        add("bob", bob);
        menu(1052);
        assertEquals(GimHost.text(1053), GimHost.dialog().getInputText());
        GimHost.key(GimHost.SOFT_RIGHT);
        // Deleting sends a roster item with subscription='remove' for bob.
        carol.expect(tag("item", "jid='" + XmppPeer.jid("bob") + "'", "subscription='remove'"));
        awaitListed("bob", false);
        assertNull(contact("bob"));
        // The server's roster no longer names bob.
        assertEquals(-1, roster().indexOf("bob@"));
    }
}
