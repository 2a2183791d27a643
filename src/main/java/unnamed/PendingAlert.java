/*
 * Mutable record of one queued alert; callers fill the public fields after construction.
 */
package unnamed;

public final class PendingAlert
{
    public String buddy;
    public String message;
    public boolean playSound;
    public DialogScreen prompt;

    private PendingAlert()
    {
    }

    public PendingAlert(PendingAlert other)
    {
        this();
    }
}
