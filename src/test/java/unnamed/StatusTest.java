package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.TextBox;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Own status: alice sets Available / Busy / Invisible and a status text
 * in ContactForm; bob, a contact signed in elsewhere, sees the result through the server.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StatusTest {
    private static XmppPeer bob;

    /** One presence stanza from alice's resource (not the server's answer for her bare address). */
    private static final String PRESENCE = "<presence[^>]*from='alice@[^'/]*/[^>]*?(/>|>.*?</presence>)";

    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        bob = new XmppPeer("bob", "bobpw");
        bob.send("<presence/>");
        GimHost.signIn("alice", "alicepw");
        bob.expect(PRESENCE);
    }

    /** Menu 1037 -> Busy + text -> Save: the header shows the text, bob sees dnd with it. */
    @Test
    public void a_busyWithTextFromTheMenu() throws Exception {
        openStatus();
        GimHost.focusToggle(GimHost.text(1036));
        GimHost.key(GimHost.FIRE);
        typeStatus("In a meeting");
        GimHost.key(GimHost.SOFT_LEFT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
        GimHost.awaitText("In a meeting");
        String p = bob.expect(PRESENCE);
        assertTrue(p, p.indexOf("<show>dnd</show>") >= 0 && p.indexOf("<status>In a meeting</status>") >= 0);
    }

    /**
     * Cancel after a change sends nothing: the next presence bob gets is that of the later change
     * to Available, which keeps the text. A Save with nothing changed then sends nothing either
     * (the next test expects its own change as the next presence).
     */
    @Test
    public void b_cancelKeepsTheStatusAndUnchangedSaveSendsNothing() throws Exception {
        openStatus();
        GimHost.focusToggle(GimHost.text(1035));
        GimHost.key(GimHost.FIRE);
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
        assertTrue(GimHost.shownTexts(), GimHost.shownTexts().indexOf("In a meeting") >= 0);

        openStatus();
        GimHost.focusToggle(GimHost.text(1034));
        GimHost.key(GimHost.FIRE);
        GimHost.key(GimHost.SOFT_LEFT);
        String p = bob.expect(PRESENCE);
        assertTrue(p, p.indexOf("<show>") < 0 && p.indexOf("<status>In a meeting</status>") >= 0);

        openStatus();
        GimHost.key(GimHost.SOFT_LEFT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
    }

    /** At Available, the text "Busy" switches the status to Busy (saveStatus, view 10007). */
    @Test
    public void c_textBusySwitchesToBusy() throws Exception {
        openStatus();
        typeStatus("Busy");
        GimHost.key(GimHost.SOFT_LEFT);
        String p = bob.expect(PRESENCE);
        assertTrue(p, p.indexOf("<show>dnd</show>") >= 0 && p.indexOf("<status>Busy</status>") >= 0);
        GimHost.await("status code 2", 20000, new GimHost.Condition() {
            public boolean holds() {
                return ((BaseChatApp) GtalkApp.getInstance()).copyStatus().presenceStatus == 2;
            }
        });
    }

    /** Invisible: bob sees alice go offline. */
    @Test
    public void d_invisibleIsOfflineForBob() throws Exception {
        openStatus();
        GimHost.focusToggle(GimHost.text(1035));
        GimHost.key(GimHost.FIRE);
        GimHost.key(GimHost.SOFT_LEFT);
        String p = bob.expect(PRESENCE);
        assertTrue(p, p.indexOf("type='unavailable'") >= 0);
    }

    /** Menu -> 1037 (the first entry) -> ContactForm. */
    private static void openStatus() throws Exception {
        GimHost.awaitTop(GtalkBuddyViewController.class);
        GimHost.key(GimHost.SOFT_LEFT);
        GimHost.awaitText(GimHost.text(1037));
        GimHost.key(GimHost.FIRE);
        GimHost.awaitTop(ContactForm.class);
    }

    /** Moves up to the status text field and types the text; its native box takes 250 characters. */
    private static void typeStatus(String text) throws Exception {
        for (int i = 0; i < 15 && !(FocusManager.getInstance().getActiveScreen() instanceof StatusPanel); i++) {
            GimHost.key(GimHost.UP);
        }
        GimHost.key(GimHost.FIRE);
        TextBox box = GimHost.textBox();
        assertEquals(250, box.getMaxSize());
        GimHost.accept(box, text);
    }
}
