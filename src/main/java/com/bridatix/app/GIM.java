/*
 * Wires the chat application into the shared MIDlet lifecycle: the constructor installs resources
 * and a text renderer and fixes screenId. initApp runs the inherited version check, creates the
 * GtalkApp singleton with its status formatter, registers the service factory and then opens the
 * database.
 */
package com.bridatix.app;

import com.bridatix.common.CommonAppMidlet;

import unnamed.BaseApp;
import unnamed.ComponentRegistry;
import unnamed.GtalkApp;
import unnamed.GtalkResources;
import unnamed.ImClient;
import unnamed.MessageResolver;
import unnamed.Resources;
import unnamed.ServiceFactory;
import unnamed.TextMeasurer;
import unnamed.TextRenderer;

public final class GIM
    extends CommonAppMidlet
{
    // Fields
    private ImClient screen;

    public GIM()
    {
        Resources.install(new GtalkResources());
        // CommonAppMidlet keys its controller and popup lookups in ComponentRegistry by this id.
        super.screenId = 10007;
        TextRenderer.install(new TextMeasurer());
    }

    public final ImClient createScreen(final int resourceId)
    {
        this.screen = new ImClient();
        return this.screen;
    }

    public final void initApp()
    {
        // The inherited version check runs first and may reset the stored main properties.
        super.initApp();
        GtalkApp.ensureInstance();
        GtalkApp.getInstance().statusFormatter = new MessageResolver();

        ComponentRegistry.setInstance(new ServiceFactory());

        GtalkApp.getInstance().ensureDbOpen();
    }

    public final void onShutdown()
    {
        super.onShutdown();

        // After the inherited shutdown, the GtalkApp singleton's database is also closed when the
        // singleton exists.
        BaseApp obj = null;
        obj = GtalkApp.getInstance();
        if (obj != null) {
            obj.closeDb();
        }
    }


    public final int getStartMode()
    {
        return 0;
    }

    public final String getSplashImagePath()
    {
        return "/gtalk_splash.png";
    }

    public final void onPause()
    {
        System.out.println("--GIM.pauseAction");
    }

    public final void onUnpause()
    {
        System.out.println("--GIM.unpauseAction");
    }
}
