/*
 * Shows a two-section table. Section 0 lists the names in items, or one placeholder row when there
 * are none, and section 1 holds a text-entry cell for adding a name. items is cleared in onAppear
 * and refilled from the controller's children when notification 25 arrives. Adding a name in
 * onKey1, or unblocking a listed name from the selector menu, sets the controller's dirty2 flag
 * and a push icon.
 */
package unnamed;

import java.util.Vector;

/*
 * Screen that lists the participants and holds a text cell for adding a new one.
 */
public class TableViewScreen extends SubAppView implements NotificationListener, TableDelegate, ItemSource {
    public Vector items;                    // Array which holds strings of users in the group
    public StatusPanel textCell;            // Edit panel for entering a participant
    /**
     * Written by configureCell when a listed row is activated and read by onResult, so the menu
     * action applies to that row's name.
     */
    private String selectedItem;            // Stores the username of the selected user on wanting to remove
    public EnumSource selector;
    /**
     * Action ids offered by the selector menu that opens on a listed row.
     */
    private static final int[] actionIds = {
        1056, 1062
    };
    /**
     * Kept so that notification 47 can dismiss the dialog; only some error paths in onKey1 store
     * their dialog here.
     */
    public DialogScreen dialog2;

    // Constructor
    public TableViewScreen() {
        items = null;
        textCell = null;
        selectedItem = null;
        selector = null;
        dialog2 = null;
        this.setTitle(StringResources.getString(1061));
        this.selector = new EnumSource(null, this, actionIds, null, 1);
    }

    public final Widget2 createPanel() {
        TableView table = new TableView(this, this);
        table.setSelectionMode(1);

        Widget2 rowFooter;
        rowFooter = new Widget2();
        // The empty footer row is given height bottomMargin, leaving that much blank space below
        // the last section.
        rowFooter.setSizeXY(0, bottomMargin);
        table.footerRow = rowFooter;

        return table;
    }

    public final boolean isCacheable() {
        // The result of super is ignored; this screen always reports itself cacheable.
        super.isCacheable();
        return true;
    }

    // Method to set the bottom text with values according to the focus
    public final void buildContent() {
        // On touch devices only the key focus is set, and the table is never read.
        if (Config.touchDevice) {
            setKey1Focus(1);
            setKey3Focus(3);
            return;
        }

        TableView table = (TableView) getRootPanel();
        TableCell item = table.getActiveItem();
        // offsetX is the cell's section and offsetY its row, as onKey1 passes them. So no
        // selection or a non-zero offsetX (the entry cell) gives key 1 label 1077, the same string
        // as section 1's title.
        if (item == null || item.offsetX != 0) {
            this.setKey1Code(1077);
        } else {
            // In section 0, label 2 shows when only the placeholder row exists, and 1062 when a
            // real name is focused.
            if (this.items == null || this.items.size() <= 0) {
                this.setKey1Code(2);
            } else {
                this.setKey1Code(1062);
            }
        }

        this.setKey3Code(1056);
    }

    public final void onAppear() {
        // Runs only when no change is pending; with dirty2 set, the push notice from onKey1 or
        // onResult stays up.
        if (!((ScreenBase) controller).dirty2) {
            reloadState();
        }

        super.onAppear();

        // items is cleared before listening, so the table shows the placeholder row until
        // notification 25 supplies the list.
        this.items = null;
        NotificationManager.addListener(this, 25, null);
        NotificationManager.addListener(this, 9, null);
        NotificationManager.addListener(this, 11, null);
    }

    /**
     * Closes the pending-change notice (key 1107) and clears its dirty2 flag; runs when the list
     * arrives (notification 25) and on appearing with no change pending.
     */
    public final void reloadState() {
        this.resetPushState();
    }

    public final void onDisappear() {
        buildContent();
    }

    public final void onDestroy() {
        super.onDestroy();

        if (this.textCell != null) {
            this.textCell.statusLabel.setText("");
        }

        // Removes the same three listeners that onAppear registered.
        NotificationManager.removeListener(this, 25, null);
        NotificationManager.removeListener(this, 9, null);
        NotificationManager.removeListener(this, 11, null);
    }

