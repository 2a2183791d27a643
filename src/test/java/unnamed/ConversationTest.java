package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/**
 * A conversation: opened from the contact list, text sent to and received from the other
 * account, emoticons and quick phrases from the menu, and the checks on the way (offline contact,
 * empty text, text that does not fit, a sender who is not a contact), links and phone numbers handed
 * to platformRequest, text typed while the connection is down sent at the next sign-in, a blocked
 * contact.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ConversationTest {
    private static XmppPeer bob;

    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        GimHost.signIn("alice", "alicepw");
        bob = new XmppPeer("bob", "bobpw");
        bob.send("<presence/>");
    }

    /** Opens bob's row of the contact list (the first row under the group) with the fire key. */
    static void openBob() throws Exception {
        GimHost.await("bob online", 10000, new GimHost.Condition() {
            public boolean holds() {
                return GimHost.shownTexts().indexOf("(1/1)") >= 0;
            }
        });
        GimHost.key(GimHost.RIGHT); // to the conversation list and back, so the list shows bob's row
        GimHost.key(GimHost.LEFT);
        GimHost.key(GimHost.DOWN);
        GimHost.key(GimHost.FIRE);
        GimHost.awaitTop(ConversationViewController.class);
    }

    /** The message texts the conversation's table shows, row by row. */
    static String rows() {
        ConversationViewController c = (ConversationViewController) GimHost.top();
        TableView t = (TableView) c.getRootPanel().findById(1);
        StringBuffer b = new StringBuffer();
        for (int r = 0; r < c.getRowCount(t, 0); r++) {
            b.append(((ItemChooser) c.getCell(t, 0, r).findById(ChatMessageItem.TEXT_CONTAINER_TAG_CHOOSER)).text).append('|');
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

    static void awaitDialog(int id) throws Exception {
        GimHost.awaitDialog(GimHost.text(id));
    }

    static String field() {
        return ((TextFieldEditor) ((SubAppView) GimHost.top()).getRootPanel().findById(4)).getText();
    }

    /** Menu entry n (0 = 1178, 1 = 1078 emoticons, 2 = 1079 quick phrases). */
    static void menu(int n) throws Exception {
        GimHost.key(GimHost.SOFT_LEFT);
        for (int i = 0; i < n; i++) {
            GimHost.key(GimHost.DOWN);
        }
        GimHost.key(GimHost.FIRE);
    }

    @Test
    public void a_sendAndReceiveInAConversation() throws Exception {
        openBob();
        assertTrue(GimHost.shownTexts(), GimHost.shownTexts().startsWith("Bob|"));
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>hi alice</body></message>");
        awaitRows("hi alice|");
        GimHost.type("hello bob");
        GimHost.key(GimHost.FIRE);
        bob.expect("<message [^>]*type='chat'[^>]*><body>hello bob</body><thread>[0-9]+</thread></message>");
        awaitRows("hi alice|hello bob|");
        assertEquals("", field());
        ImChatData chat = GtalkApp.getInstance().getConversations().findByName("bob");
        assertEquals(2, GtalkApp.getInstance().messageStore().listIdsByThread(chat.threadId).size());
        // Fire on an empty field sends nothing: the next message bob gets is the next text.
        GimHost.key(GimHost.FIRE);
        GimHost.type("second");
        GimHost.key(GimHost.FIRE);
        bob.expect("<message [^>]*><body>second</body>");
        awaitRows("hi alice|hello bob|second|");
        // Text beyond ASCII is shown as bob wrote it.
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>gr\u00fc\u00dfe, \u4f60\u597d</body></message>");
        awaitRows("hi alice|hello bob|second|gr\u00fc\u00dfe, \u4f60\u597d|");
    }

    @Test
    public void b_emoticonAndQuickPhrase() throws Exception {
        menu(1);
        assertTrue(FocusManager.getInstance().getActiveScreen() instanceof GridView);
        GimHost.key(GimHost.DOWN);
        GimHost.key(GimHost.RIGHT);
        GimHost.key(GimHost.FIRE);
        String emoticon = new String(Emoticons.getInstance().keys[1]);
        assertEquals(emoticon, field());
        menu(2);
        GimHost.awaitTop(TableCellScreen.class);
        GimHost.key(GimHost.DOWN);
        GimHost.key(GimHost.FIRE);
        GimHost.awaitTop(ConversationViewController.class);
        assertEquals(emoticon + GimHost.text(1142), field());
        GimHost.key(GimHost.FIRE);
        bob.expect("<message [^>]*><body>" + java.util.regex.Pattern.quote(emoticon + GimHost.text(1142)) + "</body>");
    }

    @Test
    public void c_textThatDoesNotFitShows1179() throws Exception {
        StringBuffer b = new StringBuffer();
        while (b.length() < 249) {
            b.append("x");
        }
        GimHost.type(b.toString());
        menu(2);
        GimHost.awaitTop(TableCellScreen.class);
        GimHost.key(GimHost.FIRE);
        awaitDialog(1179);
        GimHost.key(GimHost.FIRE);
        assertEquals(b.toString(), field());
        menu(0); // 1178 puts the focus back on the field
    }

    @Test
    public void d_offlineContactShows1132() throws Exception {
        bob.send("<presence type='unavailable'/>");
        GimHost.awaitText("Offline");
        GimHost.type("are you there");
        GimHost.key(GimHost.FIRE);
        awaitDialog(1132);
        GimHost.key(GimHost.FIRE);
        assertEquals("are you there", field());
        bob.send("<presence/>");
        GimHost.awaitText("Available");
        GimHost.key(GimHost.FIRE);
        bob.expect("<message [^>]*><body>are you there</body>");
    }

    @Test
    public void e_messageFromAStrangerWhileAnotherChatIsOpen() throws Exception {
        String rowsBefore = rows();
        XmppPeer carol = new XmppPeer("carol", "carolpw");
        carol.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>hello from carol</body></message>");
        final BaseChatApp app = GtalkApp.getInstance();
        GimHost.await("carol's chat", 10000, new GimHost.Condition() {
            public boolean holds() {
                return app.getConversations().findByName("carol") != null;
            }
        });
        Contact c = app.getContactStore().findContact("carol");
        assertNotNull(c);
        assertFalse(c.authorized);
        ImChatData chat = app.getConversations().findByName("carol");
        assertEquals(1, app.messageStore().listIdsByThread(chat.threadId).size());
        assertEquals(rowsBefore, rows());
        assertEquals(1, app.getFilterMode()); // carol's message is the one unread: her chat is not open
    }

    /** The chooser that shows this message text, or null. */
    static ItemChooser shown(Widget2 w, String text) {
        ItemChooser c = w instanceof ItemChooser && text.equals(((ItemChooser) w).text) ? (ItemChooser) w : null;
        for (int i = 0; c == null && i < w.children.size(); i++) {
            c = shown((Widget2) w.children.elementAt(i), text);
        }
        return c;
    }

    /** Waits until a message with this text is shown and returns its chooser. */
    static ItemChooser awaitShown(final String text) throws Exception {
        GimHost.await(text + " shown", 10000, new GimHost.Condition() {
            public boolean holds() {
                return shown(FocusManager.getInstance().topLayer, text) != null;
            }
        });
        return shown(FocusManager.getInstance().topLayer, text);
    }

    /** Alice taps the shown message that is only this link; the confirmation with its text shows. */
    static void tapLink(String link, int id) throws Exception {
        GimHost.tap(awaitShown(link));
        GimHost.awaitDialog(StringUtil.format(GimHost.text(id), link));
    }

    @Test
    public void f_linkAndPhoneNumberAskThenGoToPlatformRequest() throws Exception {
        final Vector requests = new Vector();
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(getClass().getClassLoader(),
            new Class[] {MicroEmulator.class}, new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    if (m.getName().equals("platformRequest")) {
                        requests.addElement(args[0]);
                        return Boolean.FALSE; // the MIDlet need not exit
                    }
                    return m.invoke(emulator, args);
                }
            }));
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>www.example.org/a</body></message>");
        tapLink("www.example.org/a", 1090);
        GimHost.key(GimHost.FIRE); // the focused button is 1012: nothing is opened
        assertEquals(null, GimHost.dialog());
        assertEquals(0, requests.size());
        tapLink("www.example.org/a", 1090);
        GimHost.key(GimHost.RIGHT);
        GimHost.key(GimHost.FIRE); // 1010
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>+49 30 1234-567</body></message>");
        tapLink("+49 30 1234-567", 1091);
        GimHost.key(GimHost.RIGHT);
        GimHost.key(GimHost.FIRE);
        assertEquals("[http://www.example.org/a, tel:+49301234567]", requests.toString());
        // A number on the first line of a longer message: the message shows whole, so its first
        // line is not under the header and a tap there reaches the number.
        String longer = "+1 (212) 555-0199 tonight, or later this week";
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>" + longer + "</body></message>");
        GimHost.tap(awaitShown(longer), 6, 4);
        GimHost.awaitDialog(StringUtil.format(GimHost.text(1091), "+1 (212) 555-0199"));
        GimHost.key(GimHost.FIRE);
        MIDletBridge.setMicroEmulator(emulator);
    }

    @Test
    public void g_textTypedWhileTheConnectionIsDownIsSentAtTheNextSignIn() throws Exception {
        // The server dies without a word (no presences), so bob still shows as available.
        String dir = System.getProperty("java.io.tmpdir") + "/gim-prosody-" + GimHost.jadProperty("umx-server-host");
        String pid = new BufferedReader(new FileReader(dir + "/server.pid")).readLine().trim();
        Runtime.getRuntime().exec(new String[] {"kill", "-9", pid}).waitFor();
        new File(dir + "/server.pid").delete(); // it may linger as a zombie
        awaitDialog(1201);
        GimHost.key(GimHost.FIRE); // the conversation stays open
        GimHost.type("while away");
        GimHost.key(GimHost.FIRE);
        final MessageStore store = GtalkApp.getInstance().messageStore();
        assertEquals(1, store.listIds((short) 1).size());
        GimHost.server("start");
        bob = new XmppPeer("bob", "bobpw");
        bob.send("<presence/>");
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
        GimHost.menuItem(1016); // sign out
        GimHost.signIn("alice", "alicepw");
        bob.expect("<message [^>]*><body>while away</body>");
        GimHost.await("an empty outbox", 5000, new GimHost.Condition() {
            public boolean holds() {
                return store.listIds((short) 1).size() == 0;
            }
        });
    }

    @Test
    public void h_blockedContactShows1133() throws Exception {
        final BaseChatApp app = GtalkApp.getInstance();
        GimHost.key(GimHost.RIGHT); // the block is refused while bob has a conversation: delete it
        GimHost.awaitTop(GtalkConversationViewController.class);
        for (int i = 0; i < 2 && app.getConversations().findByName("bob") != null; i++) {
            GimHost.key(GimHost.RIGHT); // selection mode, the first row, delete
            GimHost.key(GimHost.UP);
            GimHost.key(GimHost.FIRE);
            GimHost.key(GimHost.RIGHT);
        }
        assertEquals(null, app.getConversations().findByName("bob"));
        ((ScreenBase) ComponentRegistry.getController(10007)).getTypedModel().subscribeTo("bob"); // as menu 1103
        GimHost.await("bob blocked", 10000, new GimHost.Condition() {
            public boolean holds() {
                Contact c = app.createContactStore().getContactByAddress(XmppPeer.jid("bob"));
                return c != null && c.blocked;
            }
        });
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>still there?</body></message>");
        GimHost.await("bob's conversation", 10000, new GimHost.Condition() {
            public boolean holds() {
                return app.getConversations().findByName("bob") != null;
            }
        });
        GimHost.key(GimHost.DOWN);
        GimHost.key(GimHost.FIRE);
        GimHost.awaitTop(ConversationViewController.class);
        awaitRows("still there?|");
        GimHost.type("blocked?");
        GimHost.key(GimHost.FIRE);
        awaitDialog(1133);
        GimHost.key(GimHost.FIRE);
        assertEquals("blocked?", field());
        assertEquals(1, app.messageStore().listIdsByThread(app.getConversations().findByName("bob").threadId).size());
    }
}
