package unnamed;

/**
 * Timer callback: TaskTimer.scheduleCallback calls runMethod with the code it was given.
 */
public interface DialogListener
{
    void runMethod(int code);
}
