/*
 * Adds to ScreenCallback the table questions a delegate answers: whether a cell is selectable, how
 * to configure a cell, the cell height for a section, and the response to a cell click.
 */
package unnamed;

public interface TableDelegate extends ScreenCallback
{
    boolean isCellSelectable(TableView tableView, int section, int row);
    
    void configureCell(TableCell cell, TableView tableView, int section, int row);
    
    int getCellHeight(TableView tableView, int section);
    
    void onCellClicked(TableView tableView, int section, int row);
}
