/*
 * Table screen listing the attendees of the controller's current chatData, with one contact cell
 * per attendee. When there is no chat or no attendees, it shows a single placeholder row with text
 * 1114. It listens for notification 17 from its BaseChatApp between onAppear and onDestroy and
 * reloads the table on each one. Tapping a widget tagged 8127644 inside a contact cell opens the
 * contact list view modally for that contact.
 */
package unnamed;

public final class BuddyListScreen extends SubAppView implements NotificationListener, TableDelegate, ItemSource {
   public final Widget2 createPanel() {
      TableView tableView = new TableView(this, this);
      tableView.setSelectionMode(1);
      Widget2 line = new Widget2();
      // The footer has zero width and bottomMargin height.
      line.setSizeXY(0, this.bottomMargin);
      tableView.footerRow = (line);
      return (tableView);
   }

   /**
    * The superclass result is ignored; this screen always reports itself cacheable.
    */
   public final boolean isCacheable() {
      super.isCacheable();
      return true;
   }

   /**
    * On touch devices key1 is disabled and key3 focus is set to 3; on other devices key1 and key3
    * get codes 2 and 1056.
    */
   public final void buildContent() {
      if(Config.touchDevice) {
         this.getKey1Button().setDisabled(true);
         this.setKey3Focus(3);
      }else
      {
         this.setKey1Code(2);
         this.setKey3Code(1056);
      }
   }

   /**
    * Listening is scoped to this screen's app. The reload makes the rows match the current
    * chatData each time the screen appears.
    */
   public final void onAppear() {
      super.onAppear();
      NotificationManager.addListener(this, 17,
                                      (BaseChatApp)this.screen);
      TableView tableview = (TableView)this.getRootPanel();
      if(tableview != null) {
         tableview.reloadAll();
      }
   }

   public final void onDestroy() {
      super.onDestroy();
      NotificationManager.removeListener(this, 17,
                                         (BaseChatApp)this.screen);
   }

   public final void configureCell(TableCell item, TableView tableView,
                               int section, int row) {
   }

   public final int getCellHeight(TableView tableView, int section) {
      return 20;
   }

   public final int getRowSpan(TableView tableView, int section, int row) {
      return 0;
   }

   public final TableCell getCell(TableView tableView, int section, int row) {
      ImChatData chatData;
        // This condition must match getRowHeight and getRowCount: attendee rows are 43 high, the
        // placeholder row is 52.
        if ( (chatData = ((ScreenBase)controller).chatData) != null && chatData.getAttendeeCount() != 0)
        {
            ContactListItem contactItem;
            // Cells are reused by name from the table, and a new one is created only on the first
            // request.
            if ((contactItem = (ContactListItem)tableView.findItemByName("BuddyViewTableViewCell")) == null)
            {
                contactItem = new ContactListItem("BuddyViewTableViewCell", this);
                contactItem.setMode(3);
            }
            Contact contact = null;
            String[] members = chatData.getAttendees();
            String username;
            // A row outside the attendee array leaves contact null, and the cell is still returned
            // with no contact set.
            if (row >= 0 && row < members.length)
            {
                username = members[row];
                contact = ((BaseChatApp)screen).getContactStore().findContact(username);
            }

            contactItem.roster = (BaseChatApp)screen;
            contactItem.statusHolder = (ScreenBase)ComponentRegistry.getController(viewId);
            contactItem.setContact(contact);
            return contactItem;
         } else
        {
            TableCell item;
            if ((item = tableView.findItemByName("TableViewCell")) == null)
            {
                item = new TableCell("TableViewCell");
                item.setMode(3);
            }
            item.setText(StringResources.getString(1114));
            item.setIcon(0);
            item.setAlpha(1);
            item.setPadding(8);
            item.setSpacing(10);
            return item;
        }
   }

   public final int getRowHeight(TableView tableView, int section, int row) {
       ImChatData chatData;
      if((chatData = ((ScreenBase)controller).chatData) != null && chatData.getAttendeeCount() != 0)
          return 43;
      return 52;
   }

   public final int getRowCount(TableView tableView, int section) {
      ImChatData chatData;
      if((chatData = ((ScreenBase)controller).chatData) != null && chatData.getAttendeeCount() != 0)
          return chatData.getAttendeeCount();
      return 1;
   }

   public final int getColumns(TableView tableView) {
      return 1;
   }

   public final boolean isCellSelectable(TableView tableView, int section,
    int row)
   {
    return true;
   }

   public final String getTitle(TableView tableview, int sectionIndex) {
      return StringResources.getString(1113);
   }

   public final void onKey2() {
      this.dismissModal();
   }

   public final void onScreenReady(Widget2 item) {
      super.onScreenReady(item);
      // Only acts when the tapped widget's grandparent is a ContactListItem, whose contact and the
      // app's status formatter fill the modal view.
      if(item.tag == 8127644) {
         ContactListViewController screen;
         screen = (ContactListViewController)ComponentRegistry.getContactListView(this.viewId);
         Widget2 parent;
         if((parent = item.parent.parent) != null && parent instanceof ContactListItem) {
            ContactListItem contactItem = (ContactListItem)parent;
            screen.setData(contactItem.contact, ((BaseChatApp)this.screen).statusFormatter);
            this.presentModal((ViewController)screen);
         }
      }
   }

   public final void onNotification(RequestContext contextObject) {
      super.onNotification(contextObject);
      if(contextObject != null) {
         switch(contextObject.id) {
         case 17:
            TableView tableview = (TableView)this.getRootPanel();
            if(tableview != null) {
               tableview.reloadAll();
            }

            return;
         default:
            return;
         }
      }
   }

   /**
    * Keys 0, 1 and 4 go to the root panel first and fall through to default, so super sees them
    * only when the panel did not handle them. Every other key goes to super and returns false.
    */
   public final boolean onKeyPress(int type, int keyCode) {
      boolean handled = false;
      switch(keyCode) {
         case 0:
         case 1:
         case 4:
             Widget2 root;
             if((root = this.getRootPanel()) != null) {
                 handled = root.onKeyPress(type, keyCode);
             }
      default:
         if(!handled) {
            super.onKeyPress(type, keyCode);
         }

         return handled;
      }
   }

   public final void onCellClicked(TableView tableview, int sectionIndex, int rowIndex)
   {
   }
}
