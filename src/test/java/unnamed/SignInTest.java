/*
 * Drives the sign-in form through a fixed sequence in which each test starts from the form
 * contents, stored settings and server state that the previous test left. For example, test d
 * presses sign-in with the name and password typed in a to c. The helpers focus cells by key
 * presses, wait for dialogs by their text, and read the settings record afresh. SilentServer is a
 * TLS listener that records the client's stream but never answers, so login stays stuck at the
 * progress dialog until the test cancels it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Sign in: the sign-in form's checks, the progress dialog and its cancel key, sign-in
 * with a typed domain, the remember-password and auto sign-in cells and what is stored for the
 * next start, sign out from the contact list, the lost-connection alert, and the shutdown save.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SignInTest {
    /**
     * Created in e and used in f and g to watch the presence stanzas that alice's client sends.
     */
    static XmppPeer bob;

    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        GimHost.awaitTop(AutoSignInForm.class);
        GimHost.awaitText(GimHost.text(1070));
    }

    static AutoSignInForm form() {
        return (AutoSignInForm) EntryPoolHolder.getPool();
    }

    static ScreenBase controller() {
        // The screen controller registered under 10007; tests check its busy flag and its typed
        // model.
        return (ScreenBase) ComponentRegistry.getController(10007);
    }

    /** The settings record as the next start reads it. */
    static GtalkImSettings stored() {
        // A fresh instance reads the record, so it shows only what has been written so far, not
        // unsaved form state.
        return new GtalkImSettings();
    }

    /** Moves the focus up, then down, until the cell of the name (user, pw, remember, auto) has it. */
    static void focus(String name) throws Exception {
        // Presses up to 14 times UP, then up to 14 times DOWN, and stops as soon as the cell has
        // focus. This finds a cell on either side of the starting focus.
        for (int i = 0; i < 28 && FocusManager.getInstance().getActiveScreen() != cell(name); i++) {
            GimHost.key(i < 14 ? GimHost.UP : GimHost.DOWN);
        }
        assertSame(name, cell(name), FocusManager.getInstance().getActiveScreen());
    }

    static Object cell(String name) {
        AutoSignInForm f = form();
        // Both check-box names map to their cell's text field; any other name picks the auto cell,
        // and a missing cell gives null.
        LabeledTextField check = name.equals("remember") ? f.rememberPasswordCell : f.autoSignInCell;
        return name.equals("user") ? f.usernameCell : name.equals("pw") ? f.passwordCell : check == null ? null : check.textField;
    }

    /** Waits for a dialog showing the text, or with null for no dialog. */
    static void awaitDialog(final String text) throws Exception {
        GimHost.await("dialog '" + text + "'", 20000, new GimHost.Condition() {
            public boolean holds() {
                DialogScreen d = GimHost.dialog();
                // A null text waits for no dialog at all; otherwise the dialog must show exactly
                // that text.
                return text == null ? d == null : d != null && d.getInputText().equals(text);
            }
        });
    }

    /** Waits until the sign-out notice is gone; no lost-connection alert (1044 or 1201) stays after it. */
    static void awaitSignedOut() throws Exception {
        // Without this pause, the wait for no dialog could pass before the sign-out notice or an
        // alert appears; after it, none may remain.
        Thread.sleep(1500);
        awaitDialog(null);
    }

    /** The sign-in key shows the dialog of the id; OK closes it and the form stays. */
    static void signInFailsWith(int id) throws Exception {
        GimHost.key(GimHost.SOFT_RIGHT);
        awaitDialog(GimHost.text(id));
        // FIRE presses the dialog's OK button, which must leave no dialog and the form on top.
        GimHost.key(GimHost.FIRE);
        assertNull(GimHost.dialog());
        GimHost.awaitTop(AutoSignInForm.class);
    }

    /** A TLS server on the stand-in's address that answers nothing and keeps what it is sent. */
    static final class SilentServer extends Thread {
        final StringBuffer received = new StringBuffer();
        final ServerSocket socket;
        Socket client;

        SilentServer() throws Exception {
            File store = new File(System.getProperty("java.io.tmpdir"), "silent.p12");
            // The old store is deleted so that keytool writes a new key pair rather than failing
            // on an existing one. A nonzero exit fails the test.
            store.delete();
            assertEquals(0, new ProcessBuilder(System.getProperty("java.home") + "/bin/keytool", "-genkeypair", "-keyalg", "RSA",
                "-keystore", store.getPath(), "-storepass", "silent", "-dname", "CN=" + XmppPeer.DOMAIN).start().waitFor());
            KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(new FileInputStream(store), "silent".toCharArray());
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "silent".toCharArray());
            SSLContext tls = SSLContext.getInstance("TLS");
            // Only the server's own key is needed, so null trust managers and a null random source
            // select the defaults.
            tls.init(kmf.getKeyManagers(), null, null);
            // Listens on port 443 of the server host address with a backlog of 5. Test d runs
            // while the server stopped in c is down, and restarts it afterwards.
            socket = tls.getServerSocketFactory().createServerSocket(443, 5, InetAddress.getByName(GimHost.jadProperty("umx-server-host")));
            // As a daemon thread, the listener cannot keep the JVM alive if a test ends without
            // closing it.
            setDaemon(true);
            start();
        }

        public void run() {
            try {
                // Accepts exactly one client, the client's single login attempt.
                client = socket.accept();
                InputStream in = client.getInputStream();
                byte[] b = new byte[4096];
                // stops reading at the closing tag, so it never answers the client's TLS close
                for (int n; !received().endsWith("</stream:stream>") && (n = in.read(b)) > 0;) {
                    // Appends under the same lock as received(), so readers on the test thread
                    // never see a partial append.
                    synchronized (this) {
                        received.append(new String(b, 0, n, "UTF-8"));
                    }
                }
            } catch (IOException e) {
                // closed by the test
            }
        }

        synchronized String received() {
            return received.toString();
        }

        void awaitReceived(final String end) throws Exception {
            GimHost.await("'" + end + "' sent", 5000, new GimHost.Condition() {
                public boolean holds() {
                    return received().endsWith(end);
                }
            });
        }
    }

    @Test
    public void a_emptyNameOrEmptyPasswordShows1039() throws Exception {
        // The first attempt has both fields empty; the second has a name but no password. Both
        // show 1039.
        signInFailsWith(1039);
        GimHost.type("alice");
        signInFailsWith(1039);
        assertFalse("no login started", controller().busy);
    }

    @Test
    public void b_wrongPasswordShows1045() throws Exception {
        focus("pw");
        GimHost.type("wrongpw");
        signInFailsWith(1045);
    }

    @Test
    public void c_unreachableServerShows1044AndLeavesTheClientSuspended() throws Exception {
        // With the server stopped, the correct password fails with 1044 and leaves the model's
        // suspended flag set.
        GimHost.server("stop");
        focus("pw");
        GimHost.type("alicepw");
        signInFailsWith(1044);
        assertTrue(controller().getTypedModel().suspended);
    }

    @Test
    public void d_progressDialogCancelClosesTheStream() throws Exception {
        SilentServer silent = new SilentServer();
        try {
            GimHost.key(GimHost.SOFT_RIGHT);
            // Text 1019 has two %s slots, replaced in order by the service name and the user.
            awaitDialog(GimHost.text(1019).replaceFirst("%s", "GTalk").replaceFirst("%s", "alice"));
            Field codes = DialogScreen.class.getDeclaredField("codes");
            codes.setAccessible(true);
            // The progress dialog's only button is 1012, which is what FIRE presses below.
            assertArrayEquals("cancel", new int[] {1012}, (int[]) codes.get(GimHost.dialog()));
            // Waiting for the auth element ensures the cancel arrives mid-login, once the client
            // has sent its credentials.
            silent.awaitReceived("</auth>");
            GimHost.key(GimHost.FIRE);
            silent.awaitReceived("</stream:stream>");
            awaitSignedOut();
            GimHost.awaitTop(AutoSignInForm.class);
            assertFalse(controller().busy);
        } finally {
            silent.socket.close();
            silent.client.close();
        }
        // Restarted outside the finally block, so e finds the real server up again.
        GimHost.server("start");
    }

    @Test
    public void e_signInWithTypedDomainOpensTheContactList() throws Exception {
        bob = new XmppPeer("bob", "bobpw");
        bob.send("<presence/>");
        focus("user");
        // The name carries a domain and an upper-case letter. The checks below expect the client's
        // own domain on the wire, while the stored name keeps example.org in lower case.
        GimHost.type("Alice@example.org");
        focus("auto");
        // Turning auto sign-in on also turns remember on, which is why the password is stored
        // afterwards.
        GimHost.key(GimHost.FIRE);
        assertTrue("auto sign-in turns remember on", form().rememberPasswordCell.textField.isOn());
        GimHost.key(GimHost.SOFT_RIGHT);
        GimHost.awaitTop(GtalkBuddyViewController.class);
        // the typed domain is dropped: the server sees alice of the client's own domain
        bob.expect("<presence[^>]*from=.alice@" + XmppPeer.DOMAIN + "/Mobile");
        GimHost.await("bob in the contacts", 10000, new GimHost.Condition() {
            public boolean holds() {
                return GtalkApp.getInstance().createContactStore().getContactByAddress(XmppPeer.jid("bob")) != null;
            }
        });
        // The password is stored because remember is on.
        assertEquals("alicepw", stored().getString2());
    }

    @Test
    public void f_signOutShowsAliceOfflineAndTheFormReadsTheStoredAccount() throws Exception {
        GimHost.menuItem(1016);
        awaitDialog(GimHost.text(1099));
        GimHost.awaitTop(AutoSignInForm.class);
        // Matches an unavailable presence from alice's Mobile resource, with the from and type
        // attributes in either order.
        bob.expect("<presence[^>]*(from=.alice@" + XmppPeer.DOMAIN + "/Mobile[^>]*unavailable|unavailable[^>]*from=.alice@)");
        awaitSignedOut();
        focus("user");
        assertEquals("alice@example.org", form().usernameCell.getStatusText());
        // The form shows this fixed text, not the stored password itself.
        assertEquals("the stored password's placeholder", "x982m8%d", form().passwordCell.getStatusText());
        assertTrue(form().rememberPasswordCell.textField.isOn());
        assertTrue(form().autoSignInCell.textField.isOn());
    }

    @Test
    public void g_lostConnectionAlertGoesOffline() throws Exception {
        // Signs in with the stored password that f found in the form.
        GimHost.key(GimHost.SOFT_RIGHT); // the stored password
        GimHost.awaitTop(GtalkBuddyViewController.class);
        bob.expect("<presence[^>]*from=.alice@" + XmppPeer.DOMAIN + "/Mobile");
        // Stopping the server while signed in brings up the lost-connection alert 1201.
        GimHost.server("stop");
        awaitDialog(GimHost.text(1201));
        GimHost.key(GimHost.FIRE);
        GimHost.awaitTop(AutoSignInForm.class);
        assertFalse(controller().getTypedModel().connection.isConnected());
        GimHost.server("start");
    }

    @Test
    public void h_rememberOffClearsAutoAndShutdownSavesBoth() throws Exception {
        focus("remember");
        GimHost.key(GimHost.FIRE);
        assertFalse(form().rememberPasswordCell.textField.isOn());
        assertFalse("remember off clears auto", form().autoSignInCell.textField.isOn());
        // Unchecking the cells has not yet written the record, so the stored auto flag is still
        // on.
        assertTrue("not stored before shutdown", stored().isEnabled2());
        GimHost.menuItem(1008);
        // Menu item 1008 asks for confirmation with 1009, and FIRE answers yes.
        awaitDialog(GimHost.text(1009));
        GimHost.key(GimHost.FIRE); // yes
        GimHost.await("the shutdown", 10000, new GimHost.Condition() {
            public boolean holds() {
                return !Config.started;
            }
        });
        // The shutdown save writes both cleared flags to the record.
        assertFalse(stored().getFlag3());
        assertFalse(stored().isEnabled2());
    }
}
