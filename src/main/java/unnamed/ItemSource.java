/*
 * Declares the callbacks a TableView uses to get its column count, per-section titles and row
 * counts, and each row's cell, height and span.
 */
package unnamed;

public interface ItemSource {
    int getRowHeight(final TableView table, final int section, final int row);
    
    int getColumns(final TableView table);
    
    int getRowCount(final TableView table, final int section);
    
    TableCell getCell(final TableView table, final int section, final int row);
    
    int getRowSpan(final TableView table, final int section, final int row);
    
    String getTitle(final TableView table, final int section);
}
