package unnamed;

/**
 * Blocked-contacts list for app ids other than 10001 and 10005, built by ServiceFactory.createBw.
 * TableViewScreen already holds the behaviour, with its own strings for these ids.
 */
public final class IgnoreListViewController extends TableViewScreen
{
    public IgnoreListViewController()
    {
    }
}
