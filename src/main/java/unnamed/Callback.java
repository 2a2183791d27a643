package unnamed;

/**
 * work item to be run later by its holder
 */
public interface Callback
{
    /**
     * runs the routine
     */
    public void execute();
}
