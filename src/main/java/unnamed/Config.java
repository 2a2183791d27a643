package unnamed;

import com.bridatix.publics.BaseMidlet;

/**
 * App-wide static context: the running MIDlet, its display and timer, the lifecycle flags that
 * BaseMidlet sets, and the configuration flags read from the JAD in BaseMidlet's constructor.
 * Flags that nothing sets keep their default (false).
 */
public final class Config {
    // set in BaseMidlet's constructor
    public static BaseMidlet midlet;
    public static TaskTimer timer;
    public static ScreenManager display;

    // lifecycle (written by BaseMidlet)
    public static boolean started;
    public static boolean paused;
    public static boolean shuttingDown;
    public static boolean destroyBlocked;
    /** Time the shutdown began; shutdown waits until 5 s after it. */
    public static long shutdownStart;
    /** Keeps the timer thread's loop going from startup until the app exits. */
    public static boolean running = true;

    // from the JAD (BaseMidlet constructor)
    public static boolean touchDevice;
    public static boolean debug;
    public static boolean directEntry;
    public static boolean hiddenTextbox;
    public static boolean hiddenTextboxSecure;
    public static boolean contactIcons;
    public static boolean noPromptForPlatform;
    /** Set for right-to-left languages (ar, fa, he, ur). */
    public static boolean rtlLayout;
    public static boolean pushEnabled;

    // layout and behaviour flags with no writer
    public static boolean customSoftKeys;
    public static boolean simpleMode;
    public static boolean singlePane;
    public static boolean nativeInput;
    public static boolean useMessageCells;
    public static boolean centeredText;
    public static boolean compactLayout;
    public static boolean simpleTheme;
    public static boolean boldText;
    public static boolean showTabs;
    public static boolean showHeader;
    public static boolean showStatusLabel;
    public static boolean enabled;
    public static boolean askOnReject;
    public static boolean autoSignInEnabled;
    public static boolean newlineOnBreakEscape;
    public static boolean fullHeightIndicators;

    // runtime state
    public static boolean animationShowing;
    public static boolean unlocked;
    public static boolean dialogShown;

    /** Service ids of the other listed apps (BaseApp.refreshState, app 10000 only). */
    public static AppList appList = new AppList();

    private Config() {
    }

    /**
     * List of service ids.
     */
    public static final class AppList {
        public int count;
        private int[] ids = new int[0];

        public int getAppId(int index) {
            return ids[index];
        }
    }
}
