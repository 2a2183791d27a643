package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

/**
 * Simple logging and debugging issues.
 */
public final class DebugLog {

    // Debug levels
    /** Level that turns logging off (levels 1 to 18 enable it). */
    public static final int LOG_OFF = 0;
    public static int localLevel = 0;
    /**
     * Levels 1 to 18 enable general logging. 19 and above are excluded from that range and match
     * only by exact value in logAt, or 20 for errors.
     */
    public static int remoteLevel = 0;

    private static Vector listeners = new Vector();

    public static boolean loggingEnabled = false;

    // Static initialization
    static {
        // App properties are read only when a MIDlet is set. A non-numeric property makes parseInt
        // throw inside this static initializer, which fails the class's initialization.
        if (Config.midlet != null) {
            remoteLevel = readRemoteLevel();

            String sLevel = null;
            if ((sLevel = ((MIDlet) Config.midlet).getAppProperty("umx-default-local-debug-level")) != null) {
                if (sLevel.length() > 0) {
                    localLevel = Integer.parseInt(sLevel);
                }
            }
        }
    }

    private DebugLog() {
    }

    public static final void reset() {
        localLevel = 0;

        // Runs backwards so removing by index skips nothing. Every slot is removed, including null
        // ones.
        for (int i = listeners.size()-1; i >= 0; i--) {
            if (listeners.elementAt(i) != null) {
                ((DebugListener)listeners.elementAt(i)).onReset();
            }
            listeners.removeElementAt(i);
        }
    }

    /*
     * Function to read remote logging level from the JAD file
     */
    public static final int readRemoteLevel() {
        int lev = 0;
        String sLev = null;
        if ((sLev = ((MIDlet) Config.midlet).getAppProperty("umx-default-remote-debug-level")) != null) {
            if (sLev.length() > 0) {
                lev = Integer.parseInt(sLev);
            }
        }

        return lev;
    }

    public static final void log(String text) {
        boolean log = (localLevel >= 1) && (localLevel < 19);
        boolean send = (remoteLevel >= 1) && (remoteLevel < 19);

        if (log || send) {
            write(text, null, true, false, log, send);
        }
    }

    public static final void logAt(String text, int level) {
        // Levels below 19 are dropped here. From 19 up, a message is written when the general range
        // is on or the configured level equals this level exactly.
        if (level < 19) {
            return;
        }

        boolean log = ((localLevel >= 1) && (localLevel < 19)) || (localLevel == level);
        boolean send = ((remoteLevel >= 1) && (remoteLevel < 19)) || (remoteLevel == level);

        if (log || send) {
            write(text, null, true, false, log, send);
        }
    }

    private static final void write(String text, byte[] bytes,
            boolean addHeader, boolean addSeparator, boolean doLog, boolean doSend) {
        if (isEnabled()) {
            // Write this string to the remote logging system
            if (doSend) {
                // The remote copy gets the raw text, without the local time/thread prefix.
                RemoteLogger.log(text, bytes, addHeader, addSeparator);
            }

            if (doLog) {
                // Add a prefix consisting of the time and thread name
                String str = timestampPrefix() + text;

                // Print the string to the console
                System.out.println(str);

                // Notify local listeners
                for (int i = 0, sz = listeners.size(); i < sz; i++) {
                    ((DebugListener) listeners.elementAt(i)).onLog(str);
                }
            }
        }
    }

    public static final void logErrorWithMessage(String text, Exception exception) {
        if (isEnabled()) {
            String error = null;
            // Errors need level 2 to 18, or exactly 20.
            boolean doLog = ((localLevel >= 2) && (localLevel < 19)) || (localLevel == 20);
            boolean doSend = ((remoteLevel >= 2) && (remoteLevel < 19)) || (remoteLevel == 20);

            if (doLog || doSend) {
                if (exception != null) {
                    error = text + ": " + exception.toString();
                } else {
                    error = text;
                }
            }

            if (error != null) {
                write(error, null, true, false, doLog, doSend);
            }
        }
    }

    public static final void logException(Exception exception) {
        if (exception == null) {
            return;
        }

        if (isEnabled()) {
            String error = null;
            boolean doLog = ((localLevel >= 2) && (localLevel < 19)) || (localLevel == 20);
            boolean doSend = ((remoteLevel >= 2) && (remoteLevel < 19)) || (remoteLevel == 20);

            if (doLog || doSend) {
                error = exception.toString();
            }

            if (error != null) {
                write(error, null, true, false, doLog, doSend);
            }
        }
    }

    /*
     * Generate a prefix string: [mstime]/[thread name]:
     */
    private static final String timestampPrefix() {
        // Timestamp is time, high bits truncated
        int time = (int) (System.currentTimeMillis() % Integer.MAX_VALUE);

        StringBuffer buf = new StringBuffer(10);
        buf.append(time);
        buf.append('/');
        buf.append(Thread.currentThread().getName());
        buf.append(':');

        return buf.toString();
    }

    /*
     * Function to return if logging is enabled
     */
    private static final boolean isEnabled() {
        return true;
    }
}
