/*
 * Drives a two-section table screen where the user edits their own presence. Section 0 holds a
 * header row (avatar, user id, status) plus display-name and custom-status rows. Section 1 holds
 * one toggle cell per presence option, and createPanel picks the option set from viewId. onAppear
 * takes a working copy of the status, reloads the table and registers listeners. deliver rewrites
 * that copy as options are toggled. saveStatus folds in the text fields, compares the copy with a
 * fresh one and sends it only if it differs. getCell builds cells lazily and caches them in
 * fields; onDestroy drops them and removes the listeners.
 */
package unnamed;

/**
 * Status (favorite or recent) or Status Chooser (buddy) screen
 */
public final class ContactForm extends SubAppView
   implements
      NotificationListener,
      TableDelegate,
      ItemSource,
      MessageSink,
      EventHandler
{
   //---------------------------------------------------------------------------
   private StatusPanel displayNameCell = null;
   /**
    * Cached the same way as displayNameCell, by createCustomStatusCell; saveStatus reads its text
    * only if the cell was ever built.
    */
   private StatusPanel customStatusCell = null;
   /**
    * Parallel to cellIds and cellTypes: index i is row i of section 1, built on first use by
    * getCell. The three arrays must stay the same length, because getRowCount uses
    * cells.length.
    */
   private LabeledTextField [] cells = null;
   /**
    * Option ids: each is both the string resource for the cell label and the key that getCell,
    * deliver and onSelect switch on.
    */
   private int [] cellIds = null;
   /**
    * Cell type per row, looked up from resources by a type key and viewId and passed to the
    * LabeledTextField constructor.
    */
   private int [] cellTypes = null;
   /**
    * Working copy of the presence, null until onAppear. getCell, createCustomStatusCell, deliver
    * and saveStatus all dereference it, so the table must not load before onAppear.
    */
   private PresenceStatus status = null;
   /**
    * Max length applied to the custom status text on every createCustomStatusCell call: 250 by
    * default, 128 in view 10005.
    */
   private int cellWidth = 250;
   //---------------------------------------------------------------------------
   public ContactForm()
   {
      setTitle(StringResources.getString(1037));
   }

   //---------------------------------------------------------------------------
   public Widget2 createPanel()
   {
      Resources resources = Resources.getInstance();
      TableView tv = null;
      // Each case sizes the three parallel arrays together and fills them row by row. Views 10001,
      // 10007 and 10009 get the same three options (1034, 1036, 1035). View 10005 gets four (1057,
      // 1036, 1059, 1082) and the narrower cellWidth.
      switch (viewId) {
      case 10001:
         cells = new LabeledTextField[3];
         cellIds = new int[3];
         cellTypes = new int[3];
         cellIds[0] = 1034;
         cellTypes[0] = resources.getResourceId(70, viewId);
         cellIds[1] = 1036;
         cellTypes[1] = resources.getResourceId(72, viewId);
         cellIds[2] = 1035;
         cellTypes[2] = resources.getResourceId(71, viewId);
         break;
      case 10005:
         cells = new LabeledTextField[4];
         cellIds = new int[4];
         cellTypes = new int[4];
         cellIds[0] = 1057;
         cellTypes[0] = resources.getResourceId(70, viewId);
         cellIds[1] = 1036;
         cellTypes[1] = resources.getResourceId(72, viewId);
         cellIds[2] = 1059;
         cellTypes[2] = resources.getResourceId(73, viewId);
         cellIds[3] = 1082;
         cellTypes[3] = resources.getResourceId(71, viewId);
         cellWidth = 128;
         break;
      case 10007:
         cells = new LabeledTextField[3];
         cellIds = new int[3];
         cellTypes = new int[3];
         cellIds[0] = 1034;
         cellTypes[0] = resources.getResourceId(70, viewId);
         cellIds[1] = 1036;
         cellTypes[1] = resources.getResourceId(72, viewId);
         cellIds[2] = 1035;
         cellTypes[2] = resources.getResourceId(71, viewId);
         break;
      case 10009:
         cells = new LabeledTextField[3];
         cellIds = new int[3];
         cellTypes = new int[3];
         cellIds[0] = 1034;
         cellTypes[0] = resources.getResourceId(70, viewId);
         cellIds[1] = 1036;
         cellTypes[1] = resources.getResourceId(72, viewId);
         cellIds[2] = 1035;
         cellTypes[2] = resources.getResourceId(71, viewId);
         break;
      }
      // The form is both data source and delegate of its table, so getRowCount, getCell and the
      // other table callbacks below are what fill it.
      tv = new TableView(this, this);
      tv.setSelectionMode(1);
      Widget2 leftSoftKeyContainer = null;
      Widget2 bottomComponent = null;
      // An empty transparent widget acts as the table footer, and onPanelAttached sizes it to
      // the bottom margin.
      leftSoftKeyContainer = new Widget2();
      bottomComponent = leftSoftKeyContainer;
      leftSoftKeyContainer.backgroundAlpha = 0;
      tv.footerRow = bottomComponent;
      return tv;
   }
   //---------------------------------------------------------------------------
    public final boolean isCacheable() {
        // Always reports cacheable; the superclass result is not used.
        super.isCacheable();
        return true;
    }

   //---------------------------------------------------------------------------
   public void buildContent()
   {
      // In view 10009 key 1 is shown disabled, matching onKey1, which skips saving there.
      if (viewId == 10009)
      {
         TextWidget buttonPane = getKey1Button();
         buttonPane.setDisabled(true);
         setKey3Code(1012);
      } else {
         setKey1Code(1055);
         setKey3Code(1012);
      }
   }
   //---------------------------------------------------------------------------
   public void onPanelAttached(Widget2 newTitle)
   {
      Widget2 tableView_footerRow = null;
      // Casts without a check, relying on createPanel having returned a TableView as the root
      // panel.
      TableView myTbl = (TableView)newTitle;
      tableView_footerRow = myTbl.footerRow;
      if (tableView_footerRow != null)
      {
         // The footer takes the table width and the bottom-margin height, the same value passed to
         // setBottomMargin next.
         tableView_footerRow.setSizeXY(myTbl.getWidth(), bottomMargin);
      }
      myTbl.setBottomMargin(bottomMargin);
   }
   //-------------
   public void onAppear()
   {
      BaseChatApp bc = (BaseChatApp)screen;
      // Copied before the table reloads, because getCell reads status for the header text and
      // for which options are editable.
      status = bc.copyStatus();
      super.onAppear();
      TableView tv = (TableView) getRootPanel();
      tv.reloadAll();
      // Listen for changes to the status & display name
      NotificationManager.addListener(this, 9, null);
      // Ids 9 and 11 are registered with a null source, 19 and 27 with this chat app.
      // onNotification handles 19 and 27 itself and passes the rest to the superclass.
      NotificationManager.addListener(this, 11, null);
      NotificationManager.addListener(this, 19, bc);
      NotificationManager.addListener(this, 27, bc);
   }
   //-------------
   public void onDestroy()
   {
      super.onDestroy();
      // Mirrors the four registrations in onAppear with the same ids and sources, so none stays
      // attached after the screen is gone.
      NotificationManager.removeListener(this, 9, null);
      NotificationManager.removeListener(this, 11, null);
      NotificationManager.removeListener(this, 19, (BaseChatApp)screen);
      NotificationManager.removeListener(this, 27, (BaseChatApp)screen);
      // Cleared so that on the next load, createDisplayNameCell and createCustomStatusCell look
      // the cells up or create them again and reset their text.
      displayNameCell = null;
      customStatusCell = null;
      // Dropping the option cells makes the next getCell build fresh ones.
      for (int i = 0; i < cells.length; i++)
      {
         cells[i] = null;
      }
   }
   //---------------------------------------------------------------------------
   public TableCell getCell(TableView table, int section, int row)
   {
      TableCell text = null;
      // The model is fetched through the registry on each call, so isConnected reflects the state
      // at the moment the row is built.
      ScreenBase sc = (ScreenBase)
         ComponentRegistry.getCvFromRegistry(viewId);
      ImClient cv = (ImClient) sc.getTypedModel();
      // Section 0 rows depend on connection, mirroring getRowCount. Connected gives header,
      // display name, custom status; disconnected gives header, then custom status. In view 10009
      // the count is one lower, so only the first rows of those lists appear.
      if (section == 0)
      {
         if (row == 0)
         {
            TitledHeader headerCell = null;
            // Reuses a header the table already holds under this name, and only a newly created
            // one gets setMode(3). The avatar, indicator, user id and status subtitle are
            // refreshed on every call.
            headerCell = (TitledHeader) table.findItemByName("FormContactTableViewCell");
            if (headerCell == null) {
               headerCell = new TitledHeader("FormContactTableViewCell", this);
               headerCell.setMode(3);
            }
            headerCell.setAvatar(((BaseChatApp)screen).syncTask.getAvatar());
            headerCell.setRightMode(6);
            headerCell.setIndicatorValue(((BaseChatApp)screen).statusFormatter.getStatusCode(status, false, true)); //Presence status front-end icon
            headerCell.setText(((BaseChatApp)screen).getUserId());
            headerCell.setSubtitle2(((BaseChatApp)screen).statusFormatter.getStatusText(status, true, true, true));
            text = headerCell;
         } else if (row == 1) {
            if (cv.isConnected())
            {
               text = createDisplayNameCell(table);
            } else {
               text = createCustomStatusCell(table);
            }
         } else if (row == 2) {
            text = createCustomStatusCell(table);
         }
      } else if (section == 1) {
         // Option cells are created once per screen life and labelled from cellIds; later calls
         // reuse them and only recompute editability below.
         if (cells[row] == null) {
            cells[row] = new LabeledTextField(null, this,
                                              cellTypes[row], true);
            cells[row].setText2(StringResources.getString(cellIds[row]));
         }
         // Editability follows the working status, so the cell matching the current presence is
         // made editable. Example: presenceStatus 2 and not invisible gives true for 1036 and
         // false for 1035. When isInvisibleTo is true, 1035 and 1082 become editable.
         text = cells[row];
         //---------------
         if (cellIds[row] == 1034 || cellIds[row] == 1057)
            cells[row].setEditable(
                   ((status.presenceStatus == 0) && (status.isInvisibleTo == false)) ||
                   ((status.presenceStatus == 99) && (status.doNotDisturb == false)));
         //-------------
         else if (cellIds[row] == 1036)
            cells[row].setEditable(
                   (status.presenceStatus == 2 ||
                    ((!StringUtil.isEmpty(status.customPresenceStatusMessage)) &&
                     (status.doNotDisturb))) && (status.isInvisibleTo == false));
         //-------------
         else if (cellIds[row] == 1059)
            cells[row].setEditable(status.presenceStatus == 9 &&
                                   (status.isInvisibleTo == false));
         //-------------
         else if (cellIds[row] == 15)
            cells[row].setEditable(status.presenceStatus == 1 &&
                                   (status.isInvisibleTo == false));
         //-------------
         else if (cellIds[row] == 13)
            cells[row].setEditable(status.presenceStatus == 6 &&
                                   (status.isInvisibleTo == false));
         //-------------
         else if (cellIds[row] == 18)
            cells[row].setEditable(status.presenceStatus == 8 &&
                                   (status.isInvisibleTo == false));
         //-------------
         else if (cellIds[row] == 1035 || cellIds[row] == 1082)
            cells[row].setEditable(status.isInvisibleTo);
      }
      return text;
   }
   //---------------------------------------------------------------------------
   /**
    *
    * @param table
    *          TableView
    */
   private TableCell createDisplayNameCell(TableView table)
   {
      // Text is set only when the cell is first found or created. Later domain changes reach it
      // through notification 27 in onNotification.
      if (displayNameCell == null)
      {
         displayNameCell = (StatusPanel) table.findItemByName("DisplayNameCell");
         if (displayNameCell == null)
         {
            displayNameCell = new StatusPanel("DisplayNameCell", this);
            displayNameCell.setTitle(StringResources.getString(1119));
         }
         // A missing domain shows as empty text rather than null.
         String domain = ((BaseChatApp)screen).domain;
         if (domain == null)
         {
            domain = "";
         }
         displayNameCell.setText(domain);
      }
      return displayNameCell;
   }
   //---------------------------------------------------------------------------
   /**
    * create custom status / presence message cell
    * @param table TableView
    * @return TableCell
    */
   private TableCell createCustomStatusCell(TableView table)
   {
      if (customStatusCell == null)
      {
         customStatusCell = (StatusPanel) table.findItemByName("CustomStatusCell");
         if (customStatusCell == null)
         {
            customStatusCell = new StatusPanel("CustomStatusCell", this);
            customStatusCell.setTitle(StringResources.getString(1060));
         }
         // Initial text is the chat app's current status text, or empty if null; user edits are
         // read back in saveStatus.
         String text = ((BaseChatApp)screen).getStatusText();
         if (text == null)
         {
            text = "";
         }
         customStatusCell.setText(text);
      }
      // Runs on every call, not just on creation, so the length limit and the invisible-state lock
      // track the current view and working status.
      customStatusCell.statusLabel.maxLength = cellWidth;
      ((TextFieldEditor) customStatusCell.statusLabel).setEnabled(!status.isInvisibleTo);
      return customStatusCell;
   }
   //---------------------------------------------------------------------------
   public void configureCell(TableCell row, TableView table, int section, int rowIndex)
   {
   }
   //------------
   public int getCellHeight(TableView table, int section)
   {
      return 0;
   }
   //------------
   public int getRowSpan(TableView table, int section, int rowIndex)
    {
      return 0;
   }
   //------------
   public int getColumns(TableView table)
   {
      // Only view 10009 uses a single column.
      return viewId==10009?1:2;
   }
   //------------
   public int getRowCount(TableView table, int section)
   {
      ScreenBase sc = (ScreenBase)
         ComponentRegistry.getCvFromRegistry(viewId);
      ImClient cv = (ImClient) sc.getTypedModel();
      int count = 0;
      if (section == 0)
      {
         // Example: view 10001 while connected gives 2 + 1 = 3 rows; view 10009 while disconnected
         // gives 1, the header alone.
         count = (viewId == 10009)?1:2;
         if (cv.isConnected())
         {
            count++;
         }
      } else if (section == 1) {
         // One row per option, so getCell's cells[row] stays in range.
         count = cells.length;
      }
      return count;
   }
   //------------
   public int getRowHeight(TableView table, int section, int row)
   {
      if (section == 0 && row == 0) {
         return 50;
      } else if (section == 0) {
         return 58;
      }
      return 52;
   }
   //------------
   public String getTitle(TableView table, int section)
   {
      return null;
   }
   //---------------------------------------------------------------------------
   public void onNotification(RequestContext request)
   {
      boolean handled = false;
      // Notification 19 refreshes the avatar of the header found by id 6 and is consumed.
      // Notification 27 updates the display name text but leaves handled false, so the superclass
      // sees it too, as it does every other id.
      if (request.id == 19)
      {
         TitledHeader title = null;
         title = (TitledHeader) getRootPanel().findById(6);
         if (title != null) {
            title.setAvatar(((BaseChatApp)screen).syncTask.getAvatar());
            title.requestRepaint();
         }
         handled = true;
      } else if (request.id == 27) {
         if (displayNameCell != null)
         {
            displayNameCell.setText(StringUtil.nullToEmpty(((BaseChatApp)screen).domain));
         }
      }
      if (handled == false)
      {
         super.onNotification(request);
      }
   }
   //---------------------------------------------------------------------------
   public void onKey1()
   {
      // Key 1 saves and closes in every view except 10009, where it does nothing.
      if (viewId != 10009)
         saveStatus();
   }
   //---------------------------------------------------------------------------
   public void onKey2()
   {
      dismissModal();
   }

   //---------------------------------------------------------------------------
   /**
    *
    * @return boolean
    */
   private boolean hasStatusEditor()
   {
      // False only in view 10005, where neither deliver nor saving while invisible clears the
      // custom status text.
      if (viewId == 10005)
      {
         return false;
      }
      return true;
   }
   //---------------------------------------------------------------------------
   public void deliver(ToggleMessageItem cb)
   {
      // Turning an option off is ignored; only the cell turned on drives the status change.
      if (cb.isOn())
      {
         // Radio behavior: when an option turns on, every built option cell except the one turned
         // on is unchecked. The others stay focusable; the selected one is not, so keys and taps
         // cannot turn it off.
         int lastSelectedIndex = -1;
         for (int i = 0, len = cells.length; i < len; i++)
         {
            if (cells[i] == null)
            {
               continue;
            }
            cells[i].textField.focusable = true;
            if (cells[i].textField != cb)
            {
               cells[i].textField.setChecked(false);
            } else {
               cells[i].textField.focusable = false;
               lastSelectedIndex = i;
            }
         }
         // Maps the cell turned on back to its option id, which picks both the text-clearing rule
         // and the presence values below.
         int stringId = cellIds[lastSelectedIndex];
         //-- clear the custom status text for the other status options
         if ((customStatusCell != null) && (hasStatusEditor()) &&
             ( ! StringUtil.isEmpty(customStatusCell.statusLabel.getText())) )
         {
            // The 1034, 1057, 1036 and 1059 options keep the custom text; any other, for example
            // 1035, empties it.
            switch (stringId)
            {
            case 1034:
            case 1057:
            case 1036:
            case 1059:
               break;
            default:
               customStatusCell.statusLabel.setText("");
            }
         }
         //-- handle 'do not disturb' style presets
         PresenceStatus presence = ((BaseChatApp)super.screen).copyStatus();
         // Separately, if the status message from a fresh copy is the literal text Busy or
         // Available, the custom text is emptied whatever option was chosen.
         if (presence.customPresenceStatusMessage != null && customStatusCell != null &&
             (presence.customPresenceStatusMessage.equals("Busy") || presence.customPresenceStatusMessage.equals("Available")) )
		    customStatusCell.statusLabel.setText("");
         // Each option sets a presence code and the two flags on the working copy only; nothing is
         // sent until saveStatus. Example: 1036 gives presence 2 with doNotDisturb on, and 1035 or
         // 1082 gives -2 with isInvisibleTo on.
         switch (stringId)
         {
            case 13:
                status.setPresenceStatus(6);
                status.setDoNotDisturb(false);
                status.setInvisibleTo(false);
                break;
            case 15:
                status.setPresenceStatus(1);
                status.setDoNotDisturb(false);
                status.setInvisibleTo(false);
                break;
            case 18:
                status.setPresenceStatus(8);
                status.setDoNotDisturb(false);
                status.setInvisibleTo(false);
                break;
             case 1034:
             case 1057:
                status.setPresenceStatus(0);
                status.setDoNotDisturb(false);
                status.setInvisibleTo(false);
                break;
             case 1035:
             case 1082:
                status.setPresenceStatus(-2);
                status.setInvisibleTo(true);
                status.setDoNotDisturb(false);
                break;
            case 1036:
                status.setPresenceStatus(2);
                status.setDoNotDisturb(true);
                status.setInvisibleTo(false);
                break;
             case 1059:
                status.setPresenceStatus(9);
                status.setDoNotDisturb(false);
                status.setInvisibleTo(false);
                break;
         }
      }
   }
   //---------------------------------------------------------------------------
   private void saveStatus()
   {
   	ScreenBase sc = null;
   	ImClient cv = null;
   		
      TextFieldEditor tfe = null;
      // The display name goes to the model separately, and only when its text differs from the
      // app's domain value.
      if (displayNameCell != null)
      {
         tfe = displayNameCell.statusLabel;
         if (tfe != null) {
            String displayName = tfe.getText();
            if (! StringUtil.equalsText(displayName,((BaseChatApp)screen).domain)) {
               sc = (ScreenBase)ComponentRegistry.getCvFromRegistry(viewId);
               cv = (ImClient)sc.getTypedModel();
               cv.unsupportedString(displayName);
            }
         }
      }

      if (customStatusCell != null)
      {
         // Whatever the field holds, even empty text, replaces the working custom message.
         tfe = customStatusCell.statusLabel;
         if (tfe != null)
         {
            String newCustomStatus = tfe.getText();
            status.setCustomPresenceStatusMessage(newCustomStatus);
         }
      }
      //---------------
      PresenceStatus curStatus = ((BaseChatApp)super.screen).copyStatus();
      // Going invisible drops do-not-disturb and, except in view 10005, the custom message as
      // well.
      if (status.isInvisibleTo)
      {
         if (hasStatusEditor())
            status.setCustomPresenceStatusMessage(null);
         status.setDoNotDisturb(false);
      }
      String customMsg = status.customPresenceStatusMessage;
      // View 10007 only: the literal texts Busy and Available switch presence between 0 and 2.
      // Example: presence 0 with message Busy becomes 2, and presence 2 with Available becomes 0.
      if (customMsg != null && viewId == 10007 )
      {
         if ((status.presenceStatus == 0) &&
             customMsg.equals("Busy") )
         {
            status.setPresenceStatus(2);
         }
                                          else if ((status.presenceStatus == 2) &&
                  customMsg.equals("Available") )
                  {
                     status.setPresenceStatus(0);
                  }
      }
      // Sent only when something changed; the screen closes either way.
      if (!curStatus.equals(status))
      {
         //-- send presence update
         sc = (ScreenBase) ComponentRegistry.getCvFromRegistry(viewId);
         cv = (ImClient) sc.getTypedModel();
         cv.setPresenceStatus(status);
      }
      dismissModal();
   }
   //---------------------------------------------------------------------------
   /**
    * Forward key events to the root panel, close the screen on the others
    * @param key int
    * @param updown int
    * @return boolean
    */
   public boolean onKeyPress(int key, int updown)
   {
      boolean handled = false;
      // updown 0, 1 and 4 go to the root panel first, while 7, 8 and 9 close the screen like key 2.
      // Anything left unhandled then goes to the superclass.
      switch (updown)
      {
      case 0:
      case 1:
      case 4:
         //Forward event to parent container
         Component parent=null;
         if ((parent = getRootPanel()) != null)
        	   handled = parent.onKeyPress(key, updown);
         break;
      case 7:
      case 8:
      case 9:
         // handled stays false here, so the superclass also receives these keys after the screen
         // is dismissed.
         onKey2();
         break;
      }
      if (! handled)
         handled = super.onKeyPress(key, updown);
      return handled;
   }
   //---------------------------------------------------------------------------
   public boolean isCellSelectable(TableView table, int section, int row)
   {
      return true;
   }
   //---------------------------------------------------------------------------
   public boolean onSubmit(TextFieldEditor tfe, int section, int row, String data)
   {
	  return false;
   }
   //---------------
   public boolean onConsume(TextFieldEditor tfe)
   {
	  return false;
   }
   //---------------
   public boolean onCheck(TextFieldEditor tfe)
   {
      return true;
   }
   //---------------
   public void onCellClicked(TableView table, int section, int row)
   {
   }
   //---------------
   /**
    * called when cell selected
    */
   public void onSelect(TextFieldEditor tfe)
   {
      // Typing custom status text makes options that cannot carry a custom message lose their
      // check; empty text changes nothing.
      String text = tfe.getText();
      if (!StringUtil.isEmpty(text))
      {
         // uncheck the other status options; if one was checked, check available instead
         boolean doDeselectAll = false;
         ToggleMessageItem radioButtonSelected = null;
         for (int i = 0, len = cells.length; i < len; i++)
         {
            if (cells[i] == null)
            {
               continue;
            }
            ToggleMessageItem cb = cells[i].textField;
            // Cells with the four ids below keep their state. Every other built cell is unchecked,
            // noting whether it had been on.
            if ((cellIds[i] != 1034) &&
                (cellIds[i] != 1057) &&
                (cellIds[i] != 1036) &&
                (cellIds[i] != 1059))
            {
               if (cb.isOn())
                  doDeselectAll = true;
               cb.setChecked(false);
            } else {
               if ((cellIds[i] == 1034) ||
                   (cellIds[i] == 1057))
               {
                  radioButtonSelected = cb;
               }
            }
         }
         // Example: 1035 was on and the user types text; 1035 is unchecked and the 1034 cell is
         // checked in its place.
         if (doDeselectAll && radioButtonSelected != null)
         {
            radioButtonSelected.setChecked(true);
         }
      }
   }
   //---------------------------------------------------------------------------
   public void onThemeChanged(int oldtheme)
   {
      super.onThemeChanged(oldtheme);
      // After a theme change, an existing text editor is scrolled back into view if it belongs to
      // this table.
      if (TextFieldEditor.getInstance() != null)
      {
         refreshContact(TextFieldEditor.getInstance());
      }
   }
   //---------------------------------------------------------------------------
   private void refreshContact(TextFieldEditor tfe)
   {
      // Scrolls only while the native panel is showing, and only when the editor lies inside this
      // screen's table.
      if (nativePanelShowing)
      {
         Widget2 top = getRootPanel();
         if (top != null)
         {
            if (top.isAncestorOf(tfe))
            {
               TableView tv = (TableView)top;
               tv.scrollToComponent(tfe);
            }
         }
      }
   }
   //---------------------------------------------------------------------------
   public void onIndexChanged(TextFieldEditor tfe, int index)
   {
      setNativePanelShowing(false);
      layoutContent();
   }
   //---------------------------------------------------------------------------
   public void onToggle(TextFieldEditor tfe, boolean isOn)
   {
   }
   //---------------------------------------------------------------------------
}