    public final boolean onKeyPress(int keyCode, int type) {
        boolean result = false;
        // Key types 0, 1 and 4 go to the table first, and the soft-key labels are rebuilt after,
        // since focus may have moved. Anything the table does not consume falls through to the
        // superclass.
        if (type == 1 || type == 0 || type == 4) {
            result = getRootPanel().onKeyPress(keyCode, type);
            buildContent();
        }

        if (result) {
            return result;
        } else {
            return super.onKeyPress(keyCode, type);
        }
    }

    /*
     * Creates the cell for the given section and row of the table.
     */
    public final TableCell getCell(TableView sender, int i, int j) {
        TableCell cell = null;
        // Section 0 cells are reused by name from the table or created once; row j shows
        // items.elementAt(j).
        if (i == 0) {
            // Check if the list contains any users
            if (this.items != null && this.items.size() > 0) {
                int size = this.items.size();
                for (int k = 0; k < size; k++) {
                    cell = sender.findItemByName("TableViewCell");
                    if (cell == null) {
                        cell = new TableCell("TableViewCell");
                    }

                    cell.setText((String) this.items.elementAt(j));
                    cell.setAlpha(1);
                    cell.setLines(8);
                    cell.setSpacing(10);
                    cell.setMode(3);
                }
            } else {
                // With no names, section 0's single row shows a message chosen by viewId: 1092 for
                // views 10001 and 10005, 1204 otherwise.
                cell = sender.findItemByName("TableViewCellEmpty");
                if (cell == null) {
                    cell = new TableCell("TableViewCellEmpty");
                }

                if (viewId == 10001 || viewId == 10005) {
                    cell.setText(StringResources.getString(1092));
                } else {
                    cell.setText(StringResources.getString(1204));
                }

                cell.setIcon(0);
                cell.setAlpha(1);
                cell.setLines(8);
                cell.setSpacing(10);
                cell.setMode(0);
            }
        } else {
            // Section 1's editor cell is reused by name and kept in textCell so that onKey1 and
            // onDestroy can clear its text.
            this.textCell = (StatusPanel) sender.findItemByName("FormTextTableViewCell");
            if (this.textCell == null) {
                this.textCell = new StatusPanel("FormTextTableViewCell", null);
            }

            ((Widget2) this.textCell.statusLabel).tag = 1;
            // The tag set just above is 1, the id onKey1 passes to findById when reading the typed
            // name.
            this.textCell.statusLabel.constraints = 1;

            if (viewId == 10001 || viewId == 10005) {
                this.textCell.setTitle(StringResources.getString(1122));
            } else {
                this.textCell.setTitle(StringResources.getString(1205));
            }

            cell = this.textCell;
        }
        return cell;
    }

    // Configures the actions on any click on the list items
    public final void configureCell(TableCell cell, TableView sender, int i, int j) {
        // Acts only on real name rows; the placeholder row and section 1 do nothing here. The menu
        // opens with a quarter of the root panel's height as its argument.
        if (i == 0 && this.items != null && this.items.size() > 0) {
            // Store the username of the clicked item
            this.selectedItem = (String) this.items.elementAt(j);
            this.selector.onAttach(this.getView(), this.getRootPanel().getHeight() / 4);
        }
    }

    public final int getCellHeight(TableView sender, int i) {
        return 20;
    }

    public final int getRowSpan(TableView sender, int i, int j) {
        return 0;
    }

    public final int getColumns(TableView sender) {
        int k = 2;
        return k;
    }

    /**
     * Section 0 always has at least one row. Example: 3 names give 3 rows, while a null or empty
     * items gives the 1 placeholder row.
     */
    public final int getRowCount(TableView sender, int i) {
        if (i == 0) {
            if (this.items != null && this.items.size() > 0) {
                return this.items.size();
            } else {
                return 1;
            }
        } else {
            return 1;
        }
    }

    public final int getRowHeight(TableView sender, int i, int j) {
        if (i == 0) {
            return 52;
        } else {
            return 58;
        }
    }

    public final String getTitle(TableView sender, int i) {
        if (i == 0) {
            if (viewId == 10001 || viewId == 10005) {
                return StringResources.getString(1061);
            } else {
                return StringResources.getString(1203);
            }
        } else if (i == 1) {
            return StringResources.getString(1077);
        } else {
            return null;
        }
    }

