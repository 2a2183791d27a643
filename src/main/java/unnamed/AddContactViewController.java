/*
 * Add-buddy form that lets the user pick a group for the new buddy from a menu built from the
 * app's buddy list. Each time the screen appears, buildMenu rebuilds the menu labels and command
 * ids. It resets groupName to the first group, or to a name held from onTextSet. A choice in that
 * menu sets groupName and, once the group cell exists, that cell's text. On the OK key the typed
 * name is compared with the client's existing buddies, and the add is refused with an error when
 * it matches one.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Vector;

/**
 * Add Buddy screen, the buddy is added to the selected group.
 */
public final class AddContactViewController extends BuddyForm
{
	private String[] menuLabels = null;

	private int[] menuCommandIds = null;

	public final void onAppear()
	{
		// The menu and groupName are built before the base class's onAppear runs, so both are in
		// place for whatever it does next.
		buildMenu();
		super.onAppear();
	}

	/**
	 * Creates the group cell once and returns the same instance afterwards; later calls ignore
	 * identifier, and the cell starts with groupName as it stood at creation.
	 */
	private LengthPrefixedStringField findBuddy(String identifier)
	{
		if (buddyRef == null)
		{
			buddyRef = new LengthPrefixedStringField(null, null);
			buddyRef.setValue(identifier);
			buddyRef.setText(groupName);
		}
		return buddyRef;
	}

	public final String getTitle(TableView view, int section)
	{
		if (section == 0)
		{
			return StringResources.getString(1219);
		}
		return null;
	}

	public final int getErrorCode()
	{
		return 1207;
	}

	public final int getColumns(TableView view)
	{
		return 1;
	}

	public final int getRowCount(TableView view, int section)
	{
		// Only section 0 has rows, and it has a single row.
		return (section == 0 ? 1 : 0);
	}

	public final int getRowHeight(TableView view, int section, int localIndex)
	{
		if (section == 0)
		{
			return 58;
		}

		return 52;
	}

	public final TableCell getCell(TableView view, int section, int localIndex)
	{
		TableCell widget = null;

		if (section == 0)
		{
			switch (localIndex)
			{
				case 0:
					widget = getNameField(StringResources.getString(1219));
					widget.setText("");
					break;
				case 1:
					widget = getKeyField(StringResources.getString(1098));
					break;
				default:
					break;
			}
		} else if (section == 1)
		{
			switch (localIndex)
			{
				case 0:
					widget = findBuddy(StringResources.getString(1139));
					break;
				default:
					break;
			}
		} else if (section == 2)
		{
			if (localIndex == 0)
			{
				widget = getAltField(StringResources.getString(1038));
			}
		}

		return widget;
	}

	public final void configureCell(TableCell cell, TableView view, int section, int localIndex)
	{
		if (section == 1 && localIndex == 0)
		{
			// Attaches the group menu at a quarter of the root panel's height; panel exists only
			// after buildMenu, so this depends on onAppear having run first.
			panel.onAttach(getView(), getRootPanel().getHeight() / 4);
		}
	}

	public final int getRowSpan(TableView view, int section, int localIndex)
	{
		return 0;
	}

	/**
	 * Build this menu list for screen select group option...
	 * 
	 */
	private void buildMenu()
	{
		GroupStore groupStore = ((BaseChatApp) screen).buddyList;
		Enumeration groupEnum = ((BaseChatApp) screen).buddyList.getGroupEnumeration();

		boolean first = true;
		int i = 0;
		int count = groupStore.getCount();

		// Header is just like item with index of 0, that's why we need to make
		// an index shift...
		if (Config.showHeader)
		{
			// One extra slot holds the trailing option with id 9998, and when the header is shown
			// one more holds it with id 1012; e.g. three groups with a header give arrays of
			// length 5: header at 0, groups at 1 to 3, trailing option at 4.
			menuLabels = new String[count + 2];
			menuCommandIds = new int[count + 2];
			// If header is display, we need this
			menuLabels[i] = StringResources.getString(1012);
			menuCommandIds[i] = 1012;
			i++;
		} else
		{
			menuLabels = new String[count + 1];
			menuCommandIds = new int[count + 1];
		}

		while (groupEnum.hasMoreElements())
		{
			Group group = (Group) groupEnum.nextElement();
			// Null groups take no slot and do not advance i.
			if (group != null)
			{
				menuLabels[i] = group.name;
				// A group's command id equals its array index, which lets onResult look its label
				// up directly in menuLabels.
				menuCommandIds[i] = i;
				if (first)
				{
					groupName = menuLabels[i];
					first = false;
				}
				i++;
			}
		}
		// The trailing option goes in the slot right after the last group.
		menuLabels[i] = StringResources.getString(1138);
		menuCommandIds[i] = 9998;
		panel = new EnumSource(null, this, menuCommandIds, menuLabels, 1);
		panel.setDrawMode(2);
		// A name stored by onTextSet overrides the default group once and is then consumed.
		if (errorText != null)
		{
			groupName = errorText;
			errorText = null;
		}
	}

