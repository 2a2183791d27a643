/*
 * A base form for adding a contact. It lays out a TableView whose cells come from subclasses and
 * lazily builds name, alternate and key text panels. On the first soft key, it copies their text
 * into string fields, validates the user name and adds the contact to an existing or new group.
 * The entered strings outlive the panels and are wiped in onDestroy only after a submit or a key-2
 * cancel has set modified. Notification listeners 9 and 11 are added in onAppear and removed in
 * onDestroy.
 */
package unnamed;

import java.util.Enumeration;

public abstract class BuddyForm extends SubAppView implements NotificationListener, TableDelegate, ItemSource, MessageSink, EventHandler
{

    /**
     * These panels and buddyRef are created on demand and read back by syncFields; null means the
     * panel was never built.
     */
    public StatusPanel nameField;
    public StatusPanel altField;
    public LengthPrefixedStringField buddyRef;
    public StatusPanel keyField;
    public EnumSource panel;
    public String groupName;
    public String lastStatus;
    public String userName;
    public String userMessage;
    public String errorText;
    /**
     * Set by a submit or a key-2 dismiss; onDestroy clears the entered data only when it is true.
     */
    public boolean modified;
    /**
     * Only the dialog shown while viewId is 10007 is kept here.
     */
    public DialogScreen pendingTask;

    public BuddyForm()
    {
        panel = null;
        // Text fields start as empty strings, so the length and toLowerCase calls in onKey1 have a
        // value even when a panel was never built.
        groupName = "";
        lastStatus = "";
        userName = "";
        userMessage = "";
        errorText = null;
        modified = false;
        pendingTask = null;
        nameField = null;
        altField = null;
        buddyRef = null;
        keyField = null;
        setTitle(StringResources.getString(1021));
    }

    public final Widget2 createPanel()
    {
        TableView tableview = new TableView(this, this);
        tableview.setSelectionMode(1);
        // A transparent footer widget; onPanelAttached later sizes it to the table width and the
        // bottomMargin height.
        Widget2 widget2 = new Widget2();
        widget2.backgroundAlpha = 0;
        tableview.footerRow = widget2;
        return tableview;
    }

    public final void setNames(String s, String s1)
    {
        // Null arguments become empty strings, so the get*Field methods and onKey1 never receive
        // null from here.
        if(s == null)
            s = "";
        if(s1 == null)
            s1 = "";
        userName = s;
        userMessage = s1;
    }

    public void onTextSet(String s)
    {
    }

    public final boolean isCacheable()
    {
        // The superclass result is ignored; this form always reports itself cacheable.
        super.isCacheable();
        return true;
    }

    public final void buildContent()
    {
        if(Config.touchDevice)
        {
            setKey1Focus(1);
            setKey3Focus(3);
        } else
        {
            setKey1Code(1077);
            setKey3Code(1056);
        }
    }

    public final void onPanelAttached(Widget2 widget2)
    {
        TableView tableview = (TableView)widget2;
        Widget2 footer = null;
        // The footer is sized only if the table has one, but the bottom margin is applied either
        // way.
        if((footer = tableview.footerRow) != null)
            footer.setSizeXY(tableview.getWidth(), bottomMargin);
        tableview.setBottomMargin(bottomMargin);
    }

    public void onAppear()
    {
        super.onAppear();
        TableView tableview = (TableView)getRootPanel();
        // Reloading on each appearance makes the table query the delegate methods again, so lazily
        // built cells are shown with current state.
        tableview.reloadAll();
        // The same two ids are removed in onDestroy, which keeps the add and remove calls paired.
        NotificationManager.addListener(this, 9, null);
        NotificationManager.addListener(this, 11, null);
    }

    public final void onDestroy()
    {
        super.onDestroy();
        // Without a submit or cancel, the typed text survives destruction, so a cached form
        // reopens with it; after one, every field and panel is reset and the panels are rebuilt on
        // next use.
        if(modified)
        {
            userName = "";
            userMessage = "";
            groupName = "";
            lastStatus = "";
            buddyRef = null;
            nameField = null;
            altField = null;
            keyField = null;
            modified = false;
        }
        NotificationManager.removeListener(this, 9, null);
        NotificationManager.removeListener(this, 11, null);
    }

