/*
 * Starts the MIDlet from a rewritten copy of the JAD, then checks what the remote logger posts to
 * a receiver run as a child process. start() writes the copy and points gim.jad at it before
 * restarting the server and the MIDlet. startSink launches the receiver and a reader thread that
 * appends its output to the shared received buffer, and posts() counts the posts in that buffer by
 * their "--end--" markers. The tests rely on name order: a seeds the remote level that b and c
 * expect, and c replaces the receiver with one that fails every post.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Logging at the JAD's levels: this class starts GIM with a JAD whose remote debug level is 5,
 * whose umx-remote-log-url points at the receiver stubs/logsink/LogSink.java (run as a child
 * process) and whose umx-no-inactivity-timeout is true (so the flag is checked here too).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoggingTest {
    /**
     * The receiver listens on this port and the log URL written into the JAD names it, so both
     * sides always agree.
     */
    static final int PORT = 8731;
    /**
     * Each startSink call replaces this process, and stop() destroys it after the class.
     */
    static Process sink;
    /**
     * The reader thread fills this buffer while the tests read it; StringBuffer's synchronized
     * methods let both threads share it. startSink clears it, so post counts start again at zero.
     */
    static final StringBuffer received = new StringBuffer();

    @BeforeClass
    public static void start() throws Exception {
        String jad = System.getProperty("gim.jad", "src/main/jad/GIM.jad");
        File copy = new File(System.getProperty("java.io.tmpdir"), "GIM-logging.jad");
        BufferedReader in = new BufferedReader(new FileReader(jad));
        FileWriter out = new FileWriter(copy);
        String host = null;
        // Copies every line except the five keys written below, so each of those keys appears only
        // once in the copy. The server host is kept because the log URL needs it.
        for (String line; (line = in.readLine()) != null;) {
            if (line.startsWith("umx-server-host:")) {
                // "umx-server-host:" is 16 characters long, so this takes the value after the
                // colon.
                host = line.substring(16).trim();
            }
            if (!line.startsWith("umx-default-remote-debug-level:") && !line.startsWith("umx-default-local-debug-level:") && !line.startsWith("umx-no-inactivity-timeout:")
                && !line.startsWith("umx-remote-log-url:") && !line.startsWith("umx-server-host:")) {
                out.write(line + "\n");
            }
        }
        in.close();
        out.write("umx-default-local-debug-level: 3\numx-default-remote-debug-level: 5\numx-no-inactivity-timeout: true\n");
        out.write("umx-remote-log-url: http://" + host + ":" + PORT + "/infolite.php\numx-server-host: " + host + "\n");
        out.close();
        // Set before the restarts below, which therefore run from the copy.
        System.setProperty("gim.jad", copy.getPath());
        // The device's number (TethysDeviceInfo reads MSISDN): the logger's x-src and mfl3.
        System.setProperty("MSISDN", "15550100");
        GimHost.restartServer();
        // A receiver answering 200 accepts every post, so test a sees a normal flush.
        startSink(host, 200);
        GimHost.startMidlet();
        GimHost.awaitTop(AutoSignInForm.class);
    }

    @AfterClass
    public static void stop() {
        // This is null if start() failed before a receiver was launched.
        if (sink != null) {
            sink.destroy();
        }
    }

    /** Runs the receiver stub, answering every post with the status; waits until it listens. */
    static void startSink(String host, int status) throws Exception {
        // Stops a receiver left from an earlier call and waits for it to exit, so the new one can
        // bind the same port.
        if (sink != null) {
            sink.destroy();
            sink.waitFor();
        }
        received.setLength(0);
        // Runs the single-file source with the launcher of the running JVM. stderr is merged into
        // stdout, so the reader thread sees errors as well.
        sink = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/logsink/LogSink.java", host,
            "" + PORT, "" + status).redirectErrorStream(true).start();
        final InputStream out = sink.getInputStream();
        // Copies the receiver's output one byte at a time. The thread ends when the process exits
        // (read returns -1) or the stream fails; that exception is swallowed.
        new Thread() {
            public void run() {
                try {
                    for (int c; (c = out.read()) != -1;) {
                        received.append((char) c);
                    }
                } catch (Exception e) {
                }
            }
        }.start();
        // The receiver counts as ready once its output contains "listening"; otherwise the await
        // fails after 20 s.
        GimHost.await("the log receiver", 20000, new GimHost.Condition() {
            public boolean holds() {
                return received.indexOf("listening") >= 0;
            }
        });
    }

    static int posts() {
        // The limit -1 keeps trailing empty pieces, so n markers always give n+1 pieces. For
        // example, "a--end--b--end--" splits into a, b and "", which is 2 posts; without the limit
        // the trailing piece would drop and the count would be 1.
        return received.toString().split("--end--", -1).length - 1;
    }

    static void awaitPosts(final int n) throws Exception {
        GimHost.await(n + " posts", 20000, new GimHost.Condition() {
            public boolean holds() {
                return posts() >= n;
            }
        });
    }

    @Test
    public void a_signInPostsTheLogAtTheJadLevel() throws Exception {
        // The local level applies at once; the remote one is stored for the next start, which
        // seeds DebugLog.remoteLevel from the store (BaseMidlet's constructor): done here.
        assertEquals(3, DebugLog.localLevel);
        // The remote level 5 from the JAD is stored as the main properties' index. Copying it into
        // remoteLevel stands in for the seeding that would happen at the next start.
        assertEquals(5, Config.midlet.getMainProperties().getIndex());
        DebugLog.remoteLevel = Config.midlet.getMainProperties().getIndex();
        GimHost.signIn("alice", "alicepw");
        assertEquals("the log waits for 60 s or 1000 characters", 0, posts());
        Field last = RemoteLogger.class.getDeclaredField("lastFlushTime");
        last.setAccessible(true);
        // Backdating the last flush by 61 s puts it past the 60 s limit, so the next entry, which
        // sign-in keeps producing, triggers a post.
        last.setLong(null, System.currentTimeMillis() - 61000); // 60 s passed: the next entry posts
        awaitPosts(1);
        String post = received.toString();
        assertTrue(post, post.indexOf("POST /infolite.php") >= 0);
        assertTrue(post, post.indexOf("User-Agent: " + GimHost.jadProperty("MIDlet-Description") + "/1.0.0 (") >= 0);
        assertTrue(post, post.indexOf("x-src: 15550100") >= 0);
        assertTrue(post, post.indexOf("mfl0=SKU\nmfl1=1.0.0\nmfl3=15550100\n") >= 0);
        assertTrue(post, post.indexOf("mfl11=\n") >= 0 && post.indexOf(":SetCred.doSignIn") >= 0);
    }

    @Test
    public void b_noInactivityTimeoutFlagTurnsTheIdleExitOff() throws Exception {
        Field f = TaskTimer.class.getDeclaredField("inactivityTimeoutMs");
        f.setAccessible(true);
        // A 500 ms timeout with a 1500 ms sleep gives the timer three timeouts' worth of time;
        // with the JAD flag set, no dialog may appear.
        f.setLong(null, 500L);
        TaskTimer.resetInactivityTimer(false);
        Thread.sleep(1500);
        assertNull(GimHost.dialog());
        assertTrue(Config.started);
    }

    @Test
    public void c_aFullBufferPostsAtOnceAndFourFailuresTurnRemoteLoggingOff() throws Exception {
        // The new receiver answers 500, so every post fails and counts toward the four failures.
        startSink(GimHost.jadProperty("umx-server-host"), 500);
        StringBuffer entry = new StringBuffer();
        // Forty appends of ten digits give a 400-character entry.
        while (entry.length() < 400) {
            entry.append("0123456789");
        }
        for (int n = 1; n <= 4; n++) {
            assertEquals(5, DebugLog.remoteLevel);
            // Each round logs entries until one more post appears. The third entry passes 1000
            // characters (1200), and the i < 6 check fails the test if six entries still produce
            // no post.
            for (int i = 0; posts() < n; i++) {
                assertTrue("posted after 1000 characters", i < 6);
                DebugLog.log(entry.toString());
                Thread.sleep(100);
            }
        }
        // The drop to level 0 happens after the fourth failed post and may lag behind it, so the
        // test waits for it.
        GimHost.await("remote level 0", 5000, new GimHost.Condition() {
            public boolean holds() {
                return DebugLog.remoteLevel == 0;
            }
        });
    }
}
