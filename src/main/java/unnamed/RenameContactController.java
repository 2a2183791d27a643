/*
 * A one-row table screen whose only cell shows the contact's current display name for editing.
 * setContact must be called before the screen appears, because onAppear reloads the table and
 * getCell reads the contact. The OK key, and also the back key, read the edited text, pass it to
 * client.renameContact and then close the modal. The cancel keys just close it. While shown, the
 * screen listens for notifications 9 and 11, and notification 47 dismisses an open error alert.
 */
package unnamed;

/**
 * One-cell screen for renaming a contact. OK sends the new name through client.renameContact.
 */
public final class RenameContactController extends SubAppView implements NotificationListener, ItemSource,
	TableDelegate
{
	private Contact contact;

	private DialogScreen alert = null;

	public RenameContactController()
	{
		super();
		setTitle(StringResources.getString(1184));
	}

	public final Widget2 createPanel()
	{
		TableView view = new TableView(this, this);
		view.setSelectionMode(1);

		Widget2 ruler = new Widget2();
		ruler.setSizeXY(0, bottomMargin);
		view.footerRow = ruler;

		return view;
	}

	/**
	 * Returns true whatever the base class returns.
	 */
	public final boolean isCacheable()
	{
		super.isCacheable();
		return true;
	}

	public final void buildContent()
	{
		// Key 1 is 1055 either way; key 3 gets focus 3 when the header is shown, otherwise code
		// 1056.
		if (Config.showHeader)
		{
			setKey1Code(1055);
			setKey3Focus(3);
		} else
		{
			setKey1Code(1055);
			setKey3Code(1056);
		}

	}

	public final void onAppear()
	{
		super.onAppear();

		TableView view = (TableView) getRootPanel();
		view.reloadAll();

		// Registered here and removed in onDestroy with the same ids.
		NotificationManager.addListener(this, 9, null);
		NotificationManager.addListener(this, 11, null);
	}

	public final void onDestroy()
	{
		super.onDestroy();

		NotificationManager.removeListener(this, 9, null);
		NotificationManager.removeListener(this, 11, null);
	}

	public final TableCell getCell(TableView view, int section, int localIndex)
	{
		ScreenBase clientController = (ScreenBase) ComponentRegistry.getCvFromRegistry(viewId);
		ImClient client = clientController.getTypedModel();
		StatusPanel prompt = null;
		// Here we can reuse cell if we found matching one.
		prompt = (StatusPanel) view.findItemByName("FormTextTableViewCell");
		if (prompt == null)
		{
			prompt = new StatusPanel("FormTextTableViewCell", null);
		}

		((Widget2) prompt.statusLabel).tag = 1;

		if (viewId == 10001)
		{
			prompt.setTitle(StringResources.getString(1069));
		} else if (viewId == 10005)
		{
			prompt.setTitle(StringResources.getString(1068));
		}

		prompt.setTitle(StringResources.getString(1119));

		System.out.println(new StringBuffer("Display name is:").append(contact.getDisplayName())
			.toString());
		prompt.setText(contact.getDisplayName());
		StatusPanel cell = prompt;

		if (client.isConnected())
		{
			String displayName = ((BaseChatApp) screen).domain;
			System.out.println(new StringBuffer("display name is: ").append(displayName).toString());
		}

		return cell;
	}

	public final void configureCell(TableCell cel1, TableView view, int section, int localIndex)
	{}

	public final int getCellHeight(TableView view, int section)
	{
		return 0;
	}

	public final int getRowSpan(TableView view, int section, int i)
	{
		return 0;
	}

	public final int getColumns(TableView view)
	{
		return 1;
	}

	public final int getRowCount(TableView view, int section)
	{
		// We have only one cell.
		return 1;
	}

	public final int getRowHeight(TableView view, int localIndex, int type)
	{
		return 58;
	}

	/**
	 * Method of ItemSource interface. Returns the label of a section.
	 * 
	 * @param view
	 *            TableView
	 * @param section
	 *            int section number
	 * @return label
	 */

	public final String getTitle(TableView view, int section)
	{
		return null;
	}

	/**
	 * Used for handling OK menu option
	 */
	public final void onKey1()
	{
		TextFieldEditor status = (TextFieldEditor) getView().findById(1);

		// Entering the user's own id, ignoring case, shows alert 1121 and renames nothing.
		if (status.getText().toLowerCase().equals(screen.getUserId().toLowerCase()))
		{
			DialogScreen sameNameAlert = new DialogScreen(null, StringResources.getString(1121), this, 1010);
			sameNameAlert.activateScreen();
			return;
		}

		try
		{
			ImClient client = ((ScreenBase) controller).getTypedModel();
			// A blank entry sends a value taken from contact.address instead of the typed
			// text.
			if (status.getText().trim().length() == 0)
			{
				// A blank entry sends part of contact.address instead: the text before the first
				// "@" when string resource 70 occurs in it, otherwise the whole address.
				if (contact.address.indexOf(StringResources.getString(70)) != -1)
				{
					client.renameContact(contact.address, contact.address.substring(0,
						contact.address.indexOf("@")));
				} else
				{
					client.renameContact(contact.address, contact.address.substring(0,
						contact.address.length()));

				}
			} else
			{
				client.renameContact(contact.address, status.getText());
			}

			// The field is cleared and the screen closed only after renameContact returns; any
			// exception keeps the screen open and shows the error alert.
			status.setText("");
			dismissModal();
		} catch (Exception ignored)
		{
			showAlert();
		}
	}
	public final void onKey2()
	{
		dismissModal();
	}

	public final void onBackPressed()
	{
		// Back behaves as OK and submits the entry.
		onKey1();
	}

	public final void onKey3()
	{
	   // Key 3 cancels, like key 2.
	   onKey2();
	
	}


	public final boolean onKeyPress(int keyCode, int type)
	{
		boolean handledEvent = false;
		switch (type)
		{
			// Key event types 0, 1 and 4 go to the table first; anything it does not handle, and
			// every other type, goes to the base class.
			case 0:
			case 1:
			case 4:
			{
				Component view = getRootPanel();
				if (view != null)
				{
					handledEvent = view.onKeyPress(keyCode, type);
				}
				break;
			}
			default:
				break;
		}

		if (!handledEvent)
		{
			handledEvent = super.onKeyPress(keyCode, type);
		}

		return handledEvent;
	}

	public final boolean isCellSelectable(TableView tableView, int section, int localIndex)
	{
		return true;
	}

	public final void onItemAdded(DialogScreen alert, int option)
	{
		super.onItemAdded(alert, option);

	}

	public final void onItemRemoved(DialogScreen alert, int option)
	{
		// Unused
	}

	/**
	 * Set contact's info
	 * 
	 * @param contact
	 * @param userStatus
	 */
	public final void setContact(Contact contact, StatusFormatter userStatus)
	{
		this.contact = contact;

	}

	/**
	 * Shows the rename error alert.
	 */
	public final void showAlert()
	{
		// Kept in alert so that notification 47 can dismiss it.
		alert = new DialogScreen(null, StringResources.getString(1194), this, 1010);
		alert.activateScreen();
	}

	public final void onNotification(RequestContext notifyObj)
	{

		System.out
			.println(new StringBuffer(" SISO : GtalkRenameContactViewController : onNotification hascode=")
				.append(notifyObj.id).toString());
		if (notifyObj != null)
		{
			if (notifyObj.id == 47 && alert != null)
			{
				System.out
					.println(" SISO : GtalkRenameContactViewController : onNotification calling alert.dismiss");
				alert.dismiss();
			}

			super.onNotification(notifyObj);
		}
	}

	public final void onCellClicked(TableView view, int section, int localIndex)
	{
		return;
	}

}
