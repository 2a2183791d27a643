/*
 * Shared lifecycle layer for the apps. It builds a splash root screen from the subclass's start
 * mode and image path. It resets the stored main properties when the installed MIDlet-Version
 * compares as newer or equal. On shutdown it asks the controller registered for screenId to
 * refresh, clears its domain and lock when it is not signed in, and closes its database. refresh
 * shows a blank full-screen debug view, then the popup controller and the home screen.
 */
package com.bridatix.common;

import com.bridatix.publics.BaseMidlet;

import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

import unnamed.BaseApp;
import unnamed.BaseItem;
import unnamed.BaseListItem;
import unnamed.ByteUtils;
import unnamed.ColoredImagePanel;
import unnamed.ComponentRegistry;
import unnamed.Config;
import unnamed.DebugLog;
import unnamed.MemoryDebugScreen;
import unnamed.ProviderHolder;
import unnamed.Rect;
import unnamed.Settings;
import unnamed.Size;
import unnamed.StringUtil;
import unnamed.ViewController;

public abstract class CommonAppMidlet
    extends BaseMidlet
{



    public final BaseListItem createRootScreen()
    {
        // This runs inside the BaseMidlet constructor, so getStartMode and getSplashImagePath must
        // not depend on subclass fields.
        return new ColoredImagePanel(getStartMode(), getSplashImagePath());
    }

    public final boolean hasInitialScreen()
    {
        return true;
    }

    public void onShutdown()
    {
        System.out.println("x");
        refreshCurrentScreen();
        BaseApp appController = null;
        final BaseItem currentController = ComponentRegistry.getController(screenId);
        if(currentController != null)
        {
            appController = currentController.createHandler();
        }
        if(appController != null)
        {
            // Domain and lock are cleared only when the controller is neither signed in nor
            // signing in; the database is closed either way.
            if(!appController.isSignedIn() && !appController.isSigningIn())
            {
                appController.setDomain("");
                appController.setLocked(false);
            }
            appController.closeDb();
        }
    }

    public final void refreshCurrentScreen()
    {
        final BaseApp appController = ComponentRegistry.getController(screenId).createHandler();
        if(appController != null)
        {
            appController.refreshState();
        }
    }

    /**
     * Compares dotted versions part by part. Stored "1.2.3" against running "1.2.4" hits 4 > 3 and
     * resets. Identical versions reach the last index equal and also reset. Running "1.3" against
     * stored "1.2.9" never resets because the lengths differ. With no stored name, storedVersion
     * is {0}, so a running "2" resets.
     */
    public void initApp()
    {
        final String storedVersionStr = Config.midlet.getMainProperties().getName();
        final String runningVersionStr = ((MIDlet)Config.midlet).getAppProperty("MIDlet-Version");
        int[] storedVersion = new int[1];
        if(StringUtil.hasText(storedVersionStr))
        {
            storedVersion = ByteUtils.splitToInts(storedVersionStr, '.', 0);
        }
        final int runningVersion[] = ByteUtils.splitToInts(runningVersionStr, '.', 0);
        boolean upgrade = false;
        if(runningVersion.length == storedVersion.length)
        {
            for(int i = 0; i < runningVersion.length; i++)
            {
                if(runningVersion[i] > storedVersion[i])
                {
                    upgrade = true;
                    break;
                }
                if(runningVersion[i] < storedVersion[i])
                {
                    break;
                }
                if((runningVersion[i] == storedVersion[i]) && (i == runningVersion.length - 1))
                {
                    upgrade = true;
                }
            }

        }
        if(upgrade)
        {
            Config.midlet.getMainProperties().reset();
        }
    }

    public void onPause() {}
    public void onUnpause() {}

    public abstract int getStartMode();
    public abstract String getSplashImagePath();

    /**
     * Builds a blank white MemoryDebugScreen sized to the freshly measured display and calls
     * onShown on it before the popup and home screen are shown.
     */
    public final void refresh()
    {
        MemoryDebugScreen instance = null;
        instance = new MemoryDebugScreen();
        final Size newSize = Config.display.updateSize();
        instance.setBounds(new Rect(0, 0, newSize.width, newSize.height));
        instance.setBackgroundRgb(0xffffff);
        instance.imageIndex = -1;
        instance.onShown();
        dismissCurrentPopup();
        showHomeScreen();
    }

    /**
     * Hands the popup controller registered for screenId to ViewController.showViewController;
     * nothing happens when none is registered.
     */
    public final void dismissCurrentPopup()
    {
        final ViewController popupPanel = ComponentRegistry.getPopupController(screenId);
        if(popupPanel != null)
        {
            ViewController.showViewController(popupPanel);
        }
    }

    /**
     * Stays -1 until a subclass assigns its id; every registry lookup in this class is keyed by
     * it.
     */
    public int screenId;

    public Settings settings;

    /**
     * Joins two application properties and the provider's sku with hyphens, as
     * "category-revision-sku".
     */
    public static final String getSkuString()
    {
        StringBuffer result = new StringBuffer();
        result.append(((MIDlet)Config.midlet).getAppProperty("umx-product-category")).append('-');
        result.append(((MIDlet)Config.midlet).getAppProperty("umx-product-revision")).append('-');
        String provider = ProviderHolder.getProvider().getSku();
        result.append(provider);
        return result.toString();
    }

    public CommonAppMidlet()
    {
        screenId = -1;
        settings = null;
        try
        {
            DebugLog.log((new StringBuffer("Acme app version[")).append(((MIDlet)Config.midlet).getAppProperty("MIDlet-Version")).append("], sku[").append(getSkuString()).append("]").toString());
        }
        catch(Exception e) {}
        new TextField("", "", 16, 0);

        // getMainProperties already returns a store here, because the BaseMidlet constructor has
        // run first.
        settings = new Settings(getMainProperties());
    }


}