    public final void onNotification(RequestContext cmd) {
        if (cmd != null) {
            switch(cmd.id) {
                case 47:
                    if (this.dialog2 != null) {
                        this.dialog2.dismiss();
                    }
                    super.onNotification(cmd);
                    return;
                case 25:
                    // On 25 the push state is reset first. Then items points at the controller's
                    // children vector itself, and the table and key labels are refreshed.
                    this.reloadState();

                    // Fill the items array from the list
                    this.items = ((ScreenBase) this.controller).children;

                    // Update the screen with latest information
                    ((TableView) this.getRootPanel()).reloadAll();
                    buildContent();
                    return;
                default:
                    break;
            }
            super.onNotification(cmd);
        }
    }

    public void onKey1() {
        TableView table = (TableView) getRootPanel();
        TableCell cell = table.getActiveItem();
        // When a section 0 row is active, key 1 opens the action menu for it instead of adding a
        // name.
        if (cell != null && cell.offsetX == 0) {
            configureCell(cell, table, cell.offsetX, cell.offsetY);
            return;
        }

        // Get the edit panel
        TextFieldEditor editor = (TextFieldEditor) getView().findById(1);
        if (editor == null) {
            DialogScreen dialog = new DialogScreen(null, StringResources.getString(1134), this, 1010);
            dialog.activateScreen();
            return;
        }

        String userInput = editor.getText();
        if (!StringUtil.isEmpty(userInput)) {
            // The typed name goes through checkTrimDomain and is compared, ignoring case, with the
            // current user's id. Entering one's own id shows dialog 1081 and changes nothing.
            String chatId = this.screen.checkTrimDomain(userInput);
            if (chatId.equalsIgnoreCase(this.screen.getUserId())) {
                if (viewId == 10007)  {
                    this.dialog2 = new DialogScreen(null, StringResources.getString(1081), this, 1010);
                    this.dialog2.activateScreen();
                } else {
                    DialogScreen dialog = new DialogScreen(null, StringResources.getString(1081), this, 1010);
                    dialog.activateScreen();
                }
            } else {
                ((ScreenBase) this.controller).getTypedModel().subscribeTo(chatId);
                ((ScreenBase) this.controller).dirty2 = true;
                // After subscribing, dirty2 marks a pending change so that onAppear keeps the push
                // notice. Views 10001 and 10005 show icon 1107 and the others 1106, then the entry
                // field is emptied.
                if (viewId == 10001 || viewId == 10005) {
                    this.setPushIconFirst(1107);
                } else {
                    this.setPushIconFirst(1106);
                }
                this.textCell.statusLabel.setText("");
            }
        } else {
            // Tried saving empty user name
            if (viewId == 10007 || viewId == 10001) {
                this.dialog2 = new DialogScreen(null, StringResources.getString(1134), this, 1010);
                this.dialog2.activateScreen();
            } else {
                DialogScreen dialog = new DialogScreen(null, StringResources.getString(1134), this, 1010);
                dialog.activateScreen();
            }
        }
    }

    public final void onKey2() {
        this.dismissModal();
    }

    public final void onResult(EnumSource menu, int result) {
        // Only results from this screen's selector are handled. Both 1062 and 1202 unblock the
        // name stored by configureCell and mark the same pending change as onKey1.
        if (menu == this.selector) {
            switch(result) {
                case 1062:
                case 1202:
                    ((ScreenBase) this.controller).getTypedModel().unblockContact(this.selectedItem);
                    ((ScreenBase) this.controller).dirty2 = true;
                    if (viewId == 10001 || viewId == 10005) {
                        this.setPushIconFirst(1107);
                    } else {
                        this.setPushIconFirst(1106);
                    }
                    break;
                default:
                    break;
            }
        }
    }

    public final boolean isCellSelectable(TableView tableview, int i, int j) {
        return true;
    }

    public final void onCellClicked(TableView tableview, int i, int j) {
        // Key labels follow the clicked row, except on touch devices, where buildContent would only
        // reset focus.
        if (!Config.touchDevice) {
            buildContent();
        }
    }

}
