/*
 * Drives the MIDlet's about and exit menu items with GimHost key presses and checks what each
 * leaves behind. All three tests share one MIDlet and run in name order: a and b return to the
 * sign-in form, while c signs in and exits, so no test can follow it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Vector;

import javax.microedition.rms.RecordStore;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * About and exit from the menus: the sign-in menu's about item shows the version popup, its exit
 * item asks first, and exit from the contact list ends the MIDlet (notification 46, databases and
 * stores closed, the settings kept, MIDlet destroyed). The last test ends the MIDlet, so it runs
 * last.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class ExitTest {
    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        GimHost.awaitTop(AutoSignInForm.class);
    }

    @Test
    public void a_aboutShowsVersionAndRevisionFromTheJad() throws Exception {
        GimHost.menuItem(1135);
        assertNotNull("a popup", GimHost.dialog());
        String version = GimHost.jadProperty("MIDlet-Version") + "-" + GimHost.jadProperty("umx-product-revision");
        // The expected text is string 29, then the JAD's MIDlet-Version, a hyphen and
        // umx-product-revision; the dialog only has to contain it.
        GimHost.awaitDialog(GimHost.text(29) + version);
        GimHost.key(GimHost.FIRE);
        assertNull("closed by OK", GimHost.dialog());
    }

    @Test
    public void b_signInExitAsksAndNoKeepsRunning() throws Exception {
        GimHost.menuItem(1008);
        GimHost.awaitDialog(GimHost.text(1009));
        GimHost.key(GimHost.SOFT_LEFT); // the first button: No
        assertNull(GimHost.dialog());
        GimHost.awaitTop(AutoSignInForm.class);
        // Test c shows both of these change once Yes ends the MIDlet, so here they prove that No
        // left it running.
        assertTrue(Config.started);
        assertTrue(MIDletBridge.getCurrentMIDlet() == Config.midlet);
    }

    @Test
    public void c_exitFromTheContactListEndsTheMidlet() throws Exception {
        GimHost.signIn("alice", "alicepw");
        final Vector posted = new Vector();
        // Registered before Yes is pressed, so a notification 46 posted during shutdown is
        // recorded.
        NotificationManager.addListener(new NotificationListener() {
            public void onNotification(RequestContext n) {
                posted.addElement(new Integer(n.id));
            }
        }, 46, null);
        assertTrue(GtalkApp.getInstance().dbOpened);
        GimHost.menuItem(1008);
        GimHost.awaitDialog(GimHost.text(1009));
        // Timing starts before Yes, so the 4500 ms bound below allows 500 ms of slack against the
        // five-second wait.
        long asked = System.currentTimeMillis();
        GimHost.key(GimHost.SOFT_RIGHT); // the last button: Yes
        GimHost.await("the MIDlet destroyed", 15000, new GimHost.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Config.midlet;
            }
        });
        assertTrue("shutdown waits 5 s", System.currentTimeMillis() - asked >= 4500);
        assertEquals(1, posted.size());
        assertFalse(Config.started);
        assertFalse("database closed", GtalkApp.getInstance().dbOpened);
        // openStores is a private static Vector, so it is read by reflection; empty means every
        // opened record store was closed.
        Field open = RecordStoreController.class.getDeclaredField("openStores");
        open.setAccessible(true);
        assertEquals("stores closed", 0, ((Vector) open.get(null)).size());
        // With false, no store is created, so this throws if the settings store is gone.
        RecordStore settings = RecordStore.openRecordStore("GtalkImProps", false);
        assertTrue("the settings outlive the exit", settings.getNumRecords() > 0);
    }
}
