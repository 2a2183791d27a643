/*
 * Runs the MIDlet lifecycle shared by the apps. The constructor fills the global Config from
 * application properties, picks right-to-left layout from the provider language, shows the
 * subclass's root screen and loads the persistent "MainProperties" store. The first startApp
 * starts the timer and runs initApp on a background thread that sets Config.started; later calls
 * resume through onUnpause. destroyApp and exitApp both lead into shutdown, which calls onShutdown
 * and tears down the stores, log and timer. updateIdleState and IdleCheckTask track how long the
 * display stays hidden.
 */
package com.bridatix.publics;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;

import unnamed.BoolStrings;
import unnamed.BaseListItem;
import unnamed.Config;
import unnamed.ContactCanvasHandler;
import unnamed.DebugLog;
import unnamed.FlagStore;
import unnamed.FocusManager;
import unnamed.ImClient;
import unnamed.NotificationManager;
import unnamed.PersistentStore;
import unnamed.ProviderHolder;
import unnamed.RequestContext;
import unnamed.ScreenManager;
import unnamed.TaskTimer;
import unnamed.Updatable;

/**
 * MIDlet base class extended by CommonAppMidlet
 */
public abstract class BaseMidlet
    extends MIDlet
    implements Updatable
{
    public BaseListItem rootScreen;

    public ContactCanvasHandler homeScreen;

    /**
     * Static, so every instance shares the one store that getMainProperties returns.
     */
    private static FlagStore mainProperties;

    /**
     * Zero while the display is shown; otherwise the time at which it was first seen hidden.
     */
    private long hiddenSince;

    private IdleCheckTask idleTimer;

    public BaseMidlet()
    {
        rootScreen = null;
        requestUrl = "";

        idleTimer = null;
        hiddenSince = 0L;

        // Config.midlet is assigned first inside the try because every property read below goes
        // through it.
        try {
            // setup the basics needed for everything
            Config.midlet = this;
            Config.timer = new TaskTimer();
            Config.display = ScreenManager.getInstance(Display.getDisplay(this));

            // get configuration options
            Config.touchDevice = BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-touch"));
            BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-qwerty"));
            Config.debug = BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-debug"));
            BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-bundled-connect"));
            Config.directEntry = BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-direct-entry"));
            Config.hiddenTextbox = BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-hidden-textbox"));
            Config.hiddenTextboxSecure = BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-hidden-textbox-secure"));
            Config.contactIcons = BoolStrings.trueString.equals(getAppProperty("umx-contact-icons"));
            BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-flush-comet-poll"));
            Config.noPromptForPlatform = BoolStrings.trueString.equals(((MIDlet)Config.midlet).getAppProperty("umx-no-prompt-for-plaform"));

            // right-to-left languages
            final String language = ProviderHolder.getProvider().getLanguage();
            // Only the first two characters are compared, so the language string needs at least
            // two. For example, "he-IL" gives "he" and turns on right-to-left layout, while a
            // shorter string throws and the constructor rethrows it.
            if(language.substring(0, 2).equalsIgnoreCase("ar") ||
               language.substring(0, 2).equalsIgnoreCase("fa") ||
               language.substring(0, 2).equalsIgnoreCase("he") ||
               language.substring(0, 2).equalsIgnoreCase("ur"))
            {
                Config.rtlLayout = true;
            }
            ((MIDlet)Config.midlet).getAppProperty("umx-access-udp");

            final String model = ProviderHolder.getProvider().getModel();
            // A match on this model overrides the umx-hidden-textbox property read above.
            if(model.equals("C3222DXJK1"))
            {
                Config.hiddenTextbox = false;
            }
            Config.pushEnabled = false;
            System.out.println("no push");
            // These abstract hooks run during construction, before any subclass constructor body.
            if(hasInitialScreen())
            {
                rootScreen = createRootScreen();
                Config.display.setScene(rootScreen);
            }
            mainProperties = new FlagStore("MainProperties", (short) 0);

            // The stored index seeds DebugLog.remoteLevel, and whatever readRemoteLevel returns is
            // written back and committed.
            DebugLog.remoteLevel = mainProperties.getIndex();
            int remote_level = DebugLog.readRemoteLevel();
            mainProperties.setIndex(remote_level);
            mainProperties.commit();

        } catch (Throwable t) {
            // Any throwable, checked or not, leaves the constructor unchanged.
            throw rethrow(t);
        }
    }

    public abstract BaseListItem createRootScreen();

    public abstract boolean hasInitialScreen();

    // should be overriden optionally
    public void initApp() {}

    // MUST be overriden
    public abstract void onPause();

    // MUST be overriden
    public abstract void onUnpause();

    // MUST be overriden
    public abstract void onShutdown();

    public final FlagStore getMainProperties()
    {
        return mainProperties;
    }

    public final void showHomeScreen()
    {
        // One ContactCanvasHandler is created lazily and reused on later calls.
        if(homeScreen==null)
        {
            homeScreen = new ContactCanvasHandler();
        }
        Config.display.setScene(homeScreen);
    }

    public final void destroyApp(final boolean unconditional)
        throws MIDletStateChangeException
    {
        // A conditional destroy is refused while Config.destroyBlocked is set; shutdown then runs
        // only if initialization has marked the app started.
        if(!unconditional && Config.destroyBlocked)
        {
            throw new MIDletStateChangeException();
        }
        if(Config.started)
        {
            Config.paused = false;
            shutdown();
        }
    }

    public final void pauseApp()
    {
        // The finally block marks the app paused and posts the notification even if onPause
        // throws.
        try
        {
            onPause();
        } finally
        {
            DebugLog.log("BaseMidlet.pauseApp setting Context.paused = true");
            Config.paused = true;
            NotificationManager.postNotification(new RequestContext(43, this, null));
        }
    }

    public final void startApp()
        throws MIDletStateChangeException
    {
        DebugLog.log("entered BaseMidlet.startApp");
        // Config.paused tells a resume apart from the first start. Only the first start checks
        // file permissions, starts the timer and launches the init thread.
        if(!Config.paused)
        {
            checkPermission("javax.microedition.io.Connector.file.write");
            checkPermission("javax.microedition.io.Connector.file.read");
            FocusManager.setCommandHandler(this);
            FocusManager.setTheme(Config.display);
            Config.timer.start();
            (new Thread("BaseMidlet.initActionThread") {

                public final void run()
                {
                    try
                    {
                        // initApp runs on this thread, so startApp returns without waiting for it.
                        // Because Config.started is set in finally, shutdown also runs after a
                        // failed init.
                        midlet.initApp();
                        FocusManager.flushCommands();
                    }
                    catch(Exception e)
                    {
                        DebugLog.logErrorWithMessage("Exception in initActionThread: ", e);
                    }
                    finally
                    {
                        Config.started = true;
                    }
                }

                public final BaseMidlet midlet;

                {
                    midlet = BaseMidlet.this;
                }
            }).start();
            return;
        }
        // Resume path: clears the pause flag, ignores exceptions from onUnpause, posts a
        // notification and asks for a repaint.
        DebugLog.log("BaseMidlet.startApp setting Context.paused = false");
        Config.paused = false;
        try
        {
            onUnpause();
        } catch (Exception e) {}
        NotificationManager.postNotification(new RequestContext(44, this, null));
        Config.display.requestRepaint();
    }

    public final void exitApp()
    {
        // Errors from shutdown are only logged, so notifyDestroyed is still reached.
        try
        {
            Config.shuttingDown = true;
            if(Config.started)
            {
                shutdown();
            }
        } catch (Throwable t)
        {
            DebugLog.log("Abnormal exit - throwable seen!");
        }
        DebugLog.log("Application over!");
        Config.started = false;
        notifyDestroyed();
    }

    /**
     * Teardown order: notify listeners, let the subclass close its data, save the main properties,
     * clear the scene, close all stores, reset the log and stop the timer. The loop then sleeps in
     * 500 ms steps until 5000 ms have passed since shutdownStart. If teardown took 1200 ms, eight
     * sleeps bring it to about 5200 ms.
     */
    private void shutdown()
    {
        Config.shuttingDown = true;
        Config.shutdownStart = System.currentTimeMillis();
        NotificationManager.postNotification(new RequestContext(46, this, null));
        onShutdown();
        mainProperties.update();
        Config.display.setScene((BaseListItem)null);
        DebugLog.log("Forcing Acme databases closed.");
        PersistentStore.closeAll();
        DebugLog.reset();
        TaskTimer.shutdown();
        while(System.currentTimeMillis() - Config.shutdownStart < 5000L)
        {
            try
            {
                Thread.sleep(500L);
            } catch(InterruptedException e)
            {
                DebugLog.logException(e);
            }
        }
        Config.started = false;
    }

    public String requestUrl;

    public final void setRequestUrl(final String url)
    {
        String realUrl = url;
        // Null becomes the empty string so launchPlatformRequest can call length() on requestUrl.
        if(url == null)
        {
            realUrl = "";
        }
        requestUrl = realUrl;
    }

    public final void launchRequest()
    {
        launchPlatformRequest(false);
    }

    public final void launchPlatformRequest(final boolean skipExitCheck)
    {
        // An empty URL does nothing. MIDP's platformRequest returns true when the MIDlet must exit
        // before the request is served; the app then exits, and it always exits when skipExitCheck
        // is set. A ConnectionNotFoundException leaves the app running.
        if(requestUrl.length() > 0)
        {
            try
            {
                final boolean success = platformRequest(requestUrl);
                if(success || skipExitCheck)
                {
                    exitApp();
                }
            } catch (ConnectionNotFoundException e) {}
        }
    }

    public void refresh()
    {
    }

    private final AppInfo appInfo = new AppInfo();

    public final AppInfo getAppInfo()
    {
        return appInfo;
    }

    /**
     * Application information. This build offers no upgrade, so getUpgradeUrl is null.
     */
    public static final class AppInfo
    {
        public final String getUpgradeUrl()
        {
            return null;
        }
    }

    public abstract ImClient createScreen(int screenId);

    /**
     * Reports whether the current Displayable is shown and acts only on changes. On becoming
     * hidden it records the time, schedules IdleCheckTask every 30 seconds to call back here and
     * posts a notification. On becoming shown again it cancels the task and posts another
     * notification. Repeated calls in the same state change nothing, and any exception returns the
     * value found so far, which is false when there is no display.
     */
    public final boolean updateIdleState()
    {
        boolean shown = false;
        try {
            Display d = Display.getDisplay(this);
            Displayable currentDisplayable = null;
            if (d != null)
                currentDisplayable = d.getCurrent();
            if (currentDisplayable != null)
                shown = currentDisplayable.isShown();

            if (!shown && hiddenSince == 0) {
                hiddenSince = System.currentTimeMillis();
                if (idleTimer == null)
                    idleTimer = new IdleCheckTask(this, null);
                Config.timer.scheduleRepeating(idleTimer, 30000L, 30000L);
                NotificationManager.postNotification(new RequestContext(42, this, null));
            } else if (shown && hiddenSince != 0) {
                hiddenSince = 0L;
                if (idleTimer != null) {
                    Config.timer.cancel(idleTimer);
                    idleTimer = null;
                }
                NotificationManager.postNotification(new RequestContext(41, this, null));
            }
        } catch (Exception e) {
        }
        return shown;
    }

    // rethrows any throwable unchanged, without wrapping checked exceptions
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T
    {
        // T is erased at runtime, so the original object is thrown as is; the RuntimeException
        // return type only lets callers write throw rethrow(t).
        throw (T) thrown;
    }

}
