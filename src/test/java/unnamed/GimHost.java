package unnamed;

import java.io.File;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;

/**
 * Test host: the Prosody stand-in (stubs/prosody/server.sh, fresh accounts on each start) and GIM
 * started in MicroEmulator's headless host inside this JVM, with the JAD of the README's start
 * command. Surefire runs each test class in a JVM of its own, so each class starts one MIDlet.
 */
final class GimHost {
    static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, FIRE = -5, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4;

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
        Process p = new ProcessBuilder("bash", "stubs/prosody/server.sh", verb).inheritIO().start();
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
            "--propertiesjad", "src/main/jad/GIM.jad", "com.bridatix.app.GIM"});
        await("the MIDlet started", 20000, new Condition() {
            public boolean holds() {
                return Config.started;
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
}
