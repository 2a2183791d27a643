package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The conversation list, reached with the right key from the contact list: a row per
 * stored chat with its contact and last message, a row reopens its chat, ticked rows are deleted
 * with their messages, and what the list shows is what the record stores hold.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConversationListTest {
    private static XmppPeer bob, carol;
    private static BaseChatApp app;

    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        GimHost.signIn("alice", "alicepw");
        app = GtalkApp.getInstance();
        bob = new XmppPeer("bob", "bobpw");
        carol = new XmppPeer("carol", "carolpw");
    }

    static GtalkConversationViewController list() {
        return (GtalkConversationViewController) GimHost.top();
    }

    static TableView table() {
        return (TableView) list().getRootPanel().findById(1);
    }

    /** The rows as a row paints them: the contact's name and the last message of its chat. */
    static String rows() {
        StringBuffer b = new StringBuffer();
        for (int r = 0; r < list().getRowCount(table(), 0); r++) {
            ImChatData chat = ((MessageListItem) list().getCell(table(), 0, r)).thread;
            MessageDetails last = app.messageStore().getLastMessage(chat.threadId); // null while it is stored
            b.append(app.getDisplayName(chat.getAttendees()[0])).append(':')
                .append(last == null ? null : last.getShortPreview()).append('|');
        }
        return b.toString();
    }

    static void awaitRows(final String rows) throws Exception {
        GimHost.await("rows " + rows, 10000, new GimHost.Condition() {
            public boolean holds() {
                return rows().equals(rows);
            }
        });
    }

    /** What a second reader of the record stores finds: each chat's attendee and message count. */
    static String stored() throws Exception {
        ChatDatabase chats = new ChatDatabase("gtalkchatdb", app);
        MessageStore messages = new MessageStore("gtalk_msg", app);
        chats.open();
        messages.open();
        StringBuffer b = new StringBuffer();
        for (int i = 0; i < chats.size(); i++) {
            ImChatData chat = chats.getAt(i);
            b.append(chat.getAttendees()[0]).append(':').append(messages.listIdsByThread(chat.threadId).size()).append('|');
        }
        return b.toString();
    }

    @Test
    public void a_rowsReopenAndStores() throws Exception {
        // The header tab opens the list once the roster has been loaded.
        GimHost.await("the roster loaded", 20000, new GimHost.Condition() {
            public boolean holds() {
                return ((ScreenBase) ComponentRegistry.getRosterScreen(10007)).active;
            }
        });
        GimHost.key(GimHost.RIGHT);
        GimHost.awaitTop(GtalkConversationViewController.class);
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>from bob</body></message>");
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>bob again</body></message>");
        awaitRows("Bob:bob again|");
        carol.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>from carol</body></message>");
        awaitRows("carol:from carol|Bob:bob again|");
        GimHost.key(GimHost.DOWN);
        GimHost.key(GimHost.DOWN);
        GimHost.key(GimHost.FIRE);
        GimHost.awaitTop(ConversationViewController.class);
        ConversationTest.awaitRows("from bob|bob again|");
        assertTrue(GimHost.shownTexts(), GimHost.shownTexts().indexOf("|Bob|") >= 0);
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(GtalkConversationViewController.class);
        assertEquals("bob:2|carol:1|", stored());
    }

    @Test
    public void b_deleteOne() throws Exception {
        GimHost.key(GimHost.RIGHT); // selection mode (also menu 1173)
        GimHost.key(GimHost.UP);
        GimHost.key(GimHost.FIRE);
        assertTrue(table().getSelectionStates(0)[0]);
        GimHost.key(GimHost.RIGHT);
        awaitRows("Bob:bob again|");
        assertNull(app.getConversations().findByName("carol"));
        assertEquals("bob:2|", stored());
    }

    @Test
    public void c_deleteSeveralThenTheEmptyList() throws Exception {
        carol.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>carol again</body></message>");
        awaitRows("carol:carol again|Bob:bob again|");
        GimHost.key(GimHost.SOFT_LEFT);
        GimHost.key(GimHost.DOWN);
        GimHost.key(GimHost.FIRE); // 1173
        GimHost.key(GimHost.UP);
        GimHost.key(GimHost.FIRE);
        GimHost.key(GimHost.DOWN);
        GimHost.key(GimHost.FIRE);
        GimHost.key(GimHost.RIGHT);
        awaitRows("");
        assertEquals("", stored());
        GimHost.awaitText(GimHost.text(1131));
    }
}
