package unnamed;

/**
 * Conversation list screen. It shows one table cell per conversation in the app's conversation
 * store and chooses options menus from the current selection and the component id.
 */
public class ConversationListViewController extends ContentForm implements TableDelegate, ItemSource,
        NotificationListener {

    /** Options menu shown when the selected conversation has a single unsaved attendee. */
    private EnumSource primaryCmds = null;

    /** Options menu shown for other selections. */
    private EnumSource secondaryCmds = null;

    /** Username of the selected conversation's single attendee when it is not a saved contact. */
    private String selectedAdHoc = null;

    /**
     * Set by onScreenReady() and updateSelection(); null when no conversation is selected.
     */
    public ImChatData selectedItem = null;

    /**
     * MENU_WITH_SEND is this list without 1104; it is used for component 10005.
     */
    private static final int[] MENU_FULL = { 1056, 1030, 1105, 1104 };

    private static final int[] MENU_WITH_SEND = { 1056, 1030, 1105 };

    private static final int[] MENU_BASIC = { 1056, 1030 };

    private static final int[] MENU_RESTRICTED = { 1026, 1016, 1008 };

    private static final int[] MENU_WITH_SELECTION = { 1037, 1173, 1026, 1013, 1016, 1008 };

    private static final int[] MENU_FULL_SELECTION = { 1037, 1105, 1104, 1173, 1026, 1013, 1016,
            1008 };

    private static final int[] MENU_SELECTION_NO_SEND = { 1037, 1105, 1173, 1026, 1013, 1016, 1008 };

    private static final int[] MENU_DEFAULT = { 1037, 1026, 1013, 1016, 1008 };

    /**
     * Chosen in onBackPressed() from the selection state. It is ignored in touch mode, where
     * MENU_RESTRICTED is always returned.
     */
    private int[] activeMenuIds = MENU_DEFAULT;

    public int[] getLayoutIds() {
        if (Config.touchDevice) {
            return ConversationListViewController.MENU_RESTRICTED;
        } else {
            return activeMenuIds;
        }
    }

    public ConversationListViewController() {
        super();

        this.primaryCmds = new EnumSource(null, this, MENU_FULL, null, 1);
        this.secondaryCmds = new EnumSource(null, this, MENU_BASIC, null, 1);
    }

    /*
     * Looks up the app for this component and rebuilds the primary options menu, which omits
     * option 1104 for component 10005.
     */
    public final void onScreenChanged(int newScreenSize) {
        this.screen = BaseApp.findById(this.viewId);

        if (this.viewId == 10005) {
            this.primaryCmds = new EnumSource(null, this, ConversationListViewController.MENU_WITH_SEND,
                    null, 1);
        } else {
            this.primaryCmds = new EnumSource(null, this, ConversationListViewController.MENU_FULL,
                    null, 1);
        }
    }

    public final boolean isCacheable() {
        super.isCacheable();
        if (this.viewId == 10005) {
            this.primaryCmds = new EnumSource(null, this, ConversationListViewController.MENU_WITH_SEND,
                    null, 1);
        } else {
            this.primaryCmds = new EnumSource(null, this, ConversationListViewController.MENU_FULL,
                    null, 1);
        }
        // Every findById(1) lookup in this class expects this table, so this has to run before
        // those lookups.
        Widget2 root = this.getRootPanel();
        final TableView table = new TableView(this, this);
        table.tag = 1;
        table.setBackgroundRgb(0xFFFFFF);
        // -1 starts the table with no row selected.
        table.selectedIndex = -1;
        table.useAltColors = true;
        table.backgroundColor2 = 0xAAAAAA;
        table.setBorder(0xFFFFFF, (byte) -1);
        root.addChild(table);
        /* Add empty footer row */

        Widget2 footerRow = new Widget2();
        footerRow.setBackground(0xFFFFFF, (byte) -1);
        // The footer's size is set later in onPanelAttached(), once the screen bounds are known.
        table.footerRow = footerRow;
        return true;
    }

    public final void buildContent() {
        if (Config.touchDevice) {
            if (this.visible) {
                this.setKey1Focus(6);
                this.setKey3Code(1012);
            } else {
                this.setKey1Focus(4);
                this.setKey3Focus(5);
            }
        } else {
            if (this.visible) {
                this.setKey1Code(1120);
                this.setKey3Code(1012);
            } else {
                this.setKey1Code(1118);
                // The right key is 2 while the list is empty and becomes 1120 once there is at
                // least one conversation.
                int rightSoftKeyId = 2;
                final TableView table = (TableView) this.getRootPanel().findById(1);
                int itemCount = this.getRowCount(table, 0);
                if (itemCount > 0) {
                    rightSoftKeyId = 1120;
                }
                this.setKey3Code(rightSoftKeyId);
            }
        }
    }

    public final void onPanelAttached(Widget2 widget) {
        super.onPanelAttached(widget);
        Rect screenRect = this.getRootPanel().getBounds();
        int top = this.getHeaderHeight();
        TableView table = (TableView) this.getView().findById(1);

        if (table != null) {
            Rect tblRect = table.getBounds();
            // The table fills the full screen width and all the height below the header.
            tblRect.origin.x = 0;
            tblRect.origin.y = top;
            tblRect.size.width = screenRect.size.width;
            tblRect.size.height = screenRect.size.height - top;
            table.setBounds(tblRect);
            // Update footer row.
            Widget2 footerRow = table.footerRow;
            if (footerRow != null) {
                footerRow.setSizeXY(screenRect.size.width, bottomMargin);
            }
        }
        this.onScreenReady(table);
    }

    private void onScreenReady(TableView table) {
        table.reloadAll();
        int itemCount = this.getRowCount(table, 0);
        // With no conversations the header height is kept in pushOffset and message 1131 is shown;
        // otherwise any earlier message is cleared.
        if (itemCount == 0) {
            int top = this.getHeaderHeight();
            this.pushOffset = top;
            this.showMessage(StringResources.getString(1131), 81);
        } else {
            this.clearMessage();
        }
        // Soft keys depend on the item count, so they are rebuilt after every reload.
        this.buildContent();
    }

    public final boolean hasMenu() {
        final int unreadCount = ((BaseChatApp) this.screen).getFilterMode();
        if (unreadCount > 0) {
            return true;
        } else {
            return false;
        }
    }

    public final void onAppear() {
        super.onAppear();
        this.leftButton.setSlot(42, 0);
        this.rightButton.setSlot(48, 0);
        // These three registrations must match the removals in onDestroy().
        NotificationManager.addListener(this, 16, this.screen);
        NotificationManager.addListener(this, 17, this.screen);
        NotificationManager.addListener(this, 23, this.screen);
        // Add the connection listener.
        AlertViewManager connection = ComponentRegistry
                .getGsComponent(this.viewId);
        connection.attach(this);
    }

    public final void onDisappear() {
        this.relayout();
    }

    /**
     * Provides a reference to the main content panel for the form.
     * 
     * @return the main panel, or null in touch mode
     */
    public final Widget2 getContentPanel() {
        // The panel is null in touch mode, so callers must handle null.
        return Config.touchDevice == false ? this.getView().findById(1)
                : null;
    }

    public final void onDestroy() {
        super.onDestroy();
        this.setVisible(false);
        NotificationManager.removeListener(this, 16, this.screen);
        NotificationManager.removeListener(this, 17, this.screen);
        NotificationManager.removeListener(this, 23, this.screen);
        // Remove the connection listener.
        AlertViewManager connection = ComponentRegistry
                .getGsComponent(this.viewId);
        connection.detach(this);
        this.releaseResources();
    }

    public final TableCell getCell(final TableView table, int rowIndex, int colIndex) {
        // An existing item named "convCell" is reused before a new one is created.
        MessageListItem item = (MessageListItem) table.findItemByName("convCell");
        if (item == null) {
            item = new MessageListItem("convCell", this);
        }
        // Attach the app and the conversation to the item.
        if ((BaseChatApp) this.screen != null) {
            item.contact = (BaseChatApp) this.screen;
            ImChatData thread = null;
            ChatDatabase store = ((BaseChatApp) this.screen).getConversations();
            if (store != null) {
                // The conversation is looked up by column index; the row index is not used.
                thread = store.getAt(colIndex);
            }
            item.setThread(thread);
        }
        item.setMode(3);
        return item;
    }

    public final int getRowHeight(final TableView table, int rowIndex, int colIndex) {
        return Math.max(43, 42);
    }

    /**
     * Returns the number of conversations in the store.
     */
    public final int getRowCount(final TableView table, int rowIndex) {
        // A disabled table reports no items.
        if (table.disabled) {
            return 0;
        }
        int result = 0;
        ChatDatabase store = null;
        if ((BaseChatApp) this.screen != null
                && (store = ((BaseChatApp) this.screen).getConversations()) != null) {
            result = store.size();
        }
        return result;
    }

    /**
     * Returns the span for the cell.
     * 
     * @param table is the parent table.
     * @returns the span for the cell.
     */
    public final int getColumns(final TableView table) {
        return 1;
    }

    public final String getTitle(final TableView table, int rowIndex) {
        return null;
    }

    public final int getRowSpan(final TableView table, int rowIndex, int colIndex) {
        return -1;
    }

    public final void setVisible(boolean visible) {
        super.setVisible(visible);
        this.buildContent();
        final TableView table = (TableView) this.getRootPanel().findById(1);
        table.setDimmed(visible);
    }

    public final void configureCell(final TableCell item, final TableView view, int rowIndex,
            int colIndex) {
        // In selection mode, pressing a cell only toggles its check, so no conversation opens.
        if (this.visible) {
            // No press event in selection mode.
            return;
        }
        if ((BaseChatApp) this.screen == null) {
            // Not ready yet.
            return;
        }
        final ViewController screen = ComponentRegistry.getCuComponent(this.viewId);
        if (screen == null) {
            // Not ready yet.
            return;
        }

        ChatDatabase store = ((BaseChatApp) this.screen).getConversations();
        if (store != null) {
            final ImChatData thread = store.getAt(colIndex);
            if (thread == null) {
                return;
            }
            final String[] members = thread.getAttendees();
            Contact contact = null;
            // Get the contact of a single attendee, creating it if unknown.
            if (members.length == 1) {
                contact = ((BaseChatApp) this.screen).createContactStore().getDisplayName(members[0]);
                if (contact == null) {
                    contact = ((BaseChatApp) this.screen).createContactStore().newRecord();
                    contact.setUsername(members[0]);
                    contact.setDirty(false);
                    ((BaseChatApp) this.screen).createContactStore().addAttendee(contact);
                }
            }

            // Input is kept only when the chat screen already shows the same thread id; in all
            // other cases it is cleared.
            ImChatData oldThread = ((ScreenBase) this.controller).chatData;
            if (oldThread != null && thread != null) {
                if (oldThread != null && thread != null && oldThread.threadId != thread.threadId) {
                    ((ConversationViewController) screen).clearInput();
                }
            } else {
                ((ConversationViewController) screen).clearInput();
            }
            ((ScreenBase) ComponentRegistry.getCvFromRegistry(this.viewId)).setSelectedKey(contact);
            ((ScreenBase) ComponentRegistry.getCvFromRegistry(this.viewId)).chatData = thread;
            // The chat screen gets its contact and thread before it is presented.
            this.presentModal(screen);

        }

    }

    public final int getCellHeight(final TableView table, int rowIndex) {
        return 0;
    }

    public final void onScreenReady(Widget2 widget) {
        super.onScreenReady(widget);
        if (widget == this.getRootPanel().findById(211)) {
            ContactForm contactForm = new ContactForm();
            contactForm.setScreen(this.viewId);
            this.presentModal(contactForm);
            return;
        }
        // The pressed widget's grandparent is taken as the conversation cell.
        if (widget.tag == 8127645) {
            this.selectedAdHoc = null;
            this.selectedItem = null;
            Widget2 cell = widget.parent.parent;
            if (cell != null && cell instanceof MessageListItem) {
                this.selectedItem = ((MessageListItem) cell).thread;
                if (this.selectedItem != null) {
                    String[] members = this.selectedItem.getAttendees();
                    Contact contact;
                    if (members.length == 1
                            && ((contact = ((BaseChatApp) this.screen).createContactStore()
                                    .getDisplayName(members[0])) == null || !contact.authorized)) {
                        // The ad hoc name is set only for a single attendee who has no contact or
                        // an unsaved one.
                        this.selectedAdHoc = members[0];
                    }
                }
            }
            System.out.println(new StringBuffer("Tester ConversationsViewController m_selectedAdHoc ")
                    .append(this.selectedAdHoc).toString());
            this.getView().findById(1);
            // The secondary menu is shown unless there is an ad hoc attendee; component 10007
            // always gets it.
            if (this.selectedAdHoc == null || this.viewId == 10007) {
                this.secondaryCmds.onAttach(this.getRootPanel(), this.getRootPanel().getHeight() / 4);
                return;
            }
            this.primaryCmds.onAttach(this.getRootPanel(), this.getRootPanel().getHeight() / 4);
        }
    }

    public final void onFire() {
        this.submitMessage();
    }

    /**
     * Left key: leaves the conversation list for the buddy list it was presented from, the
     * reverse of the buddy list's right key.
     */
    public final void submitMessage() {
        this.dismissModal();
    }

    /**
     * Unbinds every shown conversation cell, which also drops the listeners each cell keeps for
     * its thread and contact, and forgets the selection.
     */
    public final void releaseResources() {
        final Widget2 content = this.getView().findById(1);
        if (content instanceof TableView) {
            final TableCell[] cells = ((TableView) content).getItems();
            for (int i = 0; cells != null && i < cells.length; i++) {
                if (cells[i] instanceof MessageListItem) {
                    ((MessageListItem) cells[i]).setThread(null);
                }
            }
        }
        this.selectedItem = null;
        this.selectedAdHoc = null;
    }

    public final void onRightSoftKey() {
        if (this.visible) {
            this.applySelection();
            return;
        }
        this.setVisible(true);
    }

    /** Removes every checked conversation and leaves selection mode. */
    public final void applySelection() {
        final TableView table = (TableView) this.getRootPanel().findById(1);
        boolean[] checked = table.getSelectionStates(0);
        int count = 0;
        // The array is sized for every row, but only the first count entries are filled.
        long[] threadIds = new long[checked.length];
        for (int i = 0; i < checked.length; i++) {
            if (checked[i]) {
                ChatDatabase store;
                ImChatData thread;
                // Thread ids are gathered before any removal, so getAt(i) reads every checked
                // index before a thread is removed.
                if ((store = ((BaseChatApp) this.screen).getConversations()) != null
                        && (thread = store.getAt(i)) != null) {
                    threadIds[count] = thread.threadId;
                    count++;
                }
            }
        }
        for (int i = 0; i < count; i++) {
            ((BaseChatApp) this.screen).getConversations().removeById(threadIds[i]);
        }
        this.setVisible(false);
    }

    public final void onLeftSoftKey() {
        if (this.visible) {
            this.setVisible(false);
            return;
        }
        this.presentModal(ComponentRegistry.getGpComponent(this.viewId));
    }

    /** Reads the selected conversation and its single unsaved attendee, if any, from the table. */
    public final void updateSelection() {
        final TableView table = (TableView) this.getRootPanel().findById(1);
        this.selectedItem = null;
        this.selectedAdHoc = null;
        TableCell selected;
        if (table.isAnchored() && (selected = table.getSelectedItem()) != null) {
            this.selectedItem = ((MessageListItem) selected).thread;
            if (this.selectedItem != null) {
                String[] members = this.selectedItem.getAttendees();
                Contact contact;
                if (members.length == 1
                        && ((contact = ((BaseChatApp) this.screen).createContactStore()
                                .getDisplayName(members[0])) == null || !contact.authorized)) {
                    this.selectedAdHoc = members[0];
                }
            }
        }
    }

    public void onBackPressed() {
        if (this.visible) {
            this.applySelection();
            return;
        }
        this.updateSelection();
        // No selection gives the default menu, a saved contact gives the selection menu, and an ad
        // hoc attendee gives the full menu, without 1104 for component 10005.
        if (this.selectedItem == null) {
            this.activeMenuIds = MENU_DEFAULT;
        } else if (this.selectedAdHoc == null) {
            this.activeMenuIds = MENU_WITH_SELECTION;
        } else if (this.viewId == 10005) {
            this.activeMenuIds = MENU_SELECTION_NO_SEND;
        } else {
            this.activeMenuIds = MENU_FULL_SELECTION;
        }
        super.onBackPressed();
    }

    public final void onDeletePressed() {
        if (this.visible) {
            this.setVisible(false);
            return;
        }
        this.updateSelection();
        if (this.selectedItem != null) {
            this.showDeleteConfirm();
        }
    }

    private void showDeleteConfirm() {
        DialogScreen dialog = new DialogScreen(null, StringResources.getString(1168), this, DialogScreen.buttonKeys);
        // Tag 4 is matched in onItemAdded() to delete selectedItem once the user confirms.
        dialog.tag = 4;
        dialog.activateScreen();
    }

    private void reloadContent() {
        Widget2 content = this.getView().findById(1);
        if (content != null && content instanceof TableView) {
            this.onScreenReady((TableView) content);
        }
        this.getView().refresh();
    }

    public void onNotification(RequestContext pde) {
        if (pde != null) {
            // Notifications 16 and 17 reload the list, and 23 releases resources. These three
            // return without passing to super; 24 repaints and then falls through to super.
            switch (pde.id) {
                case 16:
                    this.reloadContent();
                    return;
                case 17:
                    this.reloadContent();
                    return;
                case 23:
                    this.releaseResources();
                    return;
                case 24: {
                    Widget2 content = this.getView().findById(1);
                    if (content != null) {
                        content.requestRepaint();
                    }
                    break;
                }
                default:
                    break;
            }
            super.onNotification(pde);
        }
    }

    public final void onItemAdded(final DialogScreen dlg, int itemId) {
        super.onItemAdded(dlg, itemId);
        // Tag 2 with item 1074 removes all threads; tag 4 with 1074 removes only the selected one.
        if (dlg.tag == 2) {
            if (itemId == 1074) {
                ((BaseChatApp) this.screen).getConversations().clearAll();
                return;
            }
        } else if (dlg.tag == 4 && itemId == 1074 && this.selectedItem != null) {
            ((BaseChatApp) this.screen).getConversations().removeById(this.selectedItem.threadId);
        }

    }

    /**
     * Handles the selection of an options menu item.
     * 
     * @param menuId the option menu selected.
     * @param value the id of the selected item.
     */
    public final void onResult(final EnumSource menuId, int value) {
        super.onResult(menuId, value);
        // Menus tagged 112 are handled as well as the two menus owned by this screen.
        if (menuId.tag == 112 || menuId == this.primaryCmds || menuId == this.secondaryCmds) {
            /* Activate the appropriate screen */
            switch (value) {
                case 1008:
                    this.showExitDialog(this);
                    break;
                case 1013:
                    this.presentModal(ComponentRegistry.getGpComponent(this.viewId));
                    return;
                case 1016:
                    this.signOut();
                    return;
                case 1026:
                    // Option 1026 opens the account screen only for components 10001 and 10005;
                    // for others it does nothing.
                    if (this.viewId != 10001 && this.viewId != 10005) {
                        break;
                    }
                    this.presentModal(ComponentRegistry.getAgComponent(this.viewId));
                    return;
                case 1030:
                    this.showDeleteConfirm();
                    return;
                case 1037:
                    this.presentModal((ContactForm) ComponentRegistry.getKjComponent(this.viewId));
                    return;
                case 1104:
                    ((ScreenBase) this.controller).getTypedModel().addContact(null, this.selectedAdHoc, null, null);
                    return;
                case 1105: {
                    BuddyForm bq = (BuddyForm) ComponentRegistry.getBqComponent(this.viewId);
                    bq.setNames(this.selectedAdHoc, null);
                    this.presentModal(bq);
                    return;
                }
                case 1173:
                    this.setVisible(true);
                    return;
                default:
                    break;
            }
        }

    }

    public final boolean onKeyPress(int keyCode, int eventType) {
        boolean consumed = false;

        // Handle the keys
        switch (eventType) {
            // Event types 0, 1 and 4 go to the list; type 2 submits and is always consumed.
            case 0:
            case 1:
            case 4: {
                Component list = this.getRootPanel().findById(1);
                // Pass key notification to the list control.
                if (list != null) {
                    consumed = list.onKeyPress(keyCode, eventType);
                }
                break;
            }

            case 2:
                this.submitMessage();
                consumed = true;
                break;
            default:
                break;
        }

        // Let the other keys pass through.
        if (consumed == false) {
            // The superclass sees the key only if nothing here consumed it.
            super.onKeyPress(keyCode, eventType);
        }

        return consumed;
    }

    public final boolean isCellSelectable(TableView table, int rowIndex, int colIndex) {
        return true;
    }

    public final void onCellClicked(TableView table, int rowIndex, int colIndex) {

    }

}