	/**
	 * Handle with pending data.
	 * 
	 * @param status
	 */
	public final void onTextSet(String status)
	{
		// Held in errorText so the next buildMenu applies it as groupName; if the group cell
		// already exists, the name is shown there at once.
		errorText = status;
		if (buddyRef != null)
		{
			buddyRef.setText(errorText);
		}
	}

	public final void onResult(EnumSource menu, int selectedItemId)
	{
		super.onResult(menu, selectedItemId);

		// super sees every menu result; only results from this screen's group menu go further.
		if (menu != panel)
		{
			return;
		}

		// 9998 opens the modal screen registered for this viewId, the header id 1012 is ignored,
		// and any other non-negative id is a group index.
		if (selectedItemId == 9998)
		{
			presentModal(ComponentRegistry.getDdComponent(viewId));
		} else if (selectedItemId != 1012)
		{
			if (selectedItemId >= 0)
			{
				groupName = menuLabels[selectedItemId];
				if (buddyRef != null)
				{
					buddyRef.setText(groupName);
				}
			}
		}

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

	public final void onNotification(RequestContext notifyObj)
	{
		System.out.println(new StringBuffer(" SISO : GtalkAddContactViewController : onNotification hascode=")
			.append(notifyObj.id).toString());
		if (notifyObj != null)
		{
			// Notification 47 dismisses the pending task if one is set; every non-null
			// notification is still forwarded to the base class.
			if (notifyObj.id == 47 && pendingTask != null)
			{
				System.out
					.println(" SISO : GtalkAddContactViewController : onNotification calling alert.dismiss");
				pendingTask.dismiss();
			}

			super.onNotification(notifyObj);
		}
	}

	/**
	 * Checks that the contact is not blocked before adding it.
	 * 
	 */
	public final void onKey1()
	{
		System.out.println(" SISO : GtalkAddContactViewController.doTouchKey1Action");
		// Without a name field the last stored userName is checked.
		if (nameField != null)
		{
			userName = nameField.getStatusText();
		}
		// A name matching an existing buddy shows error 1199 and returns here, so the base class's
		// add step never runs.
		if (isBlocked(userName))
		{
			System.out
				.println(" SISO : GtalkAddContactViewController.doTouchKey1Action : Contact is blocked");
			showError(1199);
			return;
		}
		super.onKey1();
	}

	/**
	 * Detects whether the alias matches a contact in the client's list.
	 * 
	 * @param alias
	 * @return
	 */
	private boolean isBlocked(String alias)
	{
		System.out.println(" SISO : GtalkAddContactViewController.isAlreadyBlocked");
		// A null or empty alias returns false. Text from the first occurrence of string resource
		// 70 onward is cut off before comparing; e.g. if it is found at index 4, only the first
		// four characters are compared. Both sides are trimmed and lowercased, and the first
		// matching username returns true.
		if (alias != null && alias.length() != 0)
		{
			int indexOf = alias.indexOf(StringResources.getString(70));
			if (indexOf != -1)
			{
				alias = alias.substring(0, indexOf);
			}

			Vector contactList = ((ScreenBase) controller).getTypedModel().getBuddies();
			if ((contactList != null) && (contactList.size() > 0))
			{
				Enumeration enu = contactList.elements();
				while (enu.hasMoreElements())
				{
					Contact contact = (Contact) enu.nextElement();

					if ((alias.trim().toLowerCase().equals(contact.getUsername().trim().toLowerCase())))
					{
						return true;
					}
				}
			}
		}
		return false;
	}

	public final void onCellClicked(TableView view, int section, int localIndex)
	{
		return;
	}
}
