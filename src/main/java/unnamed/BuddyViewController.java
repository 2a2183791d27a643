package unnamed;

import java.util.Vector;

/**
 * The controller for the screen that displays the buddy list
 */
public class BuddyViewController extends ContentForm implements TableDelegate, ItemSource, ScreenCallback2,
		NotificationListener, ResultListener, DialogListener, BuddyController {

	/**
	 * Counts taps (key event type 2). Any event type without its own case resets it to zero, and
	 * in debug mode it wraps back to zero once past 10.
	 */
	private int tapCount = 0;

	/**
	 * Command lists for the options menu. Simple mode always gets this short list, whatever the
	 * selection.
	 */
	private static final int CONFIG_MENU[] = new int[] { 1022, 1013, 1016, 1008 };

	/**
	 * Used for 10001 with a contact selected. getLayoutIds also falls back to this list for any
	 * other controller id.
	 */
	private static final int MENU_10001[] = new int[] { 1037, 1021, 1052, 1026, 1022, 1013, 1016, 1008 };
	/**
	 * The 10005 lists differ only in 1032 versus 1033. onResult runs 1032 only for an unblocked
	 * contact and 1033 only for a blocked one, so each list offers just the command that can act.
	 */
	private static final int MENU_10005_UNBLOCKED[] = new int[] { 1037, 1021, 1032, 1052, 1026, 1022, 1013, 1016,
			1008 };
	/**
	 * The empty lists leave out 1052 and the block-dependent commands, since those act on a
	 * selected contact.
	 */
	private static final int MENU_10005_EMPTY[] = new int[] { 1037, 1021, 1026, 1022, 1013, 1016, 1008 };
	private static final int MENU_10001_EMPTY[] = new int[] { 1037, 1021, 1026, 1022, 1013, 1016, 1008 };
	private static final int MENU_10005_BLOCKED[] = new int[] { 1037, 1021, 1033, 1052, 1026, 1022, 1013, 1016,
			1008 };

	/**
	 * Row menus built in isCacheable. Both stay null for controller ids other than 10005 and
	 * 10001, and for 10001 both fields hold the same menu.
	 */
	public EnumSource contactList = null;
	public EnumSource groupList = null;

	/**
	 * 10005 has separate bars for unblocked (1032) and blocked (1033) contacts, matching the
	 * options lists above.
	 */
	private static final int MENU_BAR_10005_CONTACTS[] = new int[] { 1056, 1027, 1052, 1032 };
	private static final int MENU_BAR_10005_GROUPS[] = new int[] { 1056, 1027, 1052, 1033 };
	private static final int MENU_BAR_10001[] = new int[] { 1056, 1027, 1052 };

	/**
	 * Selection shared by the menu and dialog handlers. prepareSelected sets both or neither, and
	 * openContactView needs both.
	 */
	public Contact selectedBuddy = null;
	public StatusFormatter selectedGroup = null;

	/**
	 * Builds the buddy table and the context menus.
	 */
	public boolean isCacheable() {
		// Builds the view and always returns true. Other methods find the table by tag 302, so
		// that tag must stay unique in the root panel.
		super.isCacheable();

		Widget2 panel = getRootPanel();
		final TableView table = new TableView(this, this);
		table.tag = 302;
		table.setBackgroundRgb(0xFFFFFF);
		table.styleId = -1;
		table.useAltColors = true;
		table.backgroundColor2 = 0xAAAAAA;
		table.setBackground(0xFFFFFF, (byte) -1);
		table.controller = this;
		table.autoFocus = false;

		Widget2 footer = new Widget2();
		footer.setBackground(0xFFFFFF, (byte) -1);
		table.footerRow = footer;
		panel.addChild(table);

		// For 10001 groupList is the same object as contactList, so onScreenReady shows one menu
		// for blocked and unblocked contacts alike.
		if (viewId == 10005) {
			contactList = new EnumSource(null, this, MENU_BAR_10005_CONTACTS, null, 1);
			groupList = new EnumSource(null, this, MENU_BAR_10005_GROUPS, null, 1);
		} else if (viewId == 10001) {
			contactList = new EnumSource(null, this, MENU_BAR_10001, null, 1);
			groupList = contactList;
		}

		return true;
	}// end of isCacheable()

	public void buildContent() {
		if (Config.simpleMode) {
			setKey1Focus(1);
			setKey3Focus(2);
		} else {
			// The center key becomes 1027 only when the active row is a contact. onResult maps
			// 1027 to openContactView.
			setKey1Code(1118);
			// a selected contact row gets the open-contact command
			int centerkey = 2;
			TableView buddyTable = (TableView) getRootPanel().findById(302);
			if (buddyTable != null) {
				TableCell activeItem = buddyTable.getActiveItem();
				centerkey = (activeItem instanceof ContactListItem) ? 1027 : 2;
			}
			setKey3Code(centerkey);
		}
	}// end buildContent()

	public final void onPanelAttached(final Widget2 panel) {
		super.onPanelAttached(panel);
		final Rect r = panel.getBounds();
		final int topBarOffset = getHeaderHeight();
		// The table fills the panel below the header. With a panel 320 high and a header 40 high,
		// it sits at y 40 and is 280 high.
		TableView buddyTable = (TableView) panel.findById(302);
		if (buddyTable != null) {
			Rect tr = buddyTable.getBounds();
			tr.origin.x = 0;
			tr.origin.y = topBarOffset;
			tr.size.width = r.size.width;
			tr.size.height = r.size.height - topBarOffset;
			buddyTable.setBounds(tr);
			Widget2 footer = buddyTable.footerRow;
			if (footer != null) {
				footer.setSizeXY(r.size.width, bottomMargin);
			}
			buddyTable.setBottomMargin(bottomMargin);
		}
		pushOffset = topBarOffset;

		refreshContent();
	}// End of onPanelAttached(final Widget2 panel)

	public final void onAppear() {
		System.out.println("***************tester viewWillAppear***************");

		// Clears the busy UI left from an earlier visit unless busy2 is still set.
		if (!((ScreenBase) controller).busy2) {
			resetPushState();
		}
		super.onAppear();

		boolean skipPosting = false;
		boolean setCredentials = false;

		// with no contacts yet and fresh credentials, start the validation timer
		if (((BaseChatApp) screen).createContactStore().count() == 0) {
			// The credentials flag is consumed here, so the busy UI and timer start once per
			// sign-in, and only while the contact store is empty.
			setCredentials = SetCredentialsViewController.isActive;
			if (setCredentials) {
				SetCredentialsViewController.isActive = false;
				((ScreenBase) controller).busy2 = true;
				setPushIconFirst(1023);

				// 15 * 60 * 1000 = 900000 ms. runMethod(1023) then stops the busy UI after 15
				// minutes even if nothing else did.
				Config.timer.scheduleCallback(this, 1023, 15 * 60 * 1000L);
			}
		}

		leftButton.setSlot(47, 0);
		rightButton.setSlot(43, 0);
		refreshContent();
		// These four registrations must match the removals in onDestroy.
		NotificationManager.addListener(this, 22, (BaseChatApp) screen);
		NotificationManager.addListener(this, 23, screen);
		NotificationManager.addListener(this, 26, screen);
		NotificationManager.addListener(this, 45, screen);
		AlertViewManager alerts = (AlertViewManager) ComponentRegistry.getAlertManager(viewId);
		alerts.attach(this);
		AccountInfo prefs = (AccountInfo) controller.state;
		// With an active account whose email is a valid username, the screen goes straight to that
		// conversation and drops the busy UI.
		if (prefs.active) {
			String barename = prefs.email;
			if (((BaseChatApp) screen).isValidUsername(barename)) {
				resetPushState();
				skipPosting = true;
				String buddyId = screen.checkTrimDomain(barename);
				ConversationViewController cvc = (ConversationViewController) ComponentRegistry
						.getConversationView(viewId);
				cvc.clearInput();
				cvc.selectConversation(buddyId);
				presentModal(cvc);
			}
		}

		// The busy UI stays up only when busy2 is set and no conversation was opened.
		if (skipPosting || !((ScreenBase) controller).busy2) {
			resetPushState();
		}
	}// End of onAppear()

	public final void refreshLayout() {
		relayout();
	}// end of refreshLayout()

	public final Widget2 getContentPanel() {
		// In simple mode there is no content panel to report, so this returns null.
		if (!Config.simpleMode) {
			final Widget2 panel = getView();
			return panel.findById(302);
		}
		return null;
	}// end of getContentPanel()

	public final void onDestroy() {
		super.onDestroy();
		// Mirrors the registrations made in onAppear.
		NotificationManager.removeListener(this, 22, (BaseChatApp) screen);
		NotificationManager.removeListener(this, 23, screen);
		NotificationManager.removeListener(this, 26, screen);
		NotificationManager.removeListener(this, 45, screen);
		AlertViewManager alerts = (AlertViewManager) ComponentRegistry.getAlertManager(viewId);
		alerts.detach(this);
		resetPushState();

		System.out.println("***************tester viewWillDisAppear***************");
	}// End of onDestroy()

	public final TableCell getCell(final TableView table, final int section, final int position) {
		TableCell cell = null;
		// A cell that has left the screen is taken back from the table's pool; else a new one is
		// made.
		ContactListItem buddyCell = (ContactListItem) table.findItemByName("buddyCell");
		if (buddyCell == null) {
			buddyCell = new ContactListItem("buddyCell", this);
		}
		Contact contact = null;
		if ((BaseChatApp) screen != null) {
			GroupStore bl = ((BaseChatApp) screen).buddyList;
			Group group = bl.getGroupAt(section);
			if (group != null) {
				Vector membersInGroup = group.getVisibleHashes();
				int count = 0;
				// getRowCount counts overrides or member hashes, not visible hashes. Rows past the
				// visible list get a placeholder contact showing string 1023.
				if (membersInGroup != null && position < membersInGroup.size()) {
					int contactIndex = ((Integer) membersInGroup.elementAt(position)).intValue();

					ContactDatabase cl = ((BaseChatApp) screen).createContactStore();
					contact = cl.getContactById(contactIndex);
				} else {
					// placeholder contact that only shows a status string
					contact = new Contact();
					contact.setUsername(StringResources.getString(1023));
				}

				// set the roster
				buddyCell.roster = (BaseChatApp) screen;
				buddyCell.statusHolder = (ScreenBase) ComponentRegistry.getRosterScreen(viewId);
				if (contact != null) {
					buddyCell.setContact(contact);
					cell = buddyCell;
				}
			}// end group
		}// end roster
		// Null when there is no app or no group for the section.
		return cell;
	}// end getCell(final TableView table, final int section, final int position)

	public final int getRowHeight(final TableView table, final int section, final int position) {
		int h = Math.max(43, 42);
		return h;
	}// end of getRowHeight(final TableView table, final int section, final int position)

	/**
	 * The number of rows in the list for a section.
	 */
	public final int getRowCount(final TableView table, final int section) {
		// Null overrides count as zero rows. With offline contacts shown and no overrides, a group
		// falls back to all member hashes.
		int nameCount = 0;
		if ((BaseChatApp) screen != null) {
			GroupStore bl = ((BaseChatApp) screen).buddyList;
			Group g = bl.getGroupAt(section);
			if (g != null) {
				Vector names = g.getOverrides();
				if (names != null) {
					nameCount = names.size();
				}// end names
				if (nameCount == 0 && ((BaseChatApp) screen).isShowingOffline()) {
					names = g.getMemberHashes();
					nameCount = names.size();
				}// end offline check
			}// end group
		}// end roster
		return (nameCount);
	}// end of getRowCount(final TableView table, final int section)

	/**
	 * The number of sections.
	 */
	public final int getColumns(final TableView table) {
		// Never below 1, so the table keeps one section even with no groups. getTitle then
		// shows "Friends (0/0)".
		int sc = 1;
		if ((BaseChatApp) screen != null) {
			GroupStore bl = ((BaseChatApp) screen).buddyList;
			sc = bl.getCount();
		}// end roster
		return (Math.max(sc, 1));
	}// end of getColumns(final TableView table)

	/**
	 * The title for the header for a section, followed by the " (available/total)" counts.
	 */
	public final String getTitle(final TableView table, final int section) {
		// Stays null when there is no app.
		String title = null;
		Group group = null;
		if ((BaseChatApp) screen != null) {
			GroupStore bl = ((BaseChatApp) screen).buddyList;
			group = bl.getGroupAt(section);
			if (group != null) {
				// countAll adds the unavailable count back, so countMatching equals countContacts.
				// With 3 matching and 2 not, the suffix is " (3/5)".
				int countUnavailable = ((BaseChatApp) screen).createContactStore().countNotMatching(group);
				int countAll = ((BaseChatApp) screen).createContactStore().countContacts(group)
						+ countUnavailable;
				int countMatching = countAll - countUnavailable;
				String appendString = StringUtil.format(" (%s/%s)", new String[] {
						String.valueOf(countMatching), String.valueOf(countAll) });

				int widthAvailable = TextRenderer.textWidth(appendString, table.getOrientation());

				String rawTitle = group.name;
				// The title is cut to one line in the width left after the suffix, so the counts
				// always stay visible.
				int maxTextWidth = table.getTextWidth(section) - widthAvailable;
				// for 10007 in English the group is always titled "Friends"
				if (viewId == 10007 && ProviderHolder.getProvider().getLocale().substring(0, 2).equals("en")) {
					rawTitle = "Friends";
				}
				String truncatedString = TextRenderer.wrapText(rawTitle, maxTextWidth, 1,
						table.getOrientation());
				title = truncatedString + appendString;
			}// end group
			// Fallback for the extra section getColumns reports when there are no groups.
			// Both counts are zero, giving "Friends (0/0)".
			if (group == null) {
				int count_Available = 0;
				int count_Total = 0;
				int countUnavailable = count_Total - count_Available;
				String appendString = StringUtil.format(" (%s/%s)", new String[] {
						String.valueOf(countUnavailable), String.valueOf(count_Total) });
				int widthAvailable = TextRenderer.textWidth(appendString, table.getOrientation());
				String rawTitle = "Friends";
				int maxTextWidth = table.getTextWidth(section) - widthAvailable;
				String truncatedString = TextRenderer.wrapText(rawTitle, maxTextWidth, 1,
						table.getOrientation());
				title = truncatedString + appendString;
			}

		}// end roster
		return title;
	}// end of getTitle(final TableView table, final int section)

	public final int getRowSpan(final TableView table, final int section, final int row) {
		return (-1);
	}// end getRowSpan(final TableView table, final int section, final int row)

	/**
	 * Opens the conversation with the contact of the given cell.
	 */
	public final void configureCell(final TableCell item, final TableView table, final int section, final int row) {
		// Rows without a contact, or whose contact has no username, do nothing.
		if (item != null && item instanceof ContactListItem) {
			ContactListItem cell = ((ContactListItem) item);
			Contact contact = cell.contact;
			if (contact != null) {
				ViewController cv = ComponentRegistry.getConversationView(viewId);
				if (cv != null) {
					String fqBuddy = null;
					if (contact.getUsername() != null) {
						fqBuddy = contact.getUsername();
						ImChatData chatData = ((BaseChatApp) screen).createConversationList().findByUsername(fqBuddy);
						ScreenBase bsv = (ScreenBase) controller;
						ImChatData activeChatData = bsv.chatData;
						// clear the input unless the same chat thread stays active
						if (activeChatData != null && chatData != null) {
							if (activeChatData != null
									&& chatData != null
									&& activeChatData.threadId != chatData.threadId) {
								((ConversationViewController) cv).clearInput();
							}// end thread check
						} else {
							((ConversationViewController) cv).clearInput();
						}// end thread check
						bsv.setSelectedKey(contact);
						bsv.chatData = chatData;

						presentModal(cv);
					}// end username check
				}// end cv
			}
		}
	}// end configureCell(final TableCell item, final TableView table, final int section, final int row)

	public final int getCellHeight(final TableView table, final int row) {
		return (30);
	}// end getCellHeight(final TableView table, final int row)

	public final void onScreenReady(Widget2 destPanel) {
		super.onScreenReady(destPanel);

		try {

			// Tag 211 opens the user's own profile.
			if (destPanel == getRootPanel().findById(211)) {
				System.out.println("tester getting myprofile controller");
				ViewController myProfileController = (ViewController) ComponentRegistry
						.getMyProfileController(viewId);
				presentModal(myProfileController);

			} else {

				// Tag 8127644 marks a control inside a contact row, whose grandparent is the row
				// item. Blocked contacts get groupList, others contactList, each attached with a
				// quarter of the root height.
				if (destPanel.tag == 8127644) {
					Object destObj = destPanel.parent.parent;
					if (destObj != null) {

						if (destObj instanceof ContactListItem) {
							selectedBuddy = ((ContactListItem) destObj).contact;
							selectedGroup = ((BaseChatApp) screen).statusFormatter;
							if (selectedBuddy.blocked) {
								groupList.onAttach(this.getRootPanel(), (getRootPanel().getHeight() / 4));
							} else {
								contactList.onAttach(this.getRootPanel(), (getRootPanel().getHeight() / 4));
							}
						}

					}
				}
			}
		}

		catch (Exception e) {
			// Any exception is printed and dropped, so it never reaches the caller.
			System.out.println(" tester Exception in BuddyViewController ");
			e.printStackTrace();
		}
	}

	public final void onKey1() {
		presentModal((ViewController) ComponentRegistry.getBuddyListEditor(viewId));
	}

	public final void onRightSoftKey() {
		presentModal(ComponentRegistry.getHomeController(viewId));
	}

	public void onKey2() {
		openGroupEditor();
	}

	public final void onKey3() {
		openContactView();
	}

	private void openGroupEditor() {
		presentModal(ComponentRegistry.getGroupEditor(viewId));
	}

	public final void prepareSelected() {
		System.out.println("BuddyViewController prepareSelected");
		// Simple mode leaves the previous selection untouched.
		if (Config.simpleMode) {
			return;
		}

		// Both are cleared first so a stale selection never survives. They are set again only when
		// the table is anchored and the active row is a contact.
		selectedBuddy = null;
		selectedGroup = null;
		TableView buddyTable = (TableView) getRootPanel().findById(302);
		if (buddyTable.isAnchored()) {
			TableCell activeItem = (TableCell) buddyTable.getActiveItem();
			if (activeItem != null && activeItem instanceof ContactListItem) {
				selectedBuddy = ((ContactListItem) activeItem).contact;
				selectedGroup = ((BaseChatApp) screen).statusFormatter;
			}
		}
	}// end prepareSelected

	private void openContactView() {
		prepareSelected();

		if (selectedBuddy == null || selectedGroup == null)
			return;
		ContactListViewController clc = (ContactListViewController) ComponentRegistry
				.getContactListController(viewId);
		clc.setData(selectedBuddy, selectedGroup);
		presentModal(clc);
	}// end openContactView

	public int[] getLayoutIds() {
		if (Config.simpleMode) {
			return CONFIG_MENU;
		}
		// check for selection
		if (viewId == 10005) {
			// Building the menu also refreshes the selection that onResult and the dialogs act on
			// later.
			prepareSelected();
			if (selectedBuddy != null) { // the items are contacts
				// if we're blocked
				if (selectedBuddy.blocked) {
					return (MENU_10005_BLOCKED);
				} else {
					return (MENU_10005_UNBLOCKED);
				}
			} else {
				return (MENU_10005_EMPTY);
			}
		} else if (viewId == 10001) {
			prepareSelected();
			if (selectedBuddy != null) { // the items are contacts
				return (MENU_10001);
			} else {
				return (MENU_10001_EMPTY);
			}
		} else // other/default
		{
			return (MENU_10001);
		}
	}// end getLayoutIds()

	public final void refreshContent() {
		Widget2 content = getRootPanel().findById(302);
		if (content != null) {
			TableView buddyListContent = (TableView) content;
			buddyListContent.reloadAll();
			// An empty contact store shows string 1180 over the list. topOffset is set to the
			// header height first.
			if (((BaseChatApp) screen).createContactStore().count() == 0) {
				final int topBarOffset = getHeaderHeight();
				pushOffset = topBarOffset;
				String noContactsString = StringResources.getString(1180);
				showMessage(noContactsString, 103);
			} else {
				clearMessage();
			}
			System.out.println(" i m in buddyviewcontroller.java *****");
		}
	}// end refreshContent()

	public void onNotification(final RequestContext notification) {

		System.out.println("*****notification.getNameHashCode(); + " + notification.id);
		if (notification != null) {
			super.onNotification(notification);
			int notificationType = notification.id;
			System.out.println("notification.getNameHashCode(); " + notificationType);
			switch (notificationType) {
				case 23:
					try {
						Thread.sleep(3000);

					} catch (InterruptedException ie) {
						ie.printStackTrace();
					}
					break;
				// Types 22 and 45 refresh only while pendingKey is not 1099.
				case 22:
				case 45:
					if (notification.payload == (BaseChatApp) screen) {
						// update the list
						if (pendingKey != 1099) {
							refreshContent();
							if (pendingKey != 1099) {
								resetPushState();
							}
						}// end ready for update
					}
					break;
				// Refreshes the existing row items in place without reloading the table, and only
				// while the screen is neither busy2 nor dirty2.
				case 24:
					if (notification.payload == (BaseChatApp) screen) {
						// update the list
						if (!((ScreenBase) controller).busy2 && !((ScreenBase) controller).dirty2) {
							Widget2 content = getRootPanel().findById(302);
							if (content != null) {
								TableView table = (TableView) content;
								TableCell[] items = (table != null) ? table.getItems() : null;
								if (items != null) {
									for (int i = 0; i < items.length; i++) {
										if (items[i] instanceof ContactListItem) ((ContactListItem) items[i]).refreshText();
									}
								}// end items
							}// end content
						}// end ready for update
					}
					break;
				// Full reload under the same busy2 and dirty2 condition. Notification types
				// without a case are ignored.
				case 26:
					if (notification.payload == (BaseChatApp) screen) {
						// update the list
						if (!((ScreenBase) controller).busy2 && !((ScreenBase) controller).dirty2) {
							refreshContent();
							return;
						}// end ready for update
					}
					break;
				case 48:
					return;
			}// end notification type
		}// end notification
	}// end onNotification(final RequestContext notification)

	public void showAddContactDialog() {
		String promptString = StringResources.getString(1053);
		DialogScreen dialog = new DialogScreen(null, promptString, this, DialogScreen.buttonKeys);
		// Tag 303 routes the answer in onItemAdded to the add branch.
		dialog.tag = 303;
		dialog.activateScreen();
	}// end showAddContactDialog()

	public void showRemoveContactDialog() {
		String promptString = StringResources.getString(1218);
		DialogScreen dialog = new DialogScreen(null, promptString, this, DialogScreen.buttonKeys);
		// Tag 304 routes the answer to the remove branch.
		dialog.tag = 304;
		dialog.activateScreen();
	}// end showRemoveContactDialog()

	private void applyBuddyAction(boolean remove) {
		// for 10007 the selection is not refreshed here
		if (viewId != 10007) {
			prepareSelected();
		}
		if (selectedBuddy != null) {
			// 10005 passes the remove flag and 10007 always passes false. 10001 moves the contact
			// back to the group named first in getGroups, and skips when that name is null. Other
			// ids do nothing.
			switch (viewId) {
				case 10005:
					((ScreenBase) controller).getTypedModel().removeBuddy(selectedBuddy, remove);
					break;
				case 10007:
					((ScreenBase) controller).getTypedModel().removeBuddy(selectedBuddy, false);
					break;
				case 10001:
					String[] oldGroups = selectedBuddy.getGroups();
					if (oldGroups[0] != null) {
						Group oldGroup = ((BaseChatApp) screen).buddyList.getGroup(oldGroups[0]);
						((ScreenBase) controller).getTypedModel().removeBuddyFromGroup(selectedBuddy, oldGroup);
					}
					break;
			}// end viewId
		}// end selectedBuddy check
	}// end applyBuddyAction(boolean remove)

	public void onResult(EnumSource oMenu, int commandId) {
		super.onResult(oMenu, commandId);
		int id = commandId;
		System.out.println("buttonId " + commandId);
		switch (id) {
			case 1026:
				openGroupEditor();
				break;
			case 1052:
				// Outside simple mode, 1052 needs a selected contact.
				if (Config.simpleMode) {
					showAddContactDialog();
				} else if (selectedBuddy != null) {
					showAddContactDialog();
				}
				break;
			case 1016:

				System.out.println("  i m in signout case of buddyviewcontroller");
				signOut();
				break;
			case 1022:
				// Going invisible shows the busy UI with string 1023. A later 22 or 45
				// notification can clear it.
				ImClient nm = ((ScreenBase) controller).getTypedModel();
				nm.setInvisible(true);
				((ScreenBase) controller).busy2 = true;

				setPushIconFirst(1023);
				break;
			case 1037:
				presentModal((ViewController) ComponentRegistry.getMyProfileController(viewId));
				break;
			case 1032:
				// The selection is re-read before acting. 1032 acts only on an unblocked contact,
				// and 1033 only on a blocked one.
				prepareSelected();
				ScreenBase bsv = (ScreenBase) ComponentRegistry.getRosterScreen(viewId);
				ImClient imClient = bsv.getTypedModel();
				if (!selectedBuddy.blocked) {
					imClient.subscribeTo(selectedBuddy.getUsername());
				}
				break;

			case 1033:
				prepareSelected();
				bsv = (ScreenBase) ComponentRegistry.getRosterScreen(viewId);
				imClient = bsv.getTypedModel();
				if (selectedBuddy.blocked) {
					imClient.renameBuddy(selectedBuddy);
				}
				break;

			case 1027:
				if (Config.simpleMode) {
					openContactView();
				} else if (selectedBuddy != null) {
					openContactView();
				}
				break;

			case 1008:

				System.out.println(" im am exit from buddyview controller.java");
				showExitDialog((ItemListener) this);
				break;
			case 1013:
				presentModal((ViewController) ComponentRegistry.getNotificationsController(viewId));
				break;
			case 1021:
				presentModal((ViewController) ComponentRegistry.getBuddyListEditor(viewId));
				break;
		}// end switch

	}// end onResult(EnumSource oMenu, int commandId)

	public final void onItemAdded(DialogScreen dialogScreen, int buttonId) {
		super.onItemAdded(dialogScreen, buttonId);
		// it has two different commands for different positive results
		if (dialogScreen.tag == 303) {
			// For 10005, confirming the add dialog (button 1074) opens the remove dialog instead
			// of acting.
			if (viewId == 10005) {
				if (buttonId == 1074)
					showRemoveContactDialog();
			} else {
				if (buttonId == 1074)
					applyBuddyAction(false);
			}
		} else if (dialogScreen.tag == 304) {
			// For 10007, confirming subscribes to the selected contact, and any other button does
			// nothing.
			if (viewId == 10007) {
				if (buttonId == 1074) {
					ImClient nm = ((ScreenBase) controller).getTypedModel();
					nm.subscribeTo(selectedBuddy.getUsername());
				}// end subscribe
			} else {
				// Any button applies the action; only 1074 sets the remove flag.
				applyBuddyAction(buttonId == 1074);
			}
		}
	}// end onItemAdded(DialogScreen dialogScreen, int buttonId)

	public final boolean onKeyPress(int keyCode, int eventType) {
		boolean accepted = false;
		TableView buddyTable;
		ScreenBase bsv;
		switch (eventType) {

			// Event types 0, 1 and 4 go to the table.
			case 0:
			case 1:
			case 4:
				buddyTable = (TableView) getRootPanel().findById(302);
				if (buddyTable != null) {
					accepted = buddyTable.onKeyPress(keyCode, eventType);
				}// end table
				break;
			case 2:
				tapCount++;
				if (Config.debug && tapCount > 10) {
					tapCount = 0;
				}// end debugging
				break;
			case 3:
				// Type 3 is always consumed. It opens the home screen only while the roster screen
				// is active.
				bsv = (ScreenBase) ComponentRegistry.getRosterScreen(viewId);
				if (bsv.active) {
					presentModal(ComponentRegistry.getHomeController(viewId));
				}
				accepted = true;
				break;
			default:
				tapCount = 0;
				break;
		}// end key type
		// Events not consumed here go to the base class.
		if (accepted == false) {
			super.onKeyPress(keyCode, eventType);
		}
		return (accepted);
	}// end onKeyPress(int keyCode, int eventType)

	public final boolean isCellSelectable(TableView table, int section, int position) {
		return true;
	}

	public final boolean hasMenu() {
		// The menu indicator shows only while there are unread conversations.
		if (((BaseChatApp) screen).getFilterMode() > 0)
			return true;
		return false;
	}

	public final boolean isCollapsible(TableView table, int row) {
		return true;
	}// end isCollapsible(TableView, int)

	public final int getCollapsedIcon(TableView table, int index) {
		return (91);
	}// end getCollapsedIcon(TableView table, int index)

	public final int getExpandedIcon(TableView table, int index) {
		return (90);
	}// end getExpandedIcon(TableView table, int index)

	public final void onCellClicked(final TableView table, final int section, final int position) {
		if (!Config.simpleMode) {
			// Keeps the center key in step with the newly clicked row.
			buildContent();
		}
	}// end onCellClicked(final TableView table, final int section, final int position)

	public final void runMethod(int tag) {

		switch (tag) {
			// Ends the busy UI started by onAppear. Other tags are ignored.
			case 1023:
				System.out.println("***************tester runMethod***************");
				resetPushState();
				break;
		}// end switch
	}// end runMethod(int tag)

}// End of class BuddyViewController
