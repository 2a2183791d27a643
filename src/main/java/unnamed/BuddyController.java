package unnamed;

/**
 * Tells a TableView which sections can collapse and which image ids show a section header's
 * collapsed and expanded state. The buddy list screen sets itself as TableView.controller.
 */
public interface BuddyController {
    boolean isCollapsible(TableView table, int section);

    int getCollapsedIcon(TableView table, int section);

    int getExpandedIcon(TableView table, int section);
}
