package unnamed;

/**
 * settings screen for showing offline contacts and for the sound and vibrate alerts
 * @see NotificationManager
 */
public final class NotificationSettingsForm extends SubAppView implements NotificationListener, TableDelegate, MessageSink, ItemSource {

    // field controls
    /**
     * checkbox for showing offline contacts
     */
    private LabeledTextField showOfflineItem = null;
    
    /**
     * checkboxes for the sound and vibrate alerts
     */
    private LabeledTextField soundItem = null;
    private LabeledTextField vibrateItem = null; 
    /**
     * constructor
     */
    public NotificationSettingsForm() {
        setTitle(StringResources.getString(1013));
    }
    
    /**
     * creation method for initial panel
     * @return table view with an empty footer
     */
    public final Widget2 createPanel() {
        TableView results = new TableView(this, this);
        results.setSelectionMode(1);
        Widget2 panelInst = new Widget2();
        panelInst.backgroundAlpha = 0;
        results.footerRow = panelInst;
    
        return results;
    }

    /**
     * @return always true
     */
    public final boolean isCacheable() {
        super.isCacheable();
        return true;
    }
    
    /**
     * sets the soft key labels
     */
    public final void buildContent() {
        this.setKey1Code(1055);
        this.setKey3Code(1012);
    }  
    
    /**
     * occurs after the panel has been added, sizes the footer and reloads the table
     */
    public final void onPanelAttached(Widget2 panelRef) {
        TableView results = (TableView)panelRef;
        Widget2 footerRef;
        if((footerRef = results.footerRow)!=null) {
            footerRef.setSizeXY(results.getWidth(), bottomMargin); 
        }
        results.reloadAll();
    }
    
    /**
     * initialization observers
     */
    public final void onAppear() {
        super.onAppear();

        NotificationManager.addListener(this, 9, null);
        NotificationManager.addListener(this, 11, null);
    }
    
    /**
     * remove observers
     */
    public final void onDestroy() {
        super.onDestroy();

        NotificationManager.removeListener(this, 9, null);
        NotificationManager.removeListener(this, 11, null);
    }

    /**
     * clean references to text fields
     */
    private void clearItems() {
        showOfflineItem = null;
        soundItem = null;
        vibrateItem = null;
    }
    
    /**
     * creates content for the table
     * @param tv the table to create display data within
     * @param section section index
     * @param row row index
     * @return table cell
     */
    public final TableCell getCell(TableView tv, int section, int row)
    {
        TableCell result = null;
        
        if(section==0)
        {
            switch(row)
            {
                case 0:
                {
                    if(showOfflineItem==null)
                    {
                        String id = "FormCheckboxTableViewCellShowOffline";
                        LabeledTextField newText = (LabeledTextField)tv.findItemByName(id);
                        if(newText==null)
                        {
                            newText = new LabeledTextField(id, this);
                        }
                        newText.setText2(StringResources.getString(1014));
                        newText.setEditable(((BaseChatApp)screen).isShowingOffline());
                        showOfflineItem = newText;
                    }
                    result = showOfflineItem;
                } break;
                
                case 1:
                {
                    String id = "IgnoreTableViewCell";
                    TableCell newText = tv.findItemByName(id);
                    if(newText==null)
                    {
                        newText = new TableCell(id);
                    }
                    
                    if(viewId == 10001 ||
                            viewId == 10005) {
                        newText.setText(StringResources.getString(1123));
                    }else{
                        newText.setText(StringResources.getString(1206));
                    }
                    
                    newText.setIcon(0);
                    newText.setAlpha(1);
                    newText.setLines(8);
                    newText.setPadding(10);
                    newText.setMode(3);
                    result = newText;
                } break;
            }
        }
        else if(section==1)
        {
            if(row==0)
            {
                if(soundItem==null)
                {
                    String id = "FormCheckboxTableViewCellAlertSound";
                    LabeledTextField newText = (LabeledTextField)tv.findItemByName(id);
                    if(newText==null)
                    {
                        newText = new LabeledTextField(id, this);
                    }
                    newText.setText2(StringResources.getString(1158));
                    // 0x10 is the sound alert flag
                    newText.setEditable((screen.getLevel() & 0x10)==16);
                    soundItem = newText;
                }
                result = soundItem;
            }
            else if(row==1)
            {
                if(vibrateItem==null)
                {
                    String id = "FormCheckboxTableViewCellAlertVibrate";
                    LabeledTextField newText = (LabeledTextField)tv.findItemByName(id);
                    if(newText==null)
                    {
                        newText = new LabeledTextField(id, this);
                    }
                    newText.setText2(StringResources.getString(1157));
                    // 4 is the vibrate alert flag
                    newText.setEditable((screen.getLevel() & 4)==4);
                    vibrateItem = newText;
                }
                result = vibrateItem;
            }
        } 
        return(result);
    }
    