    public final StatusPanel getNameField(String s)
    {
        // The first call builds the panel from userName; later calls return the same panel and
        // ignore the title argument.
        if(nameField == null)
        {
            nameField = new StatusPanel(null, this);
            nameField.setTitle(s);
            nameField.setText(userName);
            nameField.statusLabel.constraints = 1;
        }
        return nameField;
    }

    public final StatusPanel getAltField(String s)
    {
        if(altField == null)
        {
            altField = new StatusPanel(null, this);
            altField.setTitle(s);
            altField.setText(userMessage);
        }
        return altField;
    }

    public final StatusPanel getKeyField(String s)
    {
        if(keyField == null)
        {
            keyField = new StatusPanel(null, this);
            keyField.setTitle(s);
            keyField.setText(lastStatus);
        }
        return keyField;
    }

    public final void syncFields()
    {
        // Only panels that were built overwrite their field, so the values given to setNames
        // remain for the others.
        if(nameField != null)
            userName = nameField.getStatusText();
        if(buddyRef != null)
            groupName = buddyRef.getValue();
        if(altField != null)
            userMessage = altField.getStatusText();
        if(keyField != null)
            lastStatus = keyField.getStatusText();
    }

    public final int getCellHeight(TableView tableview, int i)
    {
        return 20;
    }

    /**
     * The default row height may be overridden, but getCellHeight is final at 20.
     */
    public int getRowHeight(TableView tableview, int i, int j)
    {
        return 52;
    }

    public String getTitle(TableView tableview, int i)
    {
        return null;
    }

    public int getColumns(TableView tableview)
    {
        return 0;
    }

    public int getRowCount(TableView tableview, int i)
    {
        return 0;
    }

    public TableCell getCell(TableView tableview, int i, int j)
    {
        return null;
    }

    public void configureCell(TableCell listitem, TableView tableview, int i, int j)
    {
    }

    public int getRowSpan(TableView tableview, int i, int j)
    {
        return 0;
    }

    /**
     * Key 2 closes the form without submitting but still sets modified, so onDestroy clears the
     * entered text.
     */
    public final void onKey2()
    {
        modified = true;
        dismissModal();
    }

    public final void deliver(ToggleMessageItem togglemessageitem)
    {
    }

    public final boolean onKeyPress(int i, int j)
    {
        boolean flag = false;
        // Key types 0, 1 and 4 go to the table first, and 7, 8 and 9 cancel like key 2. Since the
        // cancel path leaves flag false, every unhandled key, those included, also reaches the
        // superclass.
        switch(j)
        {
        default:
            break;

        case 0:
        case 1:
        case 4:
            Component component = getRootPanel();
            if(component != null)
                flag = component.onKeyPress(i, j);
            break;

        case 7:
        case 8:
        case 9:
            onKey2();
            break;
        }
        if(!flag)
            flag = super.onKeyPress(i, j);
        return flag;
    }

    public boolean isCellSelectable(TableView tableview, int i, int j)
    {
        return true;
    }

    private Group findBuddy(String s)
    {
        // Linear scan over the app's groups by exact name; a null result makes submit create a new
        // group.
        for(Enumeration enumeration = ((BaseChatApp)screen).buddyList.getGroupEnumeration(); enumeration.hasMoreElements();)
        {
            Group group = (Group)enumeration.nextElement();
            if(group != null && group.name.equals(s))
                return group;
        }

        return null;
    }

    public abstract int getErrorCode();

