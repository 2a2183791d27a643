package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

import org.microemu.device.Device;
import org.microemu.device.DeviceFactory;

/**
 * Settings: NotificationSettingsForm's show-offline, sound and vibrate
 * check boxes; what Save stores in the GtalkImProps record store and what follows them.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {
    /** Vibrations the MIDlet asked the device for. */
    static int vibrations = 0;

    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        final Device device = DeviceFactory.getDevice();
        DeviceFactory.setDevice((Device) Proxy.newProxyInstance(Device.class.getClassLoader(), new Class[] {Device.class},
            new InvocationHandler() {
                public Object invoke(Object proxy, Method m, Object[] args) throws Throwable {
                    if (m.getName().equals("vibrate") && ((Integer) args[0]).intValue() > 0) {
                        vibrations++;
                    }
                    return m.invoke(device, args);
                }
            }));
        GimHost.signIn("alice", "alicepw");
    }

    /** Key 3 (the right command button) -> show offline on -> Save: offline bob is listed, and stored. */
    @Test
    public void a_showOfflineFromKey3() throws Exception {
        assertFalse(bobListed());
        GimHost.tap(((SubAppView) GimHost.top()).getKey3Button());
        GimHost.awaitTop(NotificationSettingsForm.class);
        GimHost.focusToggle(GimHost.text(1014));
        GimHost.key(GimHost.FIRE);
        GimHost.key(GimHost.SOFT_LEFT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
        GimHost.await("offline bob listed", 5000, new GimHost.Condition() {
            public boolean holds() {
                return bobListed();
            }
        });
        assertTrue(stored().hasNonZeroByte(10));
    }

    /** Menu 1013 -> show offline off -> Cancel: bob stays listed, the stored value stays on. */
    @Test
    public void b_cancelKeepsTheOldSettings() throws Exception {
        openFromMenu();
        GimHost.focusToggle(GimHost.text(1014));
        GimHost.key(GimHost.FIRE);
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
        assertTrue(bobListed());
        assertTrue(stored().hasNonZeroByte(10));
        assertTrue(((BaseChatApp) GtalkApp.getInstance()).isShowingOffline());
    }

    /**
     * By default (sound, no vibrate) a message from bob does not vibrate; sound off and vibrate on
     * -> Save sets level 4 (committed to the record store only by the next settings flush: sign-in
     * or exit), and the next message vibrates.
     */
    @Test
    public void c_newMessageAlertFollowsVibrate() throws Exception {
        XmppPeer bob = new XmppPeer("bob", "bobpw");
        bob.send("<presence/>");
        message(bob, "one");
        assertEquals(0, vibrations);

        openFromMenu();
        GimHost.focusToggle(GimHost.text(1158));
        GimHost.key(GimHost.FIRE);
        GimHost.focusToggle(GimHost.text(1157));
        GimHost.key(GimHost.FIRE);
        GimHost.key(GimHost.SOFT_LEFT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
        assertEquals(4, GtalkApp.getInstance().getLevel());

        message(bob, "two");
        assertEquals(1, vibrations);
    }

    private static void openFromMenu() throws Exception {
        GimHost.key(GimHost.SOFT_LEFT);
        GimHost.awaitText(GimHost.text(1013));
        GimHost.key('3');
        GimHost.awaitTop(NotificationSettingsForm.class);
    }

    /** Bob sends the text, and the test waits until alice has stored it. */
    private static void message(XmppPeer bob, final String text) throws Exception {
        bob.send("<message to='" + XmppPeer.jid("alice") + "' type='chat'><body>" + text + "</body></message>");
        GimHost.await("message " + text, 10000, new GimHost.Condition() {
            public boolean holds() {
                ImChatData chat = GtalkApp.getInstance().getConversations().findByName("bob");
                return chat != null && GtalkApp.getInstance().messageStore().listIdsByThread(chat.threadId).size()
                    == (text.equals("one") ? 1 : 2);
            }
        });
        GimHost.settle();
    }

    /** The settings record as the next start of the MIDlet reads it from the record store. */
    private static PersistentProperties stored() {
        PersistentProperties p = new PersistentProperties("GtalkImProps", 5 << 16, true);
        p.endUpdate();
        return p;
    }

    /** Whether the contact list's section lists a contact (bob, alice's only one). */
    private static boolean bobListed() {
        TableView t = (TableView) ((SubAppView) GimHost.top()).getRootPanel().findById(302);
        return ((ItemSource) GimHost.top()).getRowCount(t, 0) == 1;
    }
}
