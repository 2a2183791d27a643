/*
 * Acts as the single full-screen canvas that hosts one scene, forwards key and pointer input to it
 * and paints it. Repaint requests from any thread are merged into one dirty rectangle under a
 * semaphore; paint takes and clears that rectangle and paints the scene only inside it. While an
 * input callback runs, requests are only collected, and one repaint for the merged area is issued
 * when the callback ends. A modal Displayable set through setModalDisplayable suspends input and
 * painting until showModal switches back. showNotify and hideNotify attach and detach the scene as
 * the canvas is shown or hidden.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class ScreenManager extends Canvas
{
    private static ScreenManager instance = null;
    private static int shortSide = 0; // The smaller number between the device's width and height
    private static int longSide = 0;  // The bigger one

    /**
     * Non-null while another Displayable is current; input, painting and scene resizing are
     * skipped then.
     */
    private Displayable modalDisplayable;
    private Display display;

    public BaseListItem scene;
    private Rect screenRect;
    /**
     * Merged area still to be painted, or null when nothing is pending; repaintRegion, exitInput
     * and takeDirtyRect touch it only under dirtyRectLock.
     */
    private Rect dirtyRect;
    private Semaphore dirtyRectLock;
    /**
     * Stored by showModal, handed to the listener on the next showNotify and then cleared.
     */
    private Displayable pendingDisplayable;
    private DisplayableListener pendingCallback;

    /**
     * True during an input callback; repaintRegion then only records the area.
     */
    private boolean inputActive;
    private boolean initialized;
    /** The key whose press this canvas received last; 0 once it is released. */
    private int pressedKey;

    /**
     * Creation and init run inside this synchronized method, so only one canvas is made; later
     * calls ignore their Display argument.
     */
    public static final synchronized ScreenManager getInstance(Display d)
    {
        if (instance == null)
        {
            instance = new ScreenManager(d);
            instance.init();
        }
        return instance;
    }

    private ScreenManager(Display d)
    {
        modalDisplayable = null;
        scene = null;
        screenRect = new Rect();
        dirtyRect = null;
        dirtyRectLock = new Semaphore("ScreenManager.m_dirtyRectLock");
        pendingDisplayable = null;
        pendingCallback = null;
        inputActive = false;
        initialized = false;
        display = d;
    }

    private void init()
    {
        if (!initialized)
        {
            display.setCurrent(this);
            initialized = true;

            ((Canvas) this).setFullScreenMode(true);
            // The size is read after switching to full-screen mode, so the screen rectangle covers
            // the full-screen area.
            screenRect.size.width = ((Displayable) this).getWidth();
            screenRect.size.height = ((Displayable) this).getHeight();
            dirtyRect = new Rect(screenRect);
        }
    }

    public final synchronized void setScene(BaseListItem newScene)
    {
        if (newScene == scene)
            return;

        boolean attachScene = false;
        // The old scene is detached and the new one attached only while the canvas is shown with
        // no modal; otherwise showNotify attaches it later.
        if (modalDisplayable == null && ((Displayable) this).isShown())
            attachScene = true;

        if (scene != null && attachScene)
        {
            scene.deactivate();
            scene.detach();
        }

        scene = newScene;
        if (scene != null)
        {
            scene.setSize(screenRect.size);
            scene.setPosition(screenRect.origin);
            if (attachScene)
                scene.attach();
        }

        repaintRegion(screenRect);
    }

    public final synchronized void setModalDisplayable(Displayable displayable)
    {
        display.setCurrent(displayable);
        modalDisplayable = displayable;
    }

    public final synchronized void showModal(Displayable displayable, DisplayableListener listener)
    {
        // Only the displayable currently shown as modal can be dismissed; any other argument is
        // ignored.
        if (modalDisplayable != displayable)
            return;

        // The listener is called from showNotify once the canvas is visible again, not here.
        if (listener != null)
        {
            pendingCallback = listener;
            pendingDisplayable = displayable;
        }

        display.setCurrent(this);
        ((Canvas) this).setFullScreenMode(true);
        modalDisplayable = null;
        repaintRegion(screenRect);
    }

    public final void repaintRegion(Rect rect)
    {
        if (scene == null)
            return;
        if (rect == null)
            return;

        // The request is clipped to the screen, and requests outside it or of zero area are
        // dropped.
        Rect rect2 = screenRect.intersection(rect);
        if (rect2 == null || rect2.size.width == 0 || rect2.size.height == 0)
            return;

        dirtyRectLock.lock();
        try
        {
            if (dirtyRect == null)
                dirtyRect = new Rect(rect2);
            else
                dirtyRect = dirtyRect.union(rect2);

            // During input handling the repaint call is left to exitInput.
            if (!inputActive)
                ((Canvas) this).repaint(dirtyRect.origin.x, dirtyRect.origin.y, dirtyRect.size.width, dirtyRect.size.height);
        }
        finally
        {
            dirtyRectLock.unlock();
        }
    }

    public final void showNotify()
    {
        // The pending modal callback runs first, before the scene is reattached.
        if (pendingCallback != null)
        {
            pendingCallback.onDisplayableChanged(pendingDisplayable);
            pendingCallback = null;
            pendingDisplayable = null;
        }

        if (scene != null)
        {
            scene.setSize(screenRect.size);
            scene.attach();
            repaintRegion(screenRect);
        }

        Config.midlet.updateIdleState();
    }

    public final void hideNotify()
    {
        if (scene != null)
        {
            scene.deactivate();
            scene.detach();
        }

        Config.midlet.updateIdleState();
    }

    public final void sizeChanged(int screenWidth, int screenHeight)
    {
        screenRect.size.width = screenWidth;
        screenRect.size.height = screenHeight;

        // While a modal is shown, only the rectangle is updated; showNotify passes the size to the
        // scene later.
        if (scene != null && modalDisplayable == null)
        {
            scene.setSize(screenRect.size);
            repaintRegion(screenRect);
        }
    }

    public final void paint(Graphics g)
    {
        // When any condition fails, the dirty rectangle is kept, so the area is painted on a later
        // paint.
        if (!Config.paused && modalDisplayable == null && scene != null && Config.midlet.updateIdleState())
        {
            // Taking the rectangle clears it, so repaints requested while the scene paints start a
            // new area.
            Rect rect = takeDirtyRect();
            if (rect != null)
            {
                // The translation is reset to the origin so the scene paints in screen
                // coordinates.
                g.translate(g.getTranslateX() * -1, g.getTranslateY() * -1);
                ClipStack.pushClip(g, rect);
                scene.paintContent(g, rect);
                System.gc();
            }
        }
    }

    // while input is handled, repaints are collected and issued afterwards
    private void enterInput()
    {
        inputActive = true;
    }

    private void exitInput()
    {
        // The flag is cleared first so later requests repaint at once; the area gathered during
        // input is then repainted in one call.
        inputActive = false;
        dirtyRectLock.lock();
        try
        {
            if (dirtyRect != null && dirtyRect.size.width > 0 && dirtyRect.size.height > 0)
                ((Canvas) this).repaint(dirtyRect.origin.x, dirtyRect.origin.y, dirtyRect.size.width, dirtyRect.size.height);
        }
        finally
        {
            dirtyRectLock.unlock();
        }
    }

    public final void keyPressed(int keyCode)
    {
        enterInput();
        try
        {
            if (DebugLog.loggingEnabled)
                DebugLog.log("pressed keycode = " + keyCode);
            // Recorded before the checks, so keyReleased can match this press even when it was not
            // dispatched.
            pressedKey = keyCode;

            if (modalDisplayable == null && scene != null && keyCode != 0)
            {
                KeyRouter.dispatchKey(keyCode, this, true);

                System.currentTimeMillis();
                // A press goes through keyReleased while the provider is busy and keyPressed
                // otherwise; releases and repeats are only handled when it is not busy.
                if (ProviderHolder.getProvider().isBusy())
                    InputMethod.keyReleased(keyCode);
                else
                    InputMethod.keyPressed(keyCode);
            }

            TaskTimer.resetInactivityTimer(true);
        }
        finally
        {
            exitInput();
        }
    }

    public final void keyReleased(int keyCode)
    {
        enterInput();
        try
        {
            if (DebugLog.loggingEnabled)
                DebugLog.log("released keycode = " + keyCode);

            // A release whose press went elsewhere (the soft key that closed a text box) is
            // dropped.
            if (modalDisplayable == null && scene != null && keyCode != 0 && keyCode == pressedKey)
            {
                pressedKey = 0;
                KeyRouter.dispatchKey(keyCode, this);
                if (!ProviderHolder.getProvider().isBusy())
                    InputMethod.keyReleased(keyCode);
            }
        }
        finally
        {
            exitInput();
        }
    }

    public final void keyRepeated(int keyCode)
    {
        enterInput();
        try
        {
            if (DebugLog.loggingEnabled)
                DebugLog.log("repeated keycode = " + keyCode);

            if (modalDisplayable == null && scene != null && keyCode != 0 && !ProviderHolder.getProvider().isBusy())
                InputMethod.keyRepeated(keyCode);
        }
        finally
        {
            exitInput();
        }
    }

    public final void pointerPressed(int x, int y)
    {
        enterInput();
        try
        {
            if (modalDisplayable == null && scene != null)
            {
                Point pressedPoint = new Point(x, y);
                scene.onPointerPressed(pressedPoint);
            }

            // Presses reset the inactivity timer; releases and drags do not.
            TaskTimer.resetInactivityTimer(true);
        }
        finally
        {
            exitInput();
        }
    }

    public final void pointerReleased(int x, int y)
    {
        enterInput();
        try
        {
            if (modalDisplayable == null && scene != null)
            {
                Point releasedPoint = new Point(x, y);
                scene.onPointerReleased(releasedPoint);
            }

        }
        finally
        {
            exitInput();
        }
    }

    public final void pointerDragged(int x, int y)
    {
        enterInput();
        try
        {
            if (modalDisplayable == null && scene != null)
            {
                Point draggedPoint = new Point(x, y);
                scene.onPointerDragged(draggedPoint);
            }

        }
        finally
        {
            exitInput();
        }
    }

    public final boolean isPortrait()
    {
        // A square screen counts as portrait; for example, a 240 by 320 screen gives shortSide
        // 240, so width 240 is portrait. Both sides stay 0 until updateSize runs.
        if (screenRect.size.width == shortSide)
            return true;
        return false;
    }

    /**
     * Stores the larger of the current width and height as the static long side and the smaller as
     * the short side, and returns both as a Size.
     */
    public final Size updateSize()
    {
        int width = ((Displayable) this).getWidth();
        int height = ((Displayable) this).getHeight();
        if (width > height)
        {
            longSide = width;
            shortSide = height;
        }
        else
        {
            shortSide = width;
            longSide = height;
        }
        return new Size(width, height);
    }

    private Rect takeDirtyRect()
    {
        dirtyRectLock.lock();
        try
        {
            Rect rect = dirtyRect;
            dirtyRect = null;
            return rect;
        }
        finally
        {
            dirtyRectLock.unlock();
        }
    }

    public final int getLongSide()
    {
        return longSide;
    }

    public final int getShortSide()
    {
        return shortSide;
    }

    /**
     * Repaints the whole screen unless a modal displayable is shown.
     */
    public final void requestRepaint()
    {
        if (modalDisplayable == null)
            repaintRegion(screenRect);
    }
}