    public void onKey1()
    {
        syncFields();
        // Checks run in order: empty name (1134), name rejected by the app (subclass code), the
        // user's own id (1081), and an already authorized contact (1080). Only when all pass is
        // the contact submitted.
        if(userName.length() == 0)
        {
            showError(1134);
            return;
        }
        if(!((BaseChatApp)screen).isValidUsername(userName))
        {
            showError(getErrorCode());
            return;
        }
        Contact contact = null;
        // For viewId 10007, the lookup uses the part before string resource 70; other views use
        // the full name. viewId 10001 then retries with the part before '@', so "alice@host" not
        // found is looked up again as "alice".
        if(viewId == 10007)
        {
            int index;
            String s;
            if((index = userName.indexOf(StringResources.getString(70))) != -1)
                s = userName.substring(0, index);
            else
                s = userName;
            contact = ((BaseChatApp)screen).getContactStore().findContact(s);
        } else
        {
            contact = ((BaseChatApp)screen).getContactStore().findContact(userName);
        }
        if(contact == null && viewId == 10001)
        {
            int index;
            String s1;
            if((index = userName.indexOf("@")) == -1)
                s1 = userName;
            else
                s1 = userName.substring(0, index);
            contact = ((BaseChatApp)screen).getContactStore().findContact(s1);
        }
        // The comparison with the user's own id ignores case.
        if(userName.toLowerCase().equals(screen.getUserId().toLowerCase()))
        {
            showError(1081);
            return;
        }
        // A contact that exists but is not authorized can still be submitted again.
        if(contact != null && contact.authorized)
        {
            showError(1080);
            return;
        } else
        {
            submit();
            // modified is set after the submit, so onDestroy clears the fields once the form is
            // dismissed.
            modified = true;
            dismissModal();
            return;
        }
    }

    public final void showError(int i)
    {
        if(viewId == 10007)
        {
            // Only for viewId 10007 is the dialog reference kept in pendingTask; other views drop
            // it after activating.
            pendingTask = new DialogScreen(null, StringResources.getString(i), this, 1010);
            pendingTask.activateScreen();
        } else
        {
            DialogScreen dialogscreen1 = new DialogScreen(null, StringResources.getString(i), this, 1010);
            dialogscreen1.activateScreen();
        }
    }

    public final void submit()
    {
        Group group = findBuddy(groupName);
        // The stored contact name is the result of checkTrimDomain, not the raw userName.
        String s = screen.checkTrimDomain(userName);
        // When no group has this name, the model adds the contact to a new group named groupName.
        if(group == null)
            ((ScreenBase)controller).getTypedModel().addContactToNewGroup(groupName, s, userMessage, lastStatus);
        else
            ((ScreenBase)controller).getTypedModel().addContact(group, s, userMessage, lastStatus);
    }

    public final boolean onSubmit(TextFieldEditor textfieldeditor, int i, int j, String s)
    {
        return false;
    }

    public final boolean onCheck(TextFieldEditor textfieldeditor)
    {
        return false;
    }

    public final boolean onConsume(TextFieldEditor textfieldeditor)
    {
        return false;
    }

    public final void onSelect(TextFieldEditor textfieldeditor)
    {
    }

    public final void onThemeChanged(int i)
    {
        super.onThemeChanged(i);
        // After a theme change, an open editor is scrolled back into view.
        if(TextFieldEditor.getInstance() != null)
            updateEditor(TextFieldEditor.getInstance());
    }

    private void updateEditor(TextFieldEditor textfieldeditor)
    {
        Widget2 widget2 = null;
        // Scrolling happens only while the native panel is showing and the editor lies inside this
        // form's root panel.
        if(nativePanelShowing && (widget2 = getRootPanel()) != null && widget2.isAncestorOf(textfieldeditor))
        {
            TableView tableview = (TableView)widget2;
            tableview.scrollToComponent(textfieldeditor);
        }
    }

    public final void onIndexChanged(TextFieldEditor textfieldeditor, int i)
    {
        setNativePanelShowing(false);
        layoutContent();
    }

    public final void onToggle(TextFieldEditor textfieldeditor, boolean flag)
    {
    }

    public abstract void onCellClicked(TableView tableview, int i, int j);
}
