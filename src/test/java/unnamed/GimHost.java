package unnamed;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.TextBox;
import javax.microedition.midlet.MIDlet;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test host: the Prosody stand-in (stubs/prosody/server.sh, fresh accounts on each start) and GIM
 * started in MicroEmulator's headless host inside this JVM, with the JAD of the README's start
 * command. Surefire runs each test class in a JVM of its own, so each class starts one MIDlet.
 */
final class GimHost {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

    static final String JAD = System.getProperty("gim.jad", "src/main/jad/GIM.jad");

    private GimHost() {
    }

    interface Condition {
        boolean holds() throws Exception;
    }

    /** Restarts the server stand-in, so the accounts and rosters are those server.sh makes. */
    static void restartServer() throws Exception {
        server("stop");
        server("start");
    }

    static void server(String verb) throws Exception {
        ProcessBuilder b = new ProcessBuilder("bash", "stubs/prosody/server.sh", verb).inheritIO();
        String address = jadProperty("umx-server-host");
        b.environment().put("GIM_SERVER_ADDR", address);
        b.environment().put("GIM_SERVER_DIR", System.getProperty("java.io.tmpdir") + "/gim-prosody-" + address);
        Process p = b.start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("server.sh " + verb + " failed");
        }
    }

    /** Starts the MIDlet as the host does and waits until its init thread has run. */
    static void startMidlet() throws Exception {
        File home = new File("target/gim-home");
        home.mkdirs();
        System.setProperty("user.home", home.getAbsolutePath());
        System.setProperty("java.awt.headless", "true");
        org.microemu.app.Headless.main(new String[] {"--appclassloader", "system", "--rms", "memory",
            "--propertiesjad", JAD, "com.bridatix.app.GIM"});
        // Keys go to the canvas only once it is shown; a key pressed before reaches nothing.
        await("the MIDlet started", 20000, new Condition() {
            public boolean holds() {
                return Config.started && Config.display != null && Config.display.isShown();
            }
        });
    }

    static void await(String what, long millis, Condition c) throws Exception {
        long end = System.currentTimeMillis() + millis;
        while (!c.holds()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for " + what);
            }
            Thread.sleep(50);
        }
    }

    static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** A property of the JAD the tests start the MIDlet with. */
    static String jadProperty(String name) throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(JAD));
        try {
            for (String line; (line = in.readLine()) != null;) {
                if (line.startsWith(name + ":")) {
                    return line.substring(name.length() + 1).trim();
                }
            }
            return null;
        } finally {
            in.close();
        }
    }

    /** A key press and release, posted to the MIDlet as the emulator posts a real key. */
    static void key(int code) throws Exception {
        display().keyPressed(code);
        display().keyReleased(code);
        settle();
    }

    /** Lets the event and paint threads run what the last input queued. */
    static void settle() throws Exception {
        Thread.sleep(300);
        display().serviceRepaints();
    }

    /** The controller on top of the modal stack that starts at the sign-in form. */
    static ViewController top() {
        ViewController c = EntryPoolHolder.getPool();
        while (c.modalController != null) {
            c = c.modalController;
        }
        return c;
    }

    /** The texts shown on the layers now: labels, button lines and field contents, in tree order. */
    static String shownTexts() {
        StringBuffer b = new StringBuffer();
        collect(FocusManager.getInstance().topLayer, b);
        return b.toString();
    }

    private static void collect(Widget2 w, StringBuffer b) {
        if (w.disabled) {
            return;
        }
        String t = null;
        if (w instanceof Label) {
            t = ((Label) w).m_text;
        } else if (w instanceof TextFieldEditor) {
            t = ((TextFieldEditor) w).getText();
        } else if (w instanceof TextWidget) {
            t = ((TextWidget) w).getLine(0);
        }
        if (t != null && t.length() > 0) {
            b.append(t).append('|');
        }
        for (int i = 0; i < w.children.size(); i++) {
            collect((Widget2) w.children.elementAt(i), b);
        }
    }

    /** The text of a string id, as the screens show it. */
    static String text(int id) {
        return StringResources.getString(id);
    }

    static void awaitText(final String text) throws Exception {
        await("'" + text + "' on screen", 20000, new Condition() {
            public boolean holds() {
                return shownTexts().indexOf(text) >= 0;
            }
        });
    }

    static void awaitTop(final Class screen) throws Exception {
        await(screen.getName() + " on top", 20000, new Condition() {
            public boolean holds() {
                return screen.isInstance(top()) && top().isActive();
            }
        });
    }

    /** Waits for an open dialog whose message contains the text. */
    static void awaitDialog(final String text) throws Exception {
        await("a dialog with '" + text + "'", 20000, new Condition() {
            public boolean holds() {
                return dialog() != null && dialog().getInputText().indexOf(text) >= 0;
            }
        });
    }

    /** The open dialog, or null. */
    static DialogScreen dialog() {
        Component c = FocusManager.getInstance().getActiveScreen();
        while (c != null && !(c instanceof DialogScreen)) {
            c = c.getParent();
        }
        return (DialogScreen) c;
    }

    /** Opens the native text box of the focused field with SELECT, fills it and accepts it. */
    static void type(String text) throws Exception {
        key(FIRE);
        accept(textBox(), text);
    }

    /** Waits for the native text box that the last key opened, and returns it. */
    static TextBox textBox() throws Exception {
        await("a text box shown", 20000, new Condition() {
            public boolean holds() {
                return Display.getDisplay((MIDlet) Config.midlet).getCurrent() instanceof TextBox;
            }
        });
        return (TextBox) Display.getDisplay((MIDlet) Config.midlet).getCurrent();
    }

    /**
     * Fills the open text box and accepts it. As in the emulator, the canvas that comes back then
     * receives the release of the soft key that chose OK.
     */
    static void accept(final TextBox box, String text) throws Exception {
        box.setString(text);
        ((TextFieldEditor) FocusManager.getInstance().getActiveScreen()).commandAction(new Command("OK", Command.OK, 1), box);
        await("the text box closed", 20000, new Condition() {
            public boolean holds() {
                return Display.getDisplay((MIDlet) Config.midlet).getCurrent() != box;
            }
        });
        settle();
        display().keyReleased(SOFT_RIGHT);
        settle();
    }

    /** Signs in from the sign-in form as a user does: name, password, then the sign-in soft key. */
    static void signIn(String user, String password) throws Exception {
        awaitTop(AutoSignInForm.class);
        enterCredentials(user, password);
        key(SOFT_RIGHT);
        awaitTop(GtalkBuddyViewController.class);
    }

    /** Types the name into the first field and the password into the second. */
    static void enterCredentials(String user, String password) throws Exception {
        type(user);
        key(DOWN);
        if (!(FocusManager.getInstance().getActiveScreen() instanceof TextFieldEditor)
            || ((TextFieldEditor) FocusManager.getInstance().getActiveScreen()).getText().equals(user)) {
            key(DOWN);
        }
        type(password);
    }

    /** Moves the focus to the check box or option whose label is text: down first, then up. */
    static void focusToggle(String text) throws Exception {
        for (int i = 0; i < 40; i++) {
            Component c = FocusManager.getInstance().getActiveScreen();
            StringBuffer b = new StringBuffer();
            if (c instanceof ToggleMessageItem) {
                collect((Widget2) c, b);
            }
            if (b.toString().equals(text + "|")) {
                return;
            }
            key(i < 12 ? DOWN : UP);
        }
        throw new AssertionError("no check box '" + text + "' reached in " + shownTexts());
    }

    /** Opens the menu with the left soft key and selects the entry with this string id. */
    static void menuItem(int id) throws Exception {
        key(SOFT_LEFT);
        java.lang.reflect.Field f = EnumSource.class.getDeclaredField("values2");
        f.setAccessible(true);
        Component c = FocusManager.getInstance().getActiveScreen();
        while (c != null && !(c instanceof EnumSource)) {
            c = c.getParent();
        }
        if (c == null) {
            throw new AssertionError("no menu open");
        }
        int index = ((java.util.Vector) f.get(c)).indexOf(Integer.valueOf(id));
        if (index < 0) {
            throw new AssertionError(id + " not in the menu " + f.get(c));
        }
        for (int i = index; i > 0; i--) {
            key(DOWN);
        }
        key(FIRE);
    }

    /** A tap in the middle of the widget, as the pointer posts it. */
    static void tap(Widget2 w) throws Exception {
        tap(w, w.getWidth() / 2, w.getHeight() / 2);
    }

    /** A tap at x, y inside the widget. */
    static void tap(Widget2 w, int x, int y) throws Exception {
        for (Widget2 p = w; p != null; p = p.parent) {
            x += p.getX();
            y += p.getY();
        }
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
        settle();
    }
}
