package unnamed;

/**
 * Interface implemented by classes that need to listen to debug events.
 */
public interface DebugListener {

    /**
     * Called when the debug system is reset.
     */
    void onReset();

    /**
     * Called when debug logging occurs.
     */
    void onLog(String s);
}
