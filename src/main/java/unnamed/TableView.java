/*
 * Shows a vertically scrolling list of sections, each a header followed by rows, and builds cells
 * only for the part inside the viewport. reloadCells asks the ItemSource and TableDelegate for
 * section counts, row counts and heights, and stores each section as a Vector of CellSlot
 * positions. syncFocus and updateVisibleRange then turn the slots overlapping the scroll range
 * into TableCells through createItem and buildItem, and hand cells that leave the range to an
 * ItemPool for reuse. The topmost section header is pinned to the top edge by placeFocusInternal,
 * and sections collapse through setRowState. Selection is kept as a section and row number and
 * moves by keys, taps or numbered shortcuts from an EnumSource; reloadCells must run before most
 * methods that read the slots.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TableView
  extends ScrollView
{
  /**
   * Set true by updateVisibleRange whenever the list scrolls, so a release after a drag does not
   * count as a tap on pressedItem; presses, releases and scroll ends reset it.
   */
  private boolean clickPending = false;
  private ItemSource dataSource = null;
  /**
   * Optional; when non-null it decides per section whether the header collapses and which icon
   * shows for each state.
   */
  public BuddyController controller = null;
  private TableDelegate delegate = null;
  
  public EnumSource enumSource = null;
  /**
   * Highest shortcut number after reloadCells, or -1 when no slot got one; 12 or more switches key
   * entry to multi-digit typing.
   */
  public int enumCount = -1;
  
  /**
   * One Vector per section: element 0 is the header slot and element r+1 the slot of row r. It
   * stays null until the first reloadCells.
   */
  private Vector columns = null;
  /**
   * Header pinned at the top of the viewport, or null; CellList.removeAt leaves a header of this
   * section attached and out of the pool.
   */
  private DividerItem focusItem = null;
  /**
   * Section count from the last reload, clamped at zero.
   */
  private int cellCount = 0;
  public int styleId = -1;
  public int backgroundColor2 = 16777215;
  public boolean useAltColors = false;
  /**
   * Scroll offset seen by the last updateVisibleRange; a difference from the current offset means
   * the visible set must change.
   */
  private int lastStartY = 0;
  /**
   * Optional widgets placed above the first section and below the last on reload; the pinned
   * header is kept at least headerRow's height from the content top.
   */
  public Widget2 headerRow = null;
  public Widget2 footerRow = null;
  /**
   * 0 is a plain list with pinned headers; 1 insets rows by 4 px on each side, makes headers 10 px
   * taller and styles rows by their place in the section.
   */
  public int selectionMode = 0;
  /**
   * Parent of every visible cell, the header and footer rows and the pinned header; reloadCells
   * places it at minus the scroll offset.
   */
  private Widget2 rowGroup = new Widget2();
  /**
   * Section of the selected cell, -2 for none; selectedIndex is its row, with -1 for a header and
   * -2 for none.
   */
  private int selectedRow = -2;
  public int selectedIndex = -2;
  /**
   * Whether the selected cell passed canActivate when it was chosen.
   */
  private boolean selectedActive = false;
  private TableCell pressedItem = null;
  
  /**
   * Cells currently built, ordered top to bottom; updateVisibleRange trims and extends it at both
   * ends.
   */
  private CellList items = new CellList();
  /**
   * Pool of cells taken out of view, reused by key through findItemByName and by
   * addItem/insertItem.
   */
  private ItemPool itemRegistry = new ItemPool();
  /**
   * Width seen by the last moveChildren; a change makes every visible cell resize.
   */
  private int lastHeight = 0;
  private boolean dimmed = false;
  public boolean autoFocus = true;
  /**
   * Direction of the last successful moveSelection; reloadCells repeats it when the selected cell
   * is gone.
   */
  private boolean searchBackward = false;
  
  /**
   * Position and state of one section header (index 0) or row in a column list.
   */
  private static final class CellSlot
  {
    /**
     * Absolute content y; setRowState shifts it when an earlier section collapses or expands.
     */
    public int y = 0;
    public int height = 0;
    public boolean selected = false;
    public boolean collapsed = false;
    /**
     * Shortcut number shown on the cell, -1 for none.
     */
    public int enumIndex = -1;
    
    CellSlot(int y, int height)
    {
      this.y = y;
      this.height = height;
    }
  }
  
  /**
   * Visible cells; keeps the row group and the item registry in step with the list.
   */
  private final class CellList
    extends Vector
  {
    CellList()
    {
      super(5, 5);
    }
    
    /**
     * Removes a cell and pools it through TableView.addItem, unless it is a header of the pinned
     * header's section, which stays attached so it can still be drawn pinned.
     */
    public final void removeAt(int index)
    {
      TableCell localTableCell = (TableCell)super.elementAt(index);
      super.removeElementAt(index);
      if ((TableView.getFocusItem(TableView.this) == null) || (localTableCell.offsetY != -1) || (localTableCell.offsetX != TableView.getFocusItem(TableView.this).offsetX))
      {
        localTableCell.detach();
        TableView.addItem(TableView.this, localTableCell);
      }
    }
    
    /**
     * Appends to both the list and rowGroup, then asks the pool to drop the cell, as it may be a
     * reused one, and lays it out.
     */
    public final void addItem(TableCell cell)
    {
      super.addElement(cell);
      TableView.getRowGroup(TableView.this).addChild(cell);
      attachItem(cell);
    }
    
    /**
     * Like addItem but at index, also inserting at that index in rowGroup; updateVisibleRange uses
     * index 0 when filling above.
     */
    public final void insertItem(TableCell cell, int index)
    {
      super.insertElementAt(cell, index);
      TableView.getRowGroup(TableView.this).insertChild(cell, index);
      attachItem(cell);
    }
    
    private void attachItem(TableCell cell)
    {
      TableView.getItemRegistry(TableView.this).remove(cell);
      cell.layout();
    }
  }
  
  /**
   * Sets clipped and adds rowGroup; no cells exist until reloadCells runs.
   */
  public TableView(ItemSource paramTableDataSource, TableDelegate paramTableDelegate)
  {
    System.out.println("This is tableview 1`****************************************");
    dataSource = paramTableDataSource;
    delegate = paramTableDelegate;
    clipped = true;
    addChild(rowGroup);
  }
  
  /**
   * The third argument has no effect; behaves like the two-argument constructor.
   */
  public TableView(ItemSource tableDataSource, TableDelegate tableDelegate, boolean ignored)
  {
    System.out.println("This is tableview 2`****************************************");
    dataSource = tableDataSource;
    delegate = tableDelegate;
    clipped = true;
    addChild(rowGroup);
  }
  
  /**
   * Does nothing when the state is unchanged. The flag goes to each visible non-header cell
   * through setExpanded, and createItem applies it to cells built later; dimming also clears every
   * slot's selected flag, so columns must exist by then.
   */
  public final void setDimmed(boolean dimmed)
  {
    if (this.dimmed != dimmed)
    {
      this.dimmed = dimmed;
      int i = items.size();
      for (int j = 0; j < i; j++) {
        if (!(items.elementAt(j) instanceof DividerItem)) {
          ((TableCell)items.elementAt(j)).setExpanded(dimmed);
        }
      }
      if (dimmed)
      {
        int m = columns.size();
        for (int k = 0; k < m; k++)
        {
          int n = ((Vector)columns.elementAt(k)).size();
          for (int i1 = 0; i1 < n; i1++) {
            ((CellSlot)((Vector)columns.elementAt(k)).elementAt(i1)).selected = false;
          }
        }
      }
    }
  }
  
  /**
   * Linear search of the visible cells for section k, row m (-1 for a header); returns null for a
   * cell that is not currently built, even when its slot exists.
   */
  private TableCell findItem(int k, int m)
  {
    int n = items.size();
    TableCell localTableCell = null;
    Object localObject = null;
    for (int i = 0; i < n; i++)
    {
      localObject = (TableCell)items.elementAt(i);
      if ((((TableCell)localObject).offsetX == k) && (((TableCell)localObject).offsetY == m))
      {
        localTableCell = (TableCell)localObject;
        break;
      }
    }
    return localTableCell;
  }
  
  /**
   * Values other than 0 and 1 are ignored; heights and styling follow the new mode only from the
   * next reload and cell creation, as those read it.
   */
  public final void setSelectionMode(int mode)
  {
    if ((mode >= 0) && (mode <= 1)) {
      selectionMode = mode;
    }
  }
  
  /**
   * Sizes the view to its content size.
   */
  public final void onLayoutPass()
  {
    int j = getContentWidth();
    int k = getContentHeight();
    setSizeXY(j, k);
  }
  
  public final void reloadAll()
  {
    reload(false);
  }
  
  public final void reload(boolean animate)
  {
    reloadCells(animate, true);
  }
  
  /**
   * Rebuilds all slot geometry from the data source, then the visible cells. showAll lets each
   * section's collapsed state survive when the section count is unchanged; animate chooses between
   * pooling the old cells one by one and clearing the pool. Runs under FocusManager's lock A,
   * released in finally even on the early return.
   */
  public final void reloadCells(boolean animate, boolean showAll)
  {
    FocusManager.getLockA().lock();
    try
    {
      // The pinned header is forgotten first, so buildItem cannot hand back an old one while cells
      // are rebuilt.
      focusItem = null;
      if ((dataSource == null) || (delegate == null)) {
        return;
      }
      // Whether an activatable cell was selected, sampled before the rebuild changes items.
      boolean mFlag = isAnchored();
      Vector activeItems = items;
      Vector children = rowGroup.children;
      // Drops every rowGroup child that is not a visible cell, such as the old header, footer or
      // pinned header; the index steps back after each detach because the loop expects the child
      // to leave the vector.
      for (int i = 0; i < children.size(); i++)
      {
        Widget2 row = (Widget2)children.elementAt(i);
        if (!activeItems.contains(row))
        {
          row.detach();
          i--;
        }
      }
      // top is the running y of slots; y is the total content height, which later also takes the
      // footer.
      int top = 0;
      int y = 0;
      if (headerRow != null)
      {
        Rect bounds = headerRow.getBounds();
        bounds.origin.x = 0;
        bounds.origin.y = 0;
        headerRow.setBounds(bounds);
        y += bounds.size.height;
        top += bounds.size.height;
        rowGroup.addChild(headerRow);
      }
      cellCount = dataSource.getColumns(this);
      if (cellCount < 0) {
        cellCount = 0;
      }
      Vector previousColumns = null;
      // Old slots are kept only to copy collapsed flags, and only when the indexes still match
      // section for section.
      if ((showAll) && (columns != null) && (columns.size() == cellCount)) {
        previousColumns = columns;
      }
      System.out.println(new StringBuffer("the number of cells are :: ").append(cellCount).toString());
      columns = new Vector(cellCount);
      typedPrefix = "";
      enumCount = -1;
      int enumStart = -1;
      // Numbering starts at the padding the enumSource gives; headers it marks selectable and rows
      // it marks visible each take the next number in order.
      if (enumSource != null) {
        enumStart = enumCount = enumSource.getPadding();
      }
      for (int column = 0; column < cellCount; column++)
      {
        int height = delegate.getCellHeight(this, column);
        // In selectionMode 1 each header is 10 px taller than the delegate asks.
        if (selectionMode == 1) {
          height += 10;
        }
        y += height;
        int rowCount = dataSource.getRowCount(this, column);
        Vector columnList = new Vector(rowCount + 1);
        columns.addElement(columnList);
        System.out.println(new StringBuffer("Current Y and height =").append(top).append("            _").append(height).toString());
        // Header slot goes first, so slot index r+1 belongs to row r.
        CellSlot cellSlot = new CellSlot(top, height);
        if (enumSource != null) {
          if (enumSource.isSelectable(this, column)) {
            cellSlot.enumIndex = (enumCount++);
          }
        }
        columnList.addElement(cellSlot);
        top += height;
        for (int row = 0; row < rowCount; row++)
        {
          int cellHeight = dataSource.getRowHeight(this, column, row);
          y += cellHeight;
          CellSlot rowCellSlot = new CellSlot(top, cellHeight);
          if (enumSource != null) {
            if (enumSource.isRowVisible(this, column, row)) {
              rowCellSlot.enumIndex = (enumCount++);
            }
          }
          columnList.addElement(rowCellSlot);
          top += cellHeight;
        }
      }
      // enumCount ran one past the last number given; it becomes the highest number, or -1 when no
      // slot got one. Example: padding 0 and 12 numbered slots leave 12, which becomes 11.
      if (enumCount > enumStart) {
        enumCount -= 1;
      } else {
        enumCount = -1;
      }
      // Only lists numbered from 0 with at most 12 entries are renumbered. Example: 0..9 become
      // 1..9 and 0; 10 and 11 stay and createItem labels them # and *. A slot above 9 ends the
      // scan of its section.
      if ((enumStart == 0) && (enumCount >= 0) && (enumCount < 12))
      {
        // number the entries 1..9 then 0, in keypad order
        int n2 = columns.size();
        CellSlot cellSlot2 = null;
        for (int n1 = 0; n1 < n2; n1++)
        {
          int m2 = ((Vector)columns.elementAt(n1)).size();
          for (int j2 = 0; j2 < m2; j2++)
          {
            cellSlot2 = (CellSlot)((Vector)columns.elementAt(n1)).elementAt(j2);
            if (cellSlot2.enumIndex == 9) {
              cellSlot2.enumIndex = 0;
            } else if (cellSlot2.enumIndex <= 9)
            {
              if (cellSlot2.enumIndex >= 0) {
                cellSlot2.enumIndex += 1;
              }
            }
            else {
              break;
            }
          }
        }
      }
      if (footerRow != null)
      {
        Rect bounds = footerRow.getBounds();
        bounds.origin.x = 0;
        // Footer goes after the last section, and its height is added to the content height.
        bounds.origin.y = y;
        y += bounds.size.height;
        footerRow.setBounds(bounds);
        rowGroup.addChild(footerRow);
      }
      // A fresh list; syncFocus fills it, and old cells it does not take back are detached further
      // down.
      items = new CellList();
      // Without animate each old cell goes to the pool, getting onHide when the pool accepts it;
      // with animate the pool is emptied instead.
      if (!animate)
      {
        for (int n = 0; n < activeItems.size(); n++) {
          unregister((TableCell)activeItems.elementAt(n));
        }
      }
      else {
        itemRegistry.clear();
      }
      // First fill of the visible cells, while every section is still expanded.
      syncFocus();
      Rect cellBounds = getBounds();
      setViewSize(cellBounds.size.width, y);
      // rowGroup is moved up by the scroll offset so content y values land at their screen
      // positions.
      rowGroup.setGeometry(0, scrollOffset.y * -1, getWidth(), y);
      boolean changed = false;
      // Reapplies each collapsible section's former collapsed flag; setRowState(n, true) collapses
      // and shifts later sections up. A section that is not collapsible, or whose old header had
      // zero height, starts expanded.
      for (int n = 0; n < cellCount; n++)
      {
        CellSlot c = null;
        if (previousColumns != null) {
          c = (CellSlot)((Vector)previousColumns.elementAt(n)).elementAt(0);
        }
        boolean flag;
        if ((c != null) && (c.height > 0) && (controller != null) && (controller.isCollapsible(this, n))) {
          flag = c.collapsed;
        } else {
          flag = false;
        }
        boolean mFlag2;
        if (mFlag2 = this.setRowState(n, flag)) {
          changed = mFlag2;
        }
      }
      // Collapsing moved slots, so the visible cells are built again.
      if (changed) {
        syncFocus();
      }
      // Old cells that neither sync put back into items are detached.
      for (int n = 0; n < activeItems.size(); n++)
      {
        Widget2 row2 = (Widget2)activeItems.elementAt(n);
        if (!items.contains(row2)) {
          row2.detach();
        }
      }
      placeFocus();
      // Only when an activatable cell was selected before: reactivate it if it is still visible,
      // otherwise step the selection in the last used direction and drop it if nothing can be
      // selected.
      if ((active) && (mFlag))
      {
        Widget2 selectedItem = getSelectedItem();
        if (selectedItem != null)
        {
          if (selectedActive) {
            selectedItem.activate(true);
          } else {
            rowGroup.deactivate(true);
          }
        }
        else if (!moveSelection(searchBackward)) {
          clearSelection();
        }
      }
    }
    finally
    {
      FocusManager.getLockA().unlock();
    }
  }
  
  /**
   * Throws away every visible cell and rebuilds them for the current viewport from the first
   * section, then pins a header. If an activatable cell was selected and the view is active, that
   * cell is reactivated, or rowGroup is deactivated when the cell is no longer visible.
   */
  private void syncFocus()
  {
    if ((dataSource == null) || (delegate == null)) {
      return;
    }
    int anchorRow = -2;
    int anchorIndex = -2;
    if (isAnchored())
    {
      anchorRow = selectedRow;
      anchorIndex = selectedIndex;
    }
    // removeAt(0) repeated n times empties the list, pooling each cell through CellList.removeAt.
    int n = items.size();
    for (int i = 0; i < n; i++) {
      items.removeAt(0);
    }
    Rect localBounds = getBounds();
    int top = scrollOffset.y;
    int bottom = top + localBounds.size.height;
    // fillVisible takes the bottom edge as its last argument, not a height.
    fillVisible(0, -1, top, bottom);
    placeFocusInternal();
    if ((anchorRow >= 0) && (active))
    {
      if (selectedActive)
      {
        n = items.size();
        for (int i = 0; i < n; i++)
        {
          TableCell cell = (TableCell)items.elementAt(i);
          if ((cell.offsetX == anchorRow) && (cell.offsetY == anchorIndex))
          {
            cell.activate(true);
            anchorRow = -1;
            break;
          }
        }
      }
      if (anchorRow >= 0) {
        rowGroup.deactivate(true);
      }
    }
  }
  
  /**
   * Puts the pinned header back at its own slot. With keepFocus false and the header still in the
   * visible list it is only moved and keeps its focusItem reference; otherwise the reference is
   * cleared, and a header no longer in the list is also detached and pooled.
   */
  private void releaseFocus(boolean keepFocus)
  {
    if (focusItem == null) {
      return;
    }
    CellSlot cellSlot = null;
    boolean flag;
    if ((flag = items.contains(focusItem)) && (!keepFocus))
    {
      cellSlot = getCell(focusItem.offsetX, -1);
      focusItem.setPosition(0, cellSlot.y);
      return;
    }
    if (!flag)
    {
      focusItem.detach();
      unregister(focusItem);
    }
    cellSlot = getCell(focusItem.offsetX, focusItem.offsetY);
    focusItem.setPosition(0, cellSlot.y);
    focusItem = null;
  }
  
  /**
   * Pins the header of the topmost visible section to the top of the view.
   */
  private void placeFocusInternal()
  {
    // Headers are pinned only in selectionMode 0 with autoFocus on.
    if ((!autoFocus) || (selectionMode != 0) || (items.size() <= 0)) {
      return;
    }
    if (!(focusItem == null)) {
      // releaseFocus(true) clears focusItem, so the checks below start from null.
      releaseFocus(true);
    }
    TableCell first = (TableCell)items.elementAt(0);
    TableCell localTableCell = null;
    if (items.size() > 1) {
      localTableCell = (TableCell)items.elementAt(1);
    }
    // If the first visible cell is a header that has partly scrolled above the top, that cell
    // itself is pinned, unless the next cell is also a header.
    if (first.offsetY == -1)
    {
      if (first.getY() < scrollOffset.y)
      {
        if ((focusItem != null) && (focusItem != first)) {
          releaseFocus(false);
        }
        if ((localTableCell == null) || (localTableCell.offsetY != -1)) {
          focusItem = ((DividerItem)first);
        }
      }
    }
    else
    {
      // If the first cell is a row, its header is not in the list; a new header is built at the
      // top when the header slot lies above the scroll offset.
      int cellIndex = first.offsetX;
      if ((focusItem == null) || (focusItem.offsetX != cellIndex))
      {
        if (!(focusItem == null)) {
          releaseFocus(false);
        }
        CellSlot headerSlot;
        if ((headerSlot = getCell(cellIndex, -1)).y < scrollOffset.y) {
          focusItem = ((DividerItem)createItem(cellIndex, -1, scrollOffset.y, headerSlot.height));
        }
      }
    }
    if (focusItem == null) {
      return;
    }
    // When the next section's header comes within the pinned header's height, the pinned one
    // slides up with it. Example: scroll 100, pinned height 20, next header at 110 give -10, so
    // top becomes 90.
    CellSlot nextSlot = getCell(focusItem.offsetX + 1, -1);
    int top = scrollOffset.y;
    int height;
    if ((nextSlot != null) && ((height = nextSlot.y - scrollOffset.y - focusItem.getHeight()) < 0)) {
      top += height;
    }
    if (headerRow != null) {
      top = Math.max(headerRow.getHeight(), top);
    }
    focusItem.setPosition(0, top);
    // Raised above its siblings so it draws over the rows scrolling beneath it.
    rowGroup.addChild(focusItem);
    rowGroup.raiseChild(focusItem);
  }
  
  /**
   * Appends cells for slots overlapping [screenY, screenHeight), starting at item row startRow of
   * section startCol (-1 for its header); screenHeight is a bottom edge. Zero-height slots and
   * rows of collapsed sections are skipped, though a collapsed section's header still shows. Once
   * the list holds any cell, the first non-overlapping slot ends the fill.
   */
  private void fillVisible(int startCol, int startRow, int screenY, int screenHeight)
  {
    if (columns == null) {
      return;
    }
    int cellCount = 0;
    cellCount = columns.size();
    TableCell localTableCell = null;
    CellSlot cellSlot = null;
    boolean draw = false;
    for (int column = startCol; column < cellCount; column++)
    {
      int rowCount = ((Vector)columns.elementAt(column)).size();
      for (int row = startRow + 1; row < rowCount; row++)
      {
        cellSlot = (CellSlot)((Vector)columns.elementAt(column)).elementAt(row);
        if ((cellSlot.height > 0) && ((!cellSlot.collapsed) || (row == 0))) {
          if (overlaps(cellSlot,screenY,screenHeight))
          {
            localTableCell = createItem(column, row - 1, cellSlot.y, cellSlot.height);
            if (localTableCell != null) {
              items.addItem(localTableCell);
            }
          }
          else if (items.size() > 0)
          {
            draw = true;
            break;
          }
        }
      }
      if (draw) {
        break;
      }
      // Later sections start at their header.
      startRow = -1;
    }
  }
  
  private boolean overlaps(CellSlot cellSlot, int screenY, int screenHeight)
  {
    boolean mSuccess = false;
    int k = cellSlot.y + cellSlot.height - 1;
    if (((cellSlot.y >= screenY) && (cellSlot.y < screenHeight)) || ((k >= screenY) && (k < screenHeight)) || ((cellSlot.y < screenY) && (k >= screenHeight))) {
      return true;
    }
    return mSuccess;
  }
  
  /**
   * Asks ensureVisible for a one-pixel strip at the slot's top line (isScrollToTop) or bottom
   * line, and returns what it reports.
   */
  private boolean scrollToCell(CellSlot cellSlot, boolean isScrollToTop)
  {
    int i;
    if (isScrollToTop) {
      i = cellSlot.y;
    } else {
      i = cellSlot.y + cellSlot.height - 1;
    }
    return ensureVisible(new Rect(0, i, getWidth(), 1));
  }
  
  /**
   * Zero-height slots are never selectable; in selectionMode 1 a header with an empty title is not
   * either.
   */
  private boolean isSelectable(CellSlot cellSlot, int column, int row)
  {
    boolean mSuccess = true;
    if (cellSlot.height <= 0)
    {
      mSuccess = false;
    }
    else
    {
      String mText;
      if ((selectionMode == 1) && (row == -1) && (StringUtil.isEmpty(mText = dataSource.getTitle(this, column)))) {
        mSuccess = false;
      }
    }
    return mSuccess;
  }
  
  /**
   * Visible cells minus section headers.
   */
  public final int countItems()
  {
    int n;
    int i = n = items.size();
    for (int j = 0; j < n; j++) {
      if (items.elementAt(j) instanceof DividerItem) {
        i--;
      }
    }
    return i;
  }
  
  /**
   * Visible row cells in list order; null when nothing is visible, and an empty array when only
   * headers are.
   */
  public final TableCell[] getItems()
  {
    int size = items.size();
    TableCell[] mObject = null;
    if (size > 0) {
      mObject = new TableCell[countItems()];
    }
    int i = 0;
    for (int j = 0; j < size; j++) {
      if (!(items.elementAt(j) instanceof DividerItem)) {
        mObject[(i++)] = ((TableCell)items.elementAt(j));
      }
    }
    return mObject;
  }
  
  /**
   * Builds the cell for section column, row row at the slot's y and height; headers (row -1) come
   * from buildItem. Rows come from the data source and take style, offset, owner, dimming,
   * selection and shortcut label here; a null from getCell gives null and callers skip it.
   */
  private TableCell createItem(int column, int row, int cellSlotY, int cellSlotHeight)
  {
    TableCell item = null;
    if (dataSource == null) {
      return item;
    }
    if (row == -1) {
      return buildItem(column, null, cellSlotY, cellSlotHeight);
    }
    if ((item = dataSource.getCell(this, column, row)) != null)
    {
      Rect bounds = item.getBounds();
      if (selectionMode == 1)
      {
        Vector localVector1 = (Vector)columns.elementAt(column);
        int i1 = localVector1.size();
        item.showHighlight = false;
        item.showBottomLine = false;
        item.setDrawMode(2);
        int imgIdx = 0;
        int bgIdx = 0;
        // selectionMode 1 picks one of four style pairs by position; the section vector includes
        // the header, so i1 is the row count plus one. Example: 3 rows give i1 4, so row 0 takes
        // the first pair, row 2 (i1-2) the last and row 1 the middle; a single row takes the lone
        // pair.
        if ((row == 0) && (i1 > 2))
        {
          imgIdx = 14;
          bgIdx = 10;
        }
        else if ((row == 0) && (i1 == 2))
        {
          imgIdx = 17;
          bgIdx = 13;
        }
        else if (row == i1 - 2)
        {
          imgIdx = 15;
          bgIdx = 11;
        }
        else
        {
          imgIdx = 16;
          bgIdx = 12;
        }
        item.iconBackground = imgIdx;
        item.imageIndex = bgIdx;
        // 4 px inset on each side, the same 8 px getCellWidth subtracts.
        bounds.origin.x = 4;
        bounds.size.width = (getWidth() - 8);
      }
      else
      {
        // Mode 0 takes imageIndex from getRowSpan and spans the full width.
        item.imageIndex = dataSource.getRowSpan(this, column, row);
        item.showHighlight = useAltColors;
        item.highlightColor = backgroundColor2;
        item.showBottomLine = true;
        bounds.origin.x = 0;
        bounds.size.width = getWidth();
      }
      bounds.origin.y = cellSlotY;
      bounds.size.height = cellSlotHeight;
      item.iconId = styleId;
      item.setOffset(column, row);
      item.owner = this;
      item.setBounds(bounds);
      item.setExpanded(dimmed);
      CellSlot cellSlot;
      if ((cellSlot = getCell(column, row)) != null)
      {
        item.setSelected(cellSlot.selected);
        String subtitle = null;
        // Shortcut label is the slot number as text, with 10 and 11 shown as # and * when the list
        // has under 12 numbers.
        if (cellSlot.enumIndex >= 0)
        {
          subtitle = String.valueOf(cellSlot.enumIndex);
          if (enumCount < 12) {
            if (cellSlot.enumIndex == 10) {
              subtitle = "#";
            } else if (cellSlot.enumIndex == 11) {
              subtitle = "*";
            }
          }
        }
        item.setSubtitle(subtitle);
      }
    }
    return item;
  }
  
  /**
   * Constant 1 whatever the state.
   */
  public final int getOrientation()
  {
    int orientation = 1;
    return orientation;
  }
  
  /**
   * Width for a row: the full width in mode 0, less the two 4 px insets in mode 1.
   */
  public final int getCellWidth()
  {
    int contentWidth = getWidth();
    if (selectionMode == 1) {
      contentWidth -= 8;
    }
    return contentWidth;
  }
  
  /**
   * Width left for a header title in section buddyCount: view width less 4 px margins on each side
   * and, for collapsible sections, the current state icon plus a 6 px gap. Example: width 240 and
   * a 12 px icon leave 240 - 8 - 18 = 214. Needs columns when controller is set.
   */
  public final int getTextWidth(int buddyCount)
  {
    int usedWidth = 4 + 4;
    int textWidth = 0;
    if ((controller != null) && (controller.isCollapsible(this, buddyCount)))
    {
      CellSlot buddyInfo = getCell(buddyCount, -1);
      int buddy = 0;
      if (buddyInfo.collapsed) {
        buddy = controller.getCollapsedIcon(this, buddyCount);
      } else {
        buddy = controller.getExpandedIcon(this, buddyCount);
      }
      textWidth = Resources.getInstance().getImageWidth(buddy);
      usedWidth += textWidth + 6;
    }
    return getWidth() - usedWidth;
  }
  
  /**
   * Reuses the pinned header for its own section. Otherwise it recycles a registered DividerItem
   * under the reserved key, or builds a new one.
   */
  private TableCell buildItem(int column, String title, int cellSlotY, int cellSlotHeight)
  {
    TableCell item = null;
    int i1 = 0;
    if ((focusItem != null) && (focusItem.offsetX == column)) {
      return focusItem;
    }
    // i1 marks a right-to-left layout whose data source is a BuddyController; it chooses left
    // placement of title and icon below.
    if ((Config.rtlLayout) && ((dataSource instanceof BuddyController)))
    {
      System.out.println("m_dataSource instanceof BuddyViewController");
      i1 = 1;
    }
    if (dataSource == null) {
      return item;
    }
    // A null title is fetched from the data source, and a null from there becomes empty.
    if (title == null) {
      if ((title = dataSource.getTitle(this, column)) == null) {
        title = "";
      }
    }
    String uid = "inTeRnAlcElLREUsEIdEnTIFieRreserved";
    // Anything registered under the key that is not a DividerItem is left alone, and the new header
    // gets a null key.
    if (((item = findItemByName(uid)) != null) && (!(item instanceof DividerItem)))
    {
      item = null;
      uid = null;
    }
    if (item == null) {
      item = new DividerItem(uid, selectionMode);
    }
    if (item == null) {
      return item;
    }
    // Full-width header at the slot's y and height; offset row -1 marks it as a header for every
    // lookup.
    Rect bounds = item.getBounds();
    bounds.origin.x = 0;
    bounds.origin.y = cellSlotY;
    bounds.size.width = getWidth();
    bounds.size.height = cellSlotHeight;
    item.setBounds(bounds);
    item.setOffset(column, -1);
    item.owner = this;
    Label Title = null;
    SpriteItem cell = null;
    Widget2 row;
    // A reused header keeps its Label and SpriteItem among background children; the last of each
    // type wins.
    int m = item.background.children.size();
    for (int i = 0; i < m; i++)
    {
      row = (Widget2)item.background.children.elementAt(i);
      if ((row instanceof Label)) {
        Title = (Label)row;
      } else if ((row instanceof SpriteItem)) {
        cell = (SpriteItem)row;
      }
    }
    boolean mFlag = false;
    if (Title == null)
    {
      Title = new Label();
      mFlag = true;
    }
    Title.setFontSize(1);
    if (selectionMode == 1) {
      Title.setIndent(0);
    } else {
      Title.setIndent(0);
    }
    Title.setText(title);
    Title.onLayoutPass();
    // Collapsible sections show the collapsed or expanded icon and use setMode(2); otherwise an
    // existing icon is disabled with setMode(0) and is then neither offset for nor placed below.
    if ((controller != null) && (controller.isCollapsible(this, column)))
    {
      if (cell == null) {
        cell = new SpriteItem();
      }
      CellSlot buddyData = getCell(column, -1);
      SpriteItem localIcon = cell;
      if (buddyData.collapsed) {
        localIcon.setImageIndex(controller.getCollapsedIcon(this, column));
      } else {
        localIcon.setImageIndex(controller.getExpandedIcon(this, column));
      }
      localIcon.onLayoutPass();
      item.setMode(2);
    }
    else if (cell != null)
    {
      cell.setDisabled(true);
      item.setMode(0);
    }
    Rect mSize;
    mSize = Title.getBounds();
    System.out.println(new StringBuffer("x,Y,Width,Height").append(mSize.origin.x).append("_______").append(mSize.origin.y).append("_______").append(mSize.size.width).append("_______").append(mSize.size.height).append("_______").toString());
    // Right-to-left without i1 aligns the title to the right edge less 12 px, with i1 it sits at
    // 4. Example: width 240 and text width 60 give x 168. Left-to-right starts at 4, plus icon
    // width and 6 px when an enabled icon shows.
    if (Config.rtlLayout)
    {
      if (i1 == 0) {
        mSize.origin.x = (getWidth() - 8 - 4 - TextRenderer.textWidth(title, 1));
      } else {
        mSize.origin.x = 4;
      }
    }
    else
    {
      Rect localBounds2 = mSize;
      int mIndent = 4;
      if ((cell != null) && (!cell.disabled)) {
        mIndent += cell.getWidth() + 6;
      }
      localBounds2.origin.x = mIndent;
    }
    if ((Config.rtlLayout) && (cell != null) && (!cell.disabled))
    {
      Rect localBounds3 = mSize;
      localBounds3.origin.x += cell.getWidth() + 6;
      if (i1 != 0) {
        localBounds3.size.width += (cell.getWidth() + 6) / 2;
      }
    }
    // Centred vertically from paddingTop and clamped at 0. Example: header 30 and label 16 give
    // paddingTop + 7.
    mSize.origin.y = Title.paddingTop + (bounds.size.height - mSize.size.height) / 2;
    if (mSize.origin.y < 0) {
      mSize.origin.y = 0;
    }
    Title.setBounds(mSize);
    if ((cell != null) && (!cell.disabled))
    {
      Rect mSize2 = cell.getBounds();
      if (Config.rtlLayout)
      {
        if (i1 == 0) {
          mSize2.origin.x = (getWidth() - 8 - 4 - TextRenderer.textWidth(title, 1));
        } else {
          mSize2.origin.x = 4;
        }
      }
      else {
        mSize2.origin.x = 4;
      }
      mSize2.origin.y = cell.paddingTop + (bounds.size.height - mSize2.size.height) / 2;
      if (mSize2.origin.y < 0) {
        mSize2.origin.y = 0;
      }
      cell.setBounds(mSize2);
      // An enabled icon is passed to addChild on each build; the Label only when it was created
      // here.
      item.background.addChild(cell);
    }
    if (mFlag) {
      item.background.addChild(Title);
    }
    if (item != null) {
      item.setDisabled(false);
    }
    return item;
  }
  
  /**
   * Takes the pooled cell stored under name out of the pool, or null when there is none.
   */
  public final TableCell findItemByName(String name)
  {
    TableCell item = null;
    item = itemRegistry.pollByKey(name);
    return item;
  }
  
  /**
   * Returns a cell to the pool; onHide runs only when add reports that the pool took it.
   */
  private void unregister(TableCell cell)
  {
    if (itemRegistry.add(cell)) {
      cell.onHide();
    }
  }
  
  public final void paintContent(Graphics graphics, Rect intersection)
  {
    super.paintContent(graphics, intersection);
  }
  
  /**
   * Touch handling for cells, with the phase read from the first item of the message. A release
   * selects the pressed cell only when it lands on that same cell and nothing scrolled since the
   * press, because updateVisibleRange sets clickPending on any scroll.
   */
  public final void onChildEvent(Widget2 target, EventMessage msg)
  {
    TouchEvent mouseEvent;
    switch ((mouseEvent = (TouchEvent)msg.items.elementAt(0)).phase)
    {
    case 3: 
      if ((pressedItem != null) && (target == pressedItem) && (!clickPending)) {
        selectItem(pressedItem);
      }
      onPointerReleased(mouseEvent);
      clickPending = false;
      return;
    case 0: 
      // Presses on headers that cannot collapse are ignored entirely, not even passed to the
      // scroll handling.
      if (((target instanceof DividerItem)) && ((controller == null) || (!controller.isCollapsible(this, ((DividerItem)target).offsetX)))) {
        break;
      }
      // Only visible cells or the pinned header can become pressedItem.
      if ((items.contains(target)) || (target == focusItem)) {
        pressedItem = ((TableCell)target);
      }
      clickPending = false;
      onPointerPressed(mouseEvent);
      return;
    case 4: 
      pressedItem = null;
      onScrollEnd(mouseEvent);
      clickPending = false;
      return;
    case 1: 
      // Dragging cancels the pending tap and updates the visible cells while keeping the
      // selection.
      pressedItem = null;
      onPointerMoved(mouseEvent);
      updateVisibleRange(true);
      return;
    }
  }
  
  /**
   * Flips a section between collapsed and expanded, then scrolls its header slot into view;
   * setRowState does not move the section's own slots, so y read before the change stays valid.
   */
  private void toggleRow(int column)
  {
    CellSlot cellSlot = this.getCell(column, -1);
    if (cellSlot.collapsed) {
      this.expandRow(column);
    } else {
      this.collapseRow(column);
    }
    Rect msgItem = new Rect(0, cellSlot.y, this.rowGroup.getWidth(), cellSlot.height);
    this.scrollVisible(msgItem);
  }
  
  /**
   * Touches on the view outside any cell get the same scroll handling without tap tracking.
   */
  public final void onEvent(EventMessage msg)
  {
    TouchEvent mouseEvent;
    switch ((mouseEvent = (TouchEvent)msg.items.elementAt(0)).phase) {
    case 0: 
      clickPending = false;
      onPointerPressed(mouseEvent);
      return;
    case 1: 
      onPointerMoved(mouseEvent);
      updateVisibleRange(true);
      return;
    case 3: 
      onPointerReleased(mouseEvent);
      clickPending = false;
      return;
    case 4: 
      onScrollEnd(mouseEvent);
      clickPending = false;
      return;
    }
  }
  
  public final void onPointerReleased(TouchEvent mouseEvent)
  {
    super.onPointerReleased(mouseEvent);
  }
  
  /**
   * Slot for section column and row row (-1 is the header at index 0), or null when either is out
   * of range; columns must already be built.
   */
  private CellSlot getCell(int column, int row)
  {
    CellSlot cellSlot = null;
    if ((column >= 0) && (column < columns.size()) && (row >= -1) && (row + 1 < ((Vector)columns.elementAt(column)).size()))
    {
      cellSlot = (CellSlot)((Vector)columns.elementAt(column)).elementAt(row + 1);
      return cellSlot;
    }
    return cellSlot;
  }
  
  /**
   * Selected flags of a section's rows, header excluded; null for an unknown section. selectItem
   * flips them and setDimmed(true) clears them.
   */
  public final boolean[] getSelectionStates(int column)
  {
    boolean[] states = null;
    if ((column >= 0) && (column < columns.size()))
    {
      int n;
      states = new boolean[(n = ((Vector)columns.elementAt(column)).size()) - 1];
      for (int i = 1; i < n; i++) {
        states[(i - 1)] = ((CellSlot)((Vector)columns.elementAt(column)).elementAt(i)).selected;
      }
    }
    return states;
  }
  
  /**
   * Runs as content scrolls: updates the visible cells without keeping the selection, so an active
   * view moves it onto a visible cell. When the width differs from the last call, resizes each
   * visible cell to full width for headers and mode 0 rows, or width minus 8 for mode 1 rows.
   */
  public final void moveChildren(int dx, int dy)
  {
    super.moveChildren(dx, dy);
    updateVisibleRange(false);
    int n = items.size();
    int w = getWidth();
    if (lastHeight != w) {
      for (int i = 0; i < n; i++)
      {
        TableCell tableCell = (TableCell)items.elementAt(i);
        if (tableCell != null)
        {
          int cellWidth = 0;
          if (((tableCell instanceof DividerItem)) || (selectionMode == 0)) {
            cellWidth = getWidth();
          } else {
            cellWidth = getWidth() - 8;
          }
          if (tableCell.getWidth() != cellWidth)
          {
            Rect b = tableCell.getBounds();
            b.size.width = cellWidth;
            tableCell.setBounds(b);
          }
        }
      }
    }
    lastHeight = getWidth();
  }
  
  /**
   * Brings the visible list in line with the scroll offset by trimming and extending both ends
   * instead of rebuilding. Work happens only when the offset moved or keepSelection is false; a
   * list left empty falls back to syncFocus.
   */
  private void updateVisibleRange(boolean keepSelection)
  {
    int delta = scrollOffset.y - lastStartY;
    int screenTop = scrollOffset.y;
    int screenBottom = screenTop + getHeight();
    
    if (delegate == null) {
      return;
    }
    if ((delta != 0) || (!keepSelection))
    {
      clickPending = true;
      int n = items.size();
      if (n > 0)
      {
        // Unpins first so the header lies at its own slot while the ends are checked.
        releaseFocus(true);
        TableCell localTableCell = (TableCell)items.elementAt(0);
        int rowStart = localTableCell.offsetX;
        int rowEnd = localTableCell.offsetY;
        CellSlot cellSlot;
        // drop cells that scrolled out above
        for (cellSlot = getCell(rowStart, rowEnd); !overlaps(cellSlot, screenTop, screenBottom); cellSlot = getCell(rowStart, rowEnd))
        {
          // A header leaving at the top becomes focusItem before removal, so CellList.removeAt
          // leaves it attached and out of the pool; placeFocusInternal settles it afterwards.
          if (rowEnd == -1)
          {
            if ((focusItem != null) && (focusItem.offsetX != rowStart)) {
              releaseFocus(false);
            }
            focusItem = ((DividerItem)localTableCell);
          }
          items.removeAt(0);
          n--;
          if (n <= 0) {
            break;
          }
          rowStart = (localTableCell = (TableCell)items.elementAt(0)).offsetX;
          rowEnd = localTableCell.offsetY;
        }
        if (n > 0)
        {
          // fill cells that scrolled in above
          if (cellSlot.y > screenTop)
          {
            // The first cell starts below the top edge, so the step goes to the slot before it,
            // into the previous section when it was a header. Example: the header of section 3
            // makes rowEnd -2, so section 2's last row (rowCount - 2) is next.
            rowEnd--;
            if (rowEnd < -1) {
              rowStart--;
            }
            boolean done = false;
            for (int column = rowStart; column >= 0; column--)
            {
              int rowCount = ((Vector)columns.elementAt(column)).size();
              if (rowEnd < -1) {
                rowEnd = rowCount - 2;
              }
              // Walks slots backward, inserting at index 0, until a slot lies wholly above the
              // range.
              for (int row = rowEnd + 1; row >= 0; row--)
              {
                CellSlot nextCellSlot = (CellSlot)((Vector)columns.elementAt(column)).elementAt(row);
                if ((nextCellSlot.height > 0) && ((!nextCellSlot.collapsed) || (row == 0))) {
                  if (overlaps(nextCellSlot, screenTop, screenBottom))
                  {
                    TableCell nextTableCell;
                    if ((nextTableCell = createItem(column, row - 1, nextCellSlot.y, nextCellSlot.height)) != null)
                    {
                      items.insertItem(nextTableCell, 0);
                      n++;
                    }
                  }
                  else
                  {
                    done = true;
                    break;
                  }
                }
              }
              if (done) {
                break;
              }
              rowEnd = -2;
            }
          }
          // drop cells that scrolled out below
          rowStart = ((TableCell)items.elementAt(n - 1)).offsetX;
          rowEnd = ((TableCell)items.elementAt(n - 1)).offsetY;
          for (cellSlot = getCell(rowStart, rowEnd); !overlaps(cellSlot, screenTop, screenBottom); cellSlot = getCell(rowStart, rowEnd))
          {
            items.removeAt(n - 1);
            n--;
            if (n <= 0) {
              break;
            }
            rowStart = ((TableCell)items.elementAt(n - 1)).offsetX;
            rowEnd = ((TableCell)items.elementAt(n - 1)).offsetY;
          }
          // If the last remaining cell ends above the bottom edge, filling resumes from the row
          // after it.
          if ((n > 0) && (cellSlot.y + cellSlot.height - 1 < screenBottom))
          {
            rowEnd++;
            fillVisible(rowStart, rowEnd, screenTop, screenBottom);
          }
        }
        placeFocusInternal();
      }
      if (items.size() < 1) {
        syncFocus();
      }
      // A scroll that left no active cell (focusNext) moves the selection forward onto a visible cell.
      if ((active) && (focusNext == null) && (!keepSelection)) {
        moveSelection(false);
      }
    }
    // Recorded after the update so the next call sees only new movement.
    lastStartY = scrollOffset.y;
    placeFocus();
  }
  
  /**
   * Keeps the scrollable width equal to the view width and sizes rowGroup to the content.
   */
  public final void layoutChildren()
  {
    super.layoutChildren();
    Size contentSize;
    (contentSize = getContentSize()).width = getWidth();
    setViewSizeFrom(contentSize);
    rowGroup.setSizeXY(contentSize.width, contentSize.height);
  }
  
  /**
   * Handles keys only while showing. Types 0 and 1 move the selection, 1 moving toward the top;
   * type 21 carries a character for numbered shortcuts. Other types and unused shortcuts go to the
   * active cell, which is selected through selectItem when it does not consume the key and the
   * type is 4 or its onPointerPress agrees.
   */
  public final boolean onKeyPress(int keyCode, int type)
  {
    boolean found = false;
    if (isShowing())
    {
      switch (type)
      {
      case 0: 
      case 1: 
      {
        TableCell selected = getSelectedItem();
        CellSlot cellSlot = null;
        if (selected != null)
        {
          selected.onNavigate();
          cellSlot = getCell(selected.offsetX, selected.offsetY);
        }
        Component localFocusTarget;
        // When scrollToCell reports false for the selected cell's edge in the direction of travel,
        // the key goes to the superclass first and is forwarded to a newly active cell; otherwise,
        // or with no visible selection, moveSelection steps. Unconsumed keys end at the
        // superclass.
        if ((cellSlot != null) && (!scrollToCell(cellSlot, type == 1)))
        {
          found = super.onKeyPress(keyCode, type);
          if (((localFocusTarget = getActiveItem()) != null) && (localFocusTarget != selected)) {
            localFocusTarget.onKeyPress(keyCode, type);
          }
        }
        else if ((found = moveSelection(type == 1)) && ((localFocusTarget = getActiveItem()) != null) && (localFocusTarget != selected))
        {
          localFocusTarget.onKeyPress(keyCode, type);
        }
        if (!found) {
          found = super.onKeyPress(keyCode, type);
        }
        return found;
      }
      case 21: 
      {
        int keyChar = keyCode;
        boolean matched = false;
        // Accepts the character codes of 0 to 9, * and #, directly or after
        // InputMethod.ToAlternate maps the key.
        if (((keyChar >= 48) && (keyChar <= 57)) || (keyChar == 42) || (keyChar == 35)) {
          matched = true;
        } else if ((((keyChar = InputMethod.ToAlternate(keyCode)) >= 48) && (keyChar <= 57)) || (keyChar == 42) || (keyChar == 35)) {
          matched = true;
        }
        // * and # count only when the highest number is 10 or 11, the only cases where they label
        // cells.
        if ((matched) && ((keyChar == 35) || (keyChar == 42)) && (
          (enumCount < 10) || (enumCount > 11))) {
          matched = false;
        }
        if (matched)
        {
          int enumIndex = -1;
          // # is 10 and * is 11; digits give their own value.
          if (enumCount < 12)
          {
            if (keyChar == 35) {
              enumIndex = 10;
            } else if (keyChar == 42) {
              enumIndex = 11;
            }
          }
          if (enumIndex == -1) {
            enumIndex = Integer.parseInt(String.valueOf((char)keyChar));
          }
          boolean complete = false;
          if (enumCount >= 12)
          {
            // multi-digit numbers are collected until they have as many digits as the highest number
            enumLock.lock();
            try
            {
              // A pause over 600 ms starts a new number. Example: with 25 as highest, two digits
              // are needed, so 1 then 4 within 600 ms select 14; typedPrefix returns to null after
              // each complete number.
              if (System.currentTimeMillis() - lastKeyTime > 600L) {
                typedPrefix = "";
              }
              lastKeyTime = System.currentTimeMillis();
              if (typedPrefix == null)
              {
                typedPrefix = String.valueOf(enumIndex);
              }
              else
              {
                String str1 = typedPrefix;
                typedPrefix = new StringBuffer(String.valueOf(str1)).append(String.valueOf(enumIndex)).toString();
              }
              int length;
              if ((length = typedPrefix.length()) == String.valueOf(enumCount).length())
              {
                complete = true;
                enumIndex = Integer.parseInt(typedPrefix);
                typedPrefix = null;
                lastKeyTime = 0L;
              }
              else
              {
                if (length == 1)
                {
                  // commits a partly typed number after a pause
                  new Thread()
                  {
                    public TableView current = null;
                    
                    {
                      current = TableView.this;
                    }
                    
                    public final void run()
                    {
                      try
                      {
                        // Polls every 150 ms and commits under enumLock once 600 ms pass without a
                        // key; it ends when lastKeyTime is 0, the prefix is cleared or the view
                        // stops showing.
                        while ((TableView.getLastKeyTime(TableView.this) > 0L) && (!StringUtil.isEmpty(TableView.getTypedPrefix(TableView.this))) && (this.current != null))
                        {
                          if (!(this.current.isShowing())) {
                            return;
                          }
                          Thread.sleep(150L);
                          TableView.getEnumLock(TableView.this).lock();
                          try
                          {
                            if ((TableView.getLastKeyTime(TableView.this) > 0L) && (System.currentTimeMillis() - TableView.getLastKeyTime(TableView.this) >= 600L))
                            {
                              TableView.selectEnumIndex(TableView.this, Integer.parseInt(TableView.getTypedPrefix(TableView.this)));
                              TableView.setLastKeyTime(TableView.this, 0L);
                              TableView.setTypedPrefix(TableView.this, (String)null);
                            }
                          }
                          finally
                          {
                            TableView.getEnumLock(TableView.this).unlock();
                          }
                        }
                      }
                      catch (Exception localException)
                      {
                        // Any exception ends the thread after a log entry.
                        DebugLog.log("TableView EnumKeyMatchTimerThread exception");
                      }
                    }
                  }
                  .start();
                }
                // An incomplete number consumes nothing and reports false.
                return found;
              }
            }
            finally
            {
              enumLock.unlock();
            }
          }
          else
          {
            complete = true;
          }
          // A complete number selects the matching cell, built by findCellByEnum even if it is off
          // screen; on failure the key falls through to the active cell.
          if ((complete) && (selectByEnum(enumIndex))) {
            return true;
          }
        }
        break;
      }
      default: 
        break;
      }
      TableCell activeItem = getActiveItem();
      if ((activeItem != null) && (activeItem.isInteractive()) && (!(found = activeItem.onKeyPress(keyCode, type))) && ((type == 4) || (activeItem.onPointerPress(keyCode, type)))) {
        found = selectItem(activeItem);
      }
    }
    return found;
  }
  
  /**
   * Tap or key action on a cell: headers toggle collapse, rows go to delegate.configureCell, and
   * the slot's selected flag flips either way. Returns true whenever delegate and cell are
   * non-null.
   */
  private boolean selectItem(TableCell cell)
  {
    boolean mSuccess = false;
    if ((delegate != null) && (cell != null))
    {
      cell.toggleRightPanel();
      if ((cell instanceof DividerItem)) {
        toggleRow(cell.offsetX);
      } else {
        delegate.configureCell(cell, this, cell.offsetX, cell.offsetY);
      }
      CellSlot cellSlot;
      if ((cellSlot = getCell(cell.offsetX, cell.offsetY)) != null) {
        cellSlot.selected = (!cellSlot.selected);
      }
      mSuccess = true;
    }
    return mSuccess;
  }
  
  /**
   * True when an activatable cell is selected; a header (selectedIndex -1) counts.
   */
  public final boolean isAnchored()
  {
    if ((selectedRow >= 0) && (selectedIndex > -2) && (selectedActive)) {
      return true;
    }
    return false;
  }
  
  /**
   * Rows, and headers of collapsible sections, qualify only when the delegate agrees.
   */
  private boolean canActivate(int column, int row)
  {
    if (((row > -1) || ((controller != null) && (row == -1) && (controller.isCollapsible(this, column)))) && (delegate != null) && (delegate.isCellSelectable(this, column, row))) {
      return true;
    }
    return false;
  }
  
  /**
   * Only a true argument forgets the selection.
   */
  public final void onExit(boolean animate)
  {
    if (animate) {
      clearSelection();
    }
  }
  
  private void clearSelection()
  {
    selectedIndex = -2;
    selectedRow = -2;
    selectedActive = false;
  }
  
  /**
   * Selected cell, header included, while it is in the visible list; null when nothing is selected
   * or it has scrolled away.
   */
  public final TableCell getSelectedItem()
  {
    TableCell item = null;
    if ((selectedRow >= 0) && (selectedIndex >= -1)) {
      item = findItem(selectedRow, selectedIndex);
    }
    return item;
  }
  
  /**
   * Steps the selection one activatable cell toward the top (adjustScroll true) or bottom among
   * the visible cells, scrolls as needed and reports whether a target was found.
   */
  private boolean moveSelection(boolean adjustScroll)
  {
    boolean mSuccess = false;
    int k = items.size();
    int edgeIndex = k - 1;
    int targetIndex;
    TableCell item;
    if ((item = getSelectedItem()) == null)
    {
      // With no visible selection the search starts at the far end: the last cell going up, the
      // first going down.
      if (adjustScroll)
      {
        edgeIndex = 0;
        targetIndex = k - 1;
      }
      else
      {
        targetIndex = 0;
        edgeIndex = k - 1;
      }
    }
    else
    {
      // With a selection it starts at the neighbour; going down, edgeIndex stays at the last cell.
      targetIndex = items.indexOf(item);
      if (adjustScroll)
      {
        targetIndex--;
        edgeIndex = 0;
      }
      else
      {
        targetIndex++;
      }
    }
    // the cell at the edge may take the selection even when it can't be activated, while it is not fully shown
    if ((edgeIndex >= 0) && (edgeIndex < k))
    {
      TableCell edgeCell = (TableCell)items.elementAt(edgeIndex);
      CellSlot cellSlot = getCell(edgeCell.offsetX, edgeCell.offsetY);
      // The edge cell loses that exception once scrolling toward it succeeded or when it is not
      // selectable.
      if ((scrollToCell(cellSlot, adjustScroll)) || (!isSelectable(cellSlot, edgeCell.offsetX, edgeCell.offsetY))) {
        edgeIndex = -2;
      }
    }
    else
    {
      edgeIndex = -2;
    }
    Rect targetBounds = null;
    while ((targetIndex >= 0) && (targetIndex < k))
    {
      TableCell targetCell = (TableCell)items.elementAt(targetIndex);
      boolean mFlag;
      if ((!(mFlag = canActivate(targetCell.offsetX, targetCell.offsetY))) && (edgeIndex != targetIndex))
      {
        if (adjustScroll) {
          targetIndex--;
        } else {
          targetIndex++;
        }
        continue;
      }
      selectedRow = targetCell.offsetX;
      selectedIndex = targetCell.offsetY;
      selectedActive = mFlag;
      mSuccess = true;
      // A cell taller than the view is scrolled to by one line only: its top going down, its
      // bottom going up.
      if ((targetBounds = targetCell.getBounds()).size.height > getHeight())
      {
        if (adjustScroll) {
          targetBounds.origin.y += targetBounds.size.height - 1;
        }
        targetBounds.size.height = 1;
      }
      break;
    }
    // Nothing visible qualified, so findNextCell looks past the ends and selects that slot
    // directly, and the scroll target reveals at most a view height of it. Example going down: y
    // 500, height 40, view 300 give min(539, 800) = 539. With no slot left it scrolls to the top
    // or the content end, still reporting false.
    if (!mSuccess)
    {
      CellSlot nextSlot;
      if ((nextSlot = findNextCell(adjustScroll)) != null)
      {
        mSuccess = true;
        int i;
        if (adjustScroll) {
          i = Math.max(nextSlot.y, nextSlot.y + nextSlot.height - getHeight());
        } else {
          i = Math.min(nextSlot.y + nextSlot.height - 1, nextSlot.y + getHeight());
        }
        targetBounds = new Rect(0, i, getWidth(), 1);
      }
      else if (adjustScroll)
      {
        targetBounds = new Rect(0, 0, getWidth(), 1);
      }
      else
      {
        targetBounds = new Rect(0, getContentHeight(), getWidth(), 1);
      }
    }
    if (targetBounds != null) {
      scrollVisible(targetBounds);
    }
    if (mSuccess)
    {
      placeFocus();
      focusChanged = true;
      // Stored so reloadCells can repeat the same direction.
      searchBackward = adjustScroll;
      if (selectedActive)
      {
        // An activatable target is activated and reported to the delegate as clicked; otherwise
        // rowGroup is deactivated.
        getSelectedItem().activate(true);
        if (delegate != null) {
          delegate.onCellClicked(this, selectedRow, selectedIndex);
        }
      }
      else
      {
        rowGroup.deactivate(true);
      }
    }
    return mSuccess;
  }
  
  /**
   * Scans slots beyond the first (targetTop) or last visible cell, crossing section ends, for the
   * first shown and selectable one; it becomes the selection directly and its slot is returned.
   * Indexes here are slots, row + 1. With no visible cells, or on reaching a header in
   * selectionMode 1, the result is null.
   */
  private CellSlot findNextCell(boolean targetTop)
  {
    int column = -1;
    int slot = 0;
    TableCell item2 = null;
    int size;
    if ((size = items.size()) > 0)
    {
      if (targetTop) {
        item2 = (TableCell)items.elementAt(0);
      } else {
        item2 = (TableCell)items.elementAt(size - 1);
      }
    }
    if (item2 != null)
    {
      column = item2.offsetX;
      slot = item2.offsetY + 1;
      if (targetTop)
      {
        // Going up from slot 0 moves to the last slot of the previous section; going down past the
        // last slot moves to the next section's header.
        if ((--slot < 0) && 
          (--column >= 0)) {
          slot = ((Vector)columns.elementAt(column)).size() - 1;
        }
      }
      else if (++slot >= ((Vector)columns.elementAt(column)).size())
      {
        slot = 0;
        column++;
      }
    }
    while ((column >= 0) && (column < columns.size()) && (slot >= 0) && (slot < ((Vector)columns.elementAt(column)).size()) && ((slot != 0) || (selectionMode != 1)))
    {
      CellSlot entry2;
      if (((entry2 = getCell(column, slot - 1)) != null) && ((!entry2.collapsed) || (slot == 0)) && (isSelectable(entry2, column, slot - 1)))
      {
        selectedRow = column;
        selectedIndex = (slot - 1);
        selectedActive = canActivate(selectedRow, selectedIndex);
        return entry2;
      }
      if (targetTop)
      {
        if ((--slot < 0) && 
          (--column >= 0)) {
          slot = ((Vector)columns.elementAt(column)).size() - 1;
        }
      }
      else if (++slot >= ((Vector)columns.elementAt(column)).size())
      {
        slot = 0;
        column++;
      }
    }
    return null;
  }
  
  /**
   * Takes focus only when FocusManager lets this become the current screen; returns the resulting
   * focused state.
   */
  public final boolean focus()
  {
    if (FocusManager.getInstance().switchScreen(this)) {
      super.focus();
    }
    return focused;
  }
  
  public final boolean canFocus()
  {
    return true;
  }
  
  /**
   * Returns whether the view was focused, even when isInteractive keeps the focus.
   */
  public final boolean unfocus()
  {
    boolean mSuccess;
    if ((mSuccess = focused) && (isInteractive())) {
      super.unfocus();
    }
    return mSuccess;
  }
  
  /**
   * Selected visible cell, only while it is active.
   */
  public final TableCell getActiveItem()
  {
    TableCell item;
    if (((item = getSelectedItem()) != null) && (!item.active)) {
      item = null;
    }
    return item;
  }
  
  /**
   * Hides a section's rows; visible cells are rebuilt only when some height actually went away.
   */
  public final void collapseRow(int column)
  {
    if (setRowState(column, true)) {
      syncFocus();
    }
  }
  
  /**
   * When set, the next successful expandRow does a full reloadAll instead of a sync, then clears
   * it.
   */
  private boolean pendingRefresh = false;
  
  public final void expandRow(int column)
  {
    if (setRowState(column, false)) {
      if (pendingRefresh)
      {
        reloadAll();
        pendingRefresh = false;
      }
      else
      {
        syncFocus();
      }
    }
  }
  
  /**
   * Sets collapsed on every slot of section column to isExpand, true meaning collapsed, sums the
   * heights of rows that changed, and moves all later slots up by that sum when collapsing or down
   * when expanding. Content and rowGroup heights change by the same amount. Example: collapsing
   * rows of 30 and 30 moves later sections up 60. Returns false when no row height changed, even
   * if the header flag flipped.
   */
  public final boolean setRowState(int column, boolean isExpand)
  {
    boolean mSuccess = false;
    int n = columns.size();
    CellSlot cellSlot = null;
    int i = 0;
    for (int column2 = column; column2 < n; column2++)
    {
      int n2 = ((Vector)columns.elementAt(column2)).size();
      for (int row = 0; row < n2; row++)
      {
        cellSlot = (CellSlot)((Vector)columns.elementAt(column2)).elementAt(row);
        if (column2 == column)
        {
          if (cellSlot.collapsed != isExpand)
          {
            cellSlot.collapsed = isExpand;
            if (row > 0) {
              i += cellSlot.height;
            }
          }
        }
        else if (isExpand) {
          cellSlot.y -= i;
        } else {
          cellSlot.y += i;
        }
      }
    }
    if (i > 0)
    {
      Size contentSize = getContentSize();
      Size contentHeight = rowGroup.getSize();
      if (isExpand)
      {
        contentSize.height -= i;
        contentHeight.height -= i;
      }
      else
      {
        contentSize.height += i;
        contentHeight.height += i;
      }
      setViewSizeFrom(contentSize);
      rowGroup.setSize(contentHeight);
      mSuccess = true;
    }
    return mSuccess;
  }
  
  /**
   * Guards typedPrefix and lastKeyTime between key handling and the commit thread.
   */
  private Semaphore enumLock = new Semaphore("TableView.m_matchedEnumerationLock");
  /**
   * Digits typed so far for a multi-digit shortcut; null or empty when none.
   */
  private String typedPrefix = null;
  /**
   * Time of the last shortcut digit in milliseconds; 0 after a commit, which lets the commit
   * thread end.
   */
  private long lastKeyTime = 0L;
  
  /**
   * Finds the slot carrying number e in any section and builds a cell for it with createItem, even
   * off screen, without adding it to the visible list; null when no slot has e.
   */
  private TableCell findCellByEnum(int e)
  {
    TableCell cell = null;
    CellSlot slot = null;
    int columnCount = columns.size();
    for (int c = 0; c < columnCount; c++)
    {
      int rowCount = ((Vector)columns.elementAt(c)).size();
      for (int r = 0; r < rowCount; r++)
      {
        slot = (CellSlot)((Vector)columns.elementAt(c)).elementAt(r);
        if (slot.enumIndex == e) {
          return createItem(c, r - 1, slot.y, slot.height);
        }
      }
    }
    return cell;
  }
  
  /**
   * Runs selectItem on that cell; false when the number is unknown or no cell could be built.
   */
  private boolean selectByEnum(int e)
  {
    boolean selected = false;
    TableCell cell;
    if ((cell = findCellByEnum(e)) != null) {
      selected = selectItem(cell);
    }
    return selected;
  }
  
  /**
   * Static accessors below let the inner classes and the commit thread reach private state.
   */
  public static final DividerItem getFocusItem(TableView view)
  {
    return view.focusItem;
  }
  
  /**
   * Pools the cell, calling onHide if the pool took it. CellList.removeAt uses it.
   */
  public static final void addItem(TableView view, TableCell cell)
  {
    view.unregister(cell);
  }
  
  public static final Widget2 getRowGroup(TableView view)
  {
    return view.rowGroup;
  }
  
  public static final ItemPool getItemRegistry(TableView view)
  {
    return view.itemRegistry;
  }
  
  public static final long getLastKeyTime(TableView view)
  {
    return view.lastKeyTime;
  }
  
  public static final String getTypedPrefix(TableView view)
  {
    return view.typedPrefix;
  }
  
  public static final Semaphore getEnumLock(TableView view)
  {
    return view.enumLock;
  }
  
  /**
   * Entry point for the commit thread, which calls it under enumLock.
   */
  public static final boolean selectEnumIndex(TableView view, int e)
  {
    return view.selectByEnum(e);
  }
  
  public static final void setLastKeyTime(TableView view, long time)
  {
    view.lastKeyTime = time;
  }
  
  public static final void setTypedPrefix(TableView view, String s)
  {
    view.typedPrefix = s;
  }
}
