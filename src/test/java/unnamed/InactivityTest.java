package unnamed;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.microemu.MIDletBridge;

/**
 * Inactivity exit: when the idle countdown runs out the Continue dialog shows; Continue keeps the
 * program, no answer exits it 30 s later. The countdown is shortened through TaskTimer's own
 * timeout field, and the 30 s exit entry is brought forward through its own fire time. The last
 * test ends the MIDlet. (The umx-no-inactivity-timeout flag is checked in LoggingTest, whose JAD
 * sets it.)
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class InactivityTest {
    @BeforeClass
    public static void start() throws Exception {
        GimHost.restartServer();
        GimHost.startMidlet();
        GimHost.awaitTop(AutoSignInForm.class);
    }

    static Object field(Class c, Object o, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    /** Shortens the idle timeout to one second through the code's own field and restarts it. */
    static void idleSoon() throws Exception {
        Field f = TaskTimer.class.getDeclaredField("inactivityTimeoutMs");
        f.setAccessible(true);
        f.setLong(null, 1000L);
        TaskTimer.resetInactivityTimer(false);
        GimHost.await("the Continue dialog", 5000, new GimHost.Condition() {
            public boolean holds() {
                return GimHost.dialog() != null && GimHost.dialog().getInputText().equals(GimHost.text(31));
            }
        });
    }

    /** The timer entry of the exit the idle dialog schedules, or null. */
    static Entry exitEntry() throws Exception {
        Entry idle = (Entry) field(TaskTimer.class, null, "inactivityEntry");
        Runnable exit = ((TaskTimer.IdleTimerTask) idle.task).finalTask;
        for (int i = 0; i < Config.timer.tasks.size(); i++) {
            Entry e = (Entry) Config.timer.tasks.elementAt(i);
            if (e.task == exit) {
                return e;
            }
        }
        return null;
    }

    @Test
    public void a_continueKeepsTheProgramAndRestartsFiveMinutes() throws Exception {
        idleSoon();
        assertNotNull("exit scheduled", exitEntry());
        GimHost.key(GimHost.FIRE); // the first button: Continue
        assertNull(GimHost.dialog());
        assertNull("exit cancelled", exitEntry());
        Entry idle = (Entry) field(TaskTimer.class, null, "inactivityEntry");
        long left = idle.fireTime - System.currentTimeMillis();
        assertTrue("five minutes again: " + left, left > 290000 && left <= 300000);
        assertTrue(Config.started);
    }

    @Test
    public void b_noAnswerExitsThirtySecondsLater() throws Exception {
        idleSoon();
        Entry exit = exitEntry();
        long left = exit.fireTime - System.currentTimeMillis();
        assertTrue("30 s: " + left, left > 25000 && left <= 30000);
        Thread.sleep(1000);
        assertTrue(MIDletBridge.getCurrentMIDlet() == Config.midlet);
        exit.fireTime = System.currentTimeMillis();
        Object monitor = field(TaskTimer.class, Config.timer, "waitMonitor");
        synchronized (monitor) {
            monitor.notify();
        }
        GimHost.await("the MIDlet destroyed", 15000, new GimHost.Condition() {
            public boolean holds() {
                return MIDletBridge.getCurrentMIDlet() != Config.midlet;
            }
        });
        assertFalse(Config.started);
    }
}