    /**
     * handles a chosen cell: the ignore row opens its own view
     * @param listItem chosen cell
     * @param tv enclosing table view
     * @param section section index
     * @param row row index
     */
    public final void configureCell(TableCell listItem, TableView tv, int section, int row)
    {
        if(viewId!=10009) {
            if(section==0 && row==1)
            {
                ViewController view = ComponentRegistry.createView(viewId);
                ((ScreenBase)controller).getTypedModel().reset();
                ((ScreenBase)controller).dirty2 = true;
                if(viewId == 10001 ||
                        viewId == 10005) {
                    ((TableViewScreen)view).setPushIconFirst(1107);
                }else{
                    ((TableViewScreen)view).setPushIconFirst(1106);
                }
                presentModal(view);
            }
        }
    }
    
    /**
     * returns uniform cellheight here
     * @param tv table view being displayed
     * @param section section index
     */
    public final int getCellHeight(TableView tv, int section) { return(20); }
    
    /**
     * @param tv table view being displayed
     * @param section section index
     * @param row row index
     * @return always 0
     */
    public final int getRowSpan(TableView tv, int section, int row) { return(0); }
    
    /**
     * two sections
     * @param tv scrollable list
     * @return number of sections
     */
    public final int getColumns(TableView tv) { return(2); }
    
    /**
     * rows per section, the first section depends on the view
     * @param tv table view
     * @param section index of the section
     * @return row count
     */
    public final int getRowCount(TableView tv, int section) {
        if(section==0) { 
            if(viewId==10001) {
                return 2;
            }else if(viewId==10005) {
                return 1;
            }else if(viewId==10007) {
                return 2;
            }else if(viewId==10009) {
                return 0;
            }
            return 0;
         } else if(section == 1) {
             return 2;
         }
     return 2; 
    }
    
    /**
     * row height definition
     * @return new cell height
     */
    public final int getRowHeight(TableView tv, int x, int y) { return(52); }

    /**
     * only the second section has a header
     * @param tv table
     * @param y section index
     * @return null indicates no text in the header
     */
    public final String getTitle(TableView tv, int y)
    {
        if(y == 1) {
            return StringResources.getString(1156);
        } else {
            return null;
        }
    }
    
    /**
     * saves the settings and closes
     */
    public final void onKey1() { saveSettings(); clearItems(); }
    
    /**
     * closes without saving, resets the text fields to null so that they can be regenerated
     */
    public final void onKey2() { dismissModal(); clearItems(); }
    

    /**
     * applies the checkbox values and closes
     */
    private void saveSettings() {
        boolean isSyncAble = false;
        LabeledTextField tcc;
        
        if(showOfflineItem!=null)
        {
            tcc = showOfflineItem;
            boolean newValue = tcc.textField.isOn();
            boolean syncValue = ((BaseChatApp)screen).isShowingOffline();
            isSyncAble = (syncValue ^ newValue); // setting changed

            ((BaseChatApp)screen).setShowingOffline(newValue);

            // refresh the item
            if(((BaseChatApp)screen).getSubAppState().isActive()) {
                ((BaseChatApp)screen).getSubAppState().update();
            }
            if(isSyncAble) {
                ((BaseChatApp)screen).sortMembers((String)null, false, false);
            }
        }
        
        // 0x10: sound alert, 4: vibrate alert
        int newMask = 0;
        int defaultMask = this.screen.getLevel();

        if(soundItem!=null) {
            tcc = soundItem;

            if(tcc.textField.isOn()) {
                newMask |= 0x10;
            }
        }
        else {
            newMask |= defaultMask & 0x10;
        }
        if(vibrateItem!=null) {
            tcc = vibrateItem;

            if(tcc.textField.isOn()) {
                newMask |= 4;
            }
        }
        else {
            newMask |= defaultMask & 4;
        }
        if(newMask!=defaultMask) { screen.setLevel(newMask); }
        
        dismissModal();
    }

    // message events
    public final void deliver(ToggleMessageItem result)
    {
    }

    public final boolean onKeyPress(int keyCode, int type) {
        boolean result = false;
        Component root;
        switch(type)
        {
            case 0: case 1: case 4: {
                if((root = getRootPanel())!=null) {
                    result = root.onKeyPress(keyCode, type);
                }
            } break;
            case 7: case 8: case 9: {
                onKey2();
            } break;
        }
        if(result==false) { result = super.onKeyPress(keyCode, type); }
        return result;
    }

    /**
     * every cell is selectable
     */
    public final boolean isCellSelectable(TableView tv, int section, int row) {
        return true;
    }

    public final void onCellClicked(TableView tv, int section, int row) {
        System.out.println(section);
        System.out.println(row);
        
    }
}
