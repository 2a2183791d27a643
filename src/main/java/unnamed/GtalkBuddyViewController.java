/*
 * Buddy-view controller that picks its menus and soft-key commands from Config.simpleMode and from
 * whether a buddy is selected. It also runs the remove, rename, add, exit and
 * notification-settings actions. Each confirmation dialog is kept in dialog3 with a tag, so its
 * result can be told apart and notification 47 can dismiss it.
 */
package unnamed;

public final class GtalkBuddyViewController extends BuddyViewController {
  
  
	private DialogScreen dialog3;

	private final static int[] MENU_MIN = {
	  1016, 1008 };

	private final static int[] MENU_FULL = {
      1037, 1021, 1052, 1103, 1184, 1013, 1016, 1008 };
  
  private final static int[] MENU_OFFLINE = {
    1037, 1021, 1013, 1016, 1008 };
    
  private final static int[] MENU_CONTACTS = {
    1027, 1052, 1103, 1184 };

	/**
	 * Runs the parent setup first. In simple mode it then replaces the contact list with a menu
	 * over MENU_CONTACTS and makes groupList the same object. Always returns true.
	 */
	public final boolean isCacheable()
	{  	
	  super.isCacheable();  
	  
    if (Config.simpleMode) {
      this.contactList = new EnumSource( null, this, MENU_CONTACTS, null, 1 );
      this.groupList = this.contactList ;
    }
    
    return true;
  }
	
  public final void buildContent() {
    
    if( Config.simpleMode ) {
      setKey1Focus( 1 );
      setKey3Focus( 5 );      
    }
    else { 
  
      setKey1Code( 1118 );
  
      TableView tv;
      // Key 3 gets command 1027 only when table 302 exists and its active item is a
      // ContactListItem; otherwise it gets 2.
      int context = 2;
      if( (( tv = (TableView)getRootPanel().findById( 302 )) != null)
            && tv.getActiveItem() instanceof ContactListItem )
        context = 1027;
      setKey3Code( context );
    }
  }
   	  

  /**
   * prepareSelected runs first so selectedBuddy is current. Simple mode gets MENU_MIN, a selected
   * buddy gets MENU_FULL, and otherwise MENU_OFFLINE is returned.
   */
  public final int[] getLayoutIds() {
		
		prepareSelected();
			
		if( Config.simpleMode ) {
		  return( MENU_MIN );
		}
		else if( selectedBuddy != null ) {
			return( MENU_FULL );
		}
    return MENU_OFFLINE;
 }
	  	  
	public final void onResult( EnumSource menu, int command)
	{  
	  // Remove (1103) and rename (1184) run in simple mode or when a buddy is selected; every
	  // other command goes to the parent.
	  switch( command ) {
	    case 1103: {
	      if( (Config.simpleMode) || (selectedBuddy != null) )
		       showRemoveContactDialog();
	    }
      break;
	    case 1184: {
	      if( (Config.simpleMode) || (selectedBuddy != null)) {		
	        // The rename controller is obtained by this view's id, given the current buddy and
	        // group, and shown modally.
	        RenameContactController ctrl = (RenameContactController)ServiceFactory.obtainInstance(viewId);	  
	        ctrl.setContact(selectedBuddy, selectedGroup);
	        presentModal(ctrl);
	      }
	    }
	    break;
	    default:
	      super.onResult(menu, command);
	  }
	
	}
  
	//  ---------------------------------------------------------- --
	//  --- actions
	//  ---------------------------------------------------------- ---

	public final void onKey2()
    {	
	   System.out.println(" SISO : GtalkBuddyViewController doTouchKey3Action");
	   
	   NotificationSettingsForm f 
	   = (NotificationSettingsForm)ComponentRegistry.getGpComponent( viewId );
	   
	   presentModal( f ); 
	}
				
	public final void showAddContactDialog()
	{
      dialog3 = new DialogScreen( null , StringResources.getString( 1053), this, DialogScreen.buttonKeys );
	  
	  // Tags 303, 304 and 102 tell dialog results apart. The add and remove dialogs report to this
	  // controller, while the exit dialog reports to the given listener.
	  dialog3.tag = 303;
	  dialog3.secondaryMode = true;
	  dialog3.activateScreen();		
	}    

  public final void showRemoveContactDialog() {
    dialog3 = new DialogScreen( null , StringResources.getString( 1218), this, DialogScreen.buttonKeys );
    dialog3.tag = 304;
    dialog3.secondaryMode = true;
    dialog3.activateScreen();   
  }    

	public final void showExitDialog(ItemListener ok )
	{
		 dialog3 = new DialogScreen( null , StringResources.getString(1009), ok, DialogScreen.buttonKeys );
	  
	  dialog3.tag = 102;
	  dialog3.activateScreen();
		
	}
  
  public final void onNotification( RequestContext notification )
  {
    if (notification != null) {
      // Notification 47 dismisses the last dialog, if any, before the parent handles it; a null
      // notification is ignored entirely.
      if( notification.id == 47 ) {
	       if( dialog3 != null )
	          dialog3.dismiss();
      }
      super.onNotification(notification);
      
    }
  }
}
