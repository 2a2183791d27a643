/*
 * A modal screen showing a one-row table whose single cell holds a text editor; confirming hands
 * the editor's text to the BuddyForm registered under this screen's viewId and then closes the
 * modal. createPanel builds the TableView with this object as both its source and its delegate.
 * onAppear reloads the table and subscribes to notification ids 9 and 11, and onDestroy empties
 * the editor and unsubscribes the same two ids, so those two methods must stay paired. Back press
 * confirms; key 3 cancels.
 */
package unnamed;

public final class FormScreen extends SubAppView implements NotificationListener, TableDelegate, ItemSource
{
    public FormScreen() {
        this.setTitle(StringResources.getString(1117));
    }
    
    public final Widget2 createPanel() {
        final TableView tableView = new TableView(this, this);
        tableView.setSelectionMode(1);
        // An empty footer widget with zero width and bottomMargin height sits after the rows,
        // adding that much space below the last one.
        final Widget2 footer = new Widget2();
        footer.setSizeXY(0, this.bottomMargin);
        tableView.footerRow = footer;
        return tableView;
    }
    
    /**
     * The superclass result is discarded: this screen reports itself cacheable in every case.
     */
    public final boolean isCacheable() {
        super.isCacheable();
        return true;
    }
    
    /**
     * Both device kinds get the same key 1 code; only the key 3 setup differs, taking a focus
     * value on touch devices and a label code otherwise.
     */
    public final void buildContent() {
        if (Config.touchDevice) {
            this.setKey1Code(1116);
            this.setKey3Focus(3);
            return;
        }
        this.setKey1Code(1116);
        this.setKey3Code(1056);
    }
    
    /**
     * The reload runs before the listeners are added, so the table is filled before notifications
     * 9 and 11 can arrive.
     */
    public final void onAppear() {
        super.onAppear();
        ((TableView)this.getRootPanel()).reloadAll();
        NotificationManager.addListener(this, 9, null);
        NotificationManager.addListener(this, 11, null);
    }
    
    /**
     * Unsubscribes with the same ids and null key used in onAppear, after emptying the editor
     * looked up by id 1.
     */
    public final void onDestroy() {
        super.onDestroy();
        ((TextFieldEditor)this.getView().findById(1)).setText("");
        NotificationManager.removeListener(this, 9, null);
        NotificationManager.removeListener(this, 11, null);
    }
    
    /**
     * Reuses the table's existing cell named "FormTextTableViewCell" when present and creates it
     * otherwise; either way the label tag 1 and the title are set again on every call, so a reused
     * cell ends up the same as a new one.
     */
    public final TableCell getCell(final TableView tableView, final int section, final int row) {
        StatusPanel cell;
        if ((cell = (StatusPanel)tableView.findItemByName("FormTextTableViewCell")) == null) {
            cell = new StatusPanel("FormTextTableViewCell", null);
        }
        ((Widget2)cell.statusLabel).tag = 1;
        cell.setTitle(StringResources.getString(1137));
        return cell;
    }
    
    public final void configureCell(final TableCell tableCell, final TableView tableView, final int section, final int row) {
    }
    
    /**
     * Layout answers for the delegate: zero cell height and row span, one column, one row in each
     * section, 58-pixel rows and no section titles.
     */
    public final int getCellHeight(final TableView tableView, final int section) {
        return 0;
    }
    
    public final int getRowSpan(final TableView tableView, final int section, final int row) {
        return 0;
    }
    
    public final int getColumns(final TableView tableView) {
        return 1;
    }
    
    public final int getRowCount(final TableView tableView, final int section) {
        return 1;
    }
    
    public final int getRowHeight(final TableView tableView, final int section, final int row) {
        return 58;
    }
    
    public final String getTitle(final TableView tableView, final int section) {
        return null;
    }
    
    /**
     * Reads the editor found by id 1 and passes its text to the BuddyForm registered under viewId
     * before dismissing. onBackPressed also lands here, so back commits the text rather than
     * discarding it.
     */
    public final void onKey1() {
        final TextFieldEditor editor = (TextFieldEditor)this.getView().findById(1);
        ((BuddyForm)ComponentRegistry.lookup(this.viewId)).onTextSet(editor.getText());
        this.dismissModal();
    }
    
    /**
     * Dismisses without passing any text on; onKey3 routes here as well.
     */
    public final void onKey2() {
        this.dismissModal();
    }
    
    public final void onBackPressed() {
        this.onKey1();
    }
    
    public final void onKey3() {
        this.onKey2();
    }
    
    /**
     * For key types 0, 1 and 4 the root panel gets the first try; if it is null or does not handle
     * the key, or the type is any other value such as 2, the superclass handles it.
     */
    public final boolean onKeyPress(final int keyCode, final int keyType) {
        Component rootPanel = null;
        boolean onKeyPress = false;
        switch (keyType) {
            case 0:
            case 1:
            case 4: {
                if ((rootPanel = this.getRootPanel()) != null) {
                    onKeyPress = rootPanel.onKeyPress(keyCode, keyType);
                    break;
                }
                break;
            }
        }
        if (!onKeyPress) {
            onKeyPress = super.onKeyPress(keyCode, keyType);
        }
        return onKeyPress;
    }
    
    /**
     * Every cell reports itself selectable, yet clicks take no action.
     */
    public final boolean isCellSelectable(final TableView tableView, final int section, final int row) {
        return true;
    }
    
    public final void onCellClicked(final TableView tableView, final int section, final int row) {
    }
}
