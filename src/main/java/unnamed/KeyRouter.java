package unnamed;

/**
 * Sees every key of the ScreenManager canvas before InputMethod. The key itself reaches the
 * scene through InputMethod; this router only supplies the repeat events that a canvas without
 * native key repeat never sends: while a key is held it feeds keyRepeated to the canvas every
 * 200 ms after a 500 ms hold, until the key is released.
 */
public final class KeyRouter implements Runnable
{
    private static KeyRouter held = null;

    private final int keyCode;
    private final ScreenManager canvas;

    private KeyRouter(int keyCode, ScreenManager canvas)
    {
        this.keyCode = keyCode;
        this.canvas = canvas;
    }

    public final void run()
    {
        if (held == this)
            canvas.keyRepeated(keyCode);
    }

    /** Key down. */
    public static final synchronized void dispatchKey(int keyCode, ScreenManager canvas, boolean pressed)
    {
        stop();
        if (pressed && !canvas.hasRepeatEvents() && Config.timer != null)
        {
            held = new KeyRouter(keyCode, canvas);
            Config.timer.scheduleRepeating(held, 500L, 200L);
        }
    }

    /** Key up. */
    public static final synchronized void dispatchKey(int keyCode, ScreenManager canvas)
    {
        stop();
    }

    private static void stop()
    {
        if (held != null)
        {
            Config.timer.cancel(held);
            held = null;
        }
    }
}
