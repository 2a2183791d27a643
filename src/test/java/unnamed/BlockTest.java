package unnamed;

import static org.junit.Assert.*;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Blocking from alice's list: block, the blocked list from the settings and unblock,
 * block by name with its checks, adding a blocked name, and both refusals while a conversation
 * exists. A second alice resource sees the roster on the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BlockTest {
    static XmppPeer bob, alice;

    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        GimHost.signIn("alice", "alicepw");
        bob = new XmppPeer("bob", "bobpw");
        bob.send("<presence/>");
        alice = new XmppPeer("alice", "alicepw");
    }

    /** Settings, then the blocked-list row; waits for the list the client hands over. */
    static TableView blockedList() throws Exception {
        ContactsTest.menu(1013);
        GimHost.awaitTop(NotificationSettingsForm.class);
        TableView settings = (TableView) ((SubAppView) GimHost.top()).getRootPanel();
        while (settings.getActiveItem().offsetY != 1) {
            GimHost.key(GimHost.DOWN);
        }
        assertTrue(GimHost.shownTexts().indexOf(GimHost.text(1206)) >= 0);
        GimHost.key(GimHost.FIRE);
        GimHost.awaitTop(IgnoreListViewController.class);
        GimHost.await("the blocked list", 5000, new GimHost.Condition() {
            public boolean holds() {
                return ((TableViewScreen) GimHost.top()).items != null;
            }
        });
        return (TableView) ((SubAppView) GimHost.top()).getRootPanel();
    }

    /** Back from the blocked list and the settings to the contact list. */
    static void backToList() throws Exception {
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(NotificationSettingsForm.class);
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
    }

    static void awaitBlocked(final String user, final boolean blocked) throws Exception {
        GimHost.await(user + " blocked " + blocked, 10000, new GimHost.Condition() {
            public boolean holds() {
                Contact c = GtalkApp.getInstance().createContactStore().getContactByAddress(XmppPeer.jid(user));
                return c != null && c.blocked == blocked && c.authorized != blocked;
            }
        });
    }

    /** Moves the focus to the blocked list's name field (1205). */
    static void toField() throws Exception {
        for (int i = 0; i < 4 && !(FocusManager.getInstance().getActiveScreen() instanceof StatusPanel); i++) {
            GimHost.key(GimHost.DOWN);
        }
        assertTrue(GimHost.shownTexts().indexOf(GimHost.text(1205)) >= 0);
    }

    @Test
    public void a_block() throws Exception {
        ContactsTest.select("bob");
        ContactsTest.menu(1103);
        assertEquals(GimHost.text(1218), GimHost.dialog().getInputText());
        GimHost.key(GimHost.SOFT_RIGHT);
        alice.expect(ContactsTest.tag("item", "jid='" + XmppPeer.jid("bob") + "'", "gr:t='B'"));
        awaitBlocked("bob", true);
        GimHost.awaitText("(0/0)");
    }

    @Test
    public void b_blockedListAndUnblock() throws Exception {
        blockedList();
        assertEquals("[bob]", String.valueOf(((TableViewScreen) GimHost.top()).items));
        assertTrue(GimHost.shownTexts(), GimHost.shownTexts().indexOf("|bob|") >= 0);
        GimHost.key(GimHost.FIRE);
        ContactsTest.pick(1062);
        alice.expect(ContactsTest.tag("item", "jid='" + XmppPeer.jid("bob") + "'", "gr:t='P'"));
        GimHost.awaitText(GimHost.text(1204));
        backToList();
        awaitBlocked("bob", false);
        ContactsTest.select("bob");
    }

    @Test
    public void c_blockByName() throws Exception {
        blockedList();
        toField();
        GimHost.key(GimHost.SOFT_LEFT);
        ContactsTest.expectDialog(1134);
        toField();
        GimHost.type("alice");
        GimHost.key(GimHost.SOFT_LEFT);
        ContactsTest.expectDialog(1081);
        toField();
        GimHost.type("carol");
        GimHost.key(GimHost.SOFT_LEFT);
        alice.expect(ContactsTest.tag("item", "jid='" + XmppPeer.jid("carol") + "'", "gr:t='B'"));
        GimHost.await("carol in the blocked list", 10000, new GimHost.Condition() {
            public boolean holds() {
                return "[carol]".equals(String.valueOf(((TableViewScreen) GimHost.top()).items));
            }
        });
        // The row is not checked on screen: with the name field focused the table keeps section 0
        // out of view, and moving up to it overflows the stack in TableView (left to its owner).
        backToList();
        ContactsTest.menu(1021);
        GimHost.awaitTop(AddContactViewController.class);
        GimHost.type("carol");
        GimHost.key(GimHost.SOFT_LEFT);
        ContactsTest.expectDialog(1199);
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
    }

    @Test
    public void d_conversationExists() throws Exception {
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>hi</body></message>");
        GimHost.await("bob's conversation", 10000, new GimHost.Condition() {
            public boolean holds() {
                return GtalkApp.getInstance().createConversationList().findByUsername("bob") != null;
            }
        });
        // The commands refuse: block with error 30 (text 1185); delete with 31, which the client
        // reports with its generic delete text.
        ContactsTest.select("bob");
        ContactsTest.menu(1103);
        GimHost.key(GimHost.SOFT_RIGHT);
        ContactsTest.expectDialog(1185);
        ContactsTest.select("bob");
        ContactsTest.menu(1052);
        GimHost.key(GimHost.SOFT_RIGHT);
        ContactsTest.expectDialog(1162);
        alice.send("<iq type='get' id='rz'><query xmlns='jabber:iq:roster'/></iq>");
        String roster = alice.expect("<iq[^>]*id='rz'.*?</iq>");
        assertTrue(roster, roster.matches(".*" + ContactsTest.tag("item", "jid='" + XmppPeer.jid("bob") + "'", "gr:t='P'", "subscription='both'") + ".*"));
        ContactsTest.select("bob");
    }
}
