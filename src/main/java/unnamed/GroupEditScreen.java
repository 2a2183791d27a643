/*
 * TableView calls back into the delegate and source methods here, and most of them return fixed
 * values describing one section with one row of height 58. onKey1 runs its checks in order: empty
 * input, then the app's username rule, then the user's own id. The first failure shows a dialog
 * and stops. If all pass, the normalized name goes to the conversation controller registered for
 * viewId, and that controller replaces this modal.
 */
package unnamed;

/**
 * Screen with a single text field for entering a user name; on confirm it
 * opens a conversation with that user.
 */
public final class GroupEditScreen extends SubAppView implements NotificationListener, TableDelegate, ItemSource, EventHandler
{
	public GroupEditScreen() {
		this.setTitle(StringResources.getString(1026));
	}

	public final Widget2 createPanel() {
		final TableView _tableView = new TableView(this, this);
		// Selection mode 1 also makes DividerItem cells ignore keys.
		_tableView.setSelectionMode(1);
		// An empty widget of height bottomMargin serves as the footer; onPanelAttached later gives
		// it the table's content width.
		final Widget2 setSizeXYBottomMargin = new Widget2();
		setSizeXYBottomMargin.setSizeXY(0, this.bottomMargin);
		_tableView.footerRow = setSizeXYBottomMargin;
		return _tableView;
	}

	/**
	 * The superclass result is ignored, so this screen is always cacheable.
	 */
	public final boolean isCacheable() {
		super.isCacheable();
		return true;
	}
	
	/**
	 * Key 1 is the same either way; only key 3 changes with Config.touchDevice.
	 */
	public final void buildContent() {
		if (Config.touchDevice) {
			this.setKey1Code(1116);
			this.setKey3Focus(3);
			return;
		}
		this.setKey1Code(1116);
		this.setKey3Code(1056);
	}

	public final void onAppear() {
		super.onAppear();
		((TableView) this.getRootPanel()).reloadAll();
		// Listens for notifications 9 and 11 while the screen is shown.
		NotificationManager.addListener(this, 9, null);
		NotificationManager.addListener(this, 11, null);
	}

	/**
	 * Clears the field found by id 1 and removes both listeners added in onAppear.
	 */
	public final void onDestroy() {
		super.onDestroy();
		((TextFieldEditor) this.getView().findById(1)).setText("");
		NotificationManager.removeListener(this, 9, null);
		NotificationManager.removeListener(this, 11, null);
	}

	public final TableCell getCell(final TableView tableView, final int section, final int row) {
		StatusPanel panel;
		// Reuses the cell already in the table by name, so repeated calls keep one text field and
		// its contents. Its label gets tag 1, the same value that onKey1 and onDestroy pass to
		// findById.
		if ((panel = (StatusPanel) tableView.findItemByName("FormTextTableViewCell")) == null) {
			panel = new StatusPanel("FormTextTableViewCell", this);
		}
		((Widget2) panel.statusLabel).tag = 1;
		panel.statusLabel.constraints = 1;
		// Only view ids 10001, 10005, 10007 and 10009 set a title; any other view keeps the
		// panel's current title.
		if (this.viewId == 10001) {
			panel.setTitle(StringResources.getString(1069));
		} else if (this.viewId == 10005) {
			panel.setTitle(StringResources.getString(1068));
		} else if (this.viewId == 10007) {
			panel.setTitle(StringResources.getString(1066));
		} else if (this.viewId == 10009) {
			panel.setTitle(StringResources.getString(1067));
		}
		return panel;
	}

	public final void configureCell(final TableCell listItem, final TableView tableView, final int n, final int n2) {
	}

	public final int getCellHeight(final TableView tableView, final int n) {
		return 0;
	}

	public final int getRowSpan(final TableView tableView, final int n, final int n2) {
		return 0;
	}

	public final int getColumns(final TableView tableView) {
		return 1;
	}

	public final int getRowCount(final TableView tableView, final int n) {
		return 1;
	}

	public final int getRowHeight(final TableView tableView, final int n, final int n2) {
		return 58;
	}

	public final String getTitle(final TableView tableView, final int n) {
		return null;
	}

	public final void onKey1() {
		final String textTrim;
		if (StringUtil.isEmpty(textTrim = ((TextFieldEditor) this.getView().findById(1)).getText())) {
			new DialogScreen(null, StringResources.getString(1134), this, 1010).activateScreen();
			return;
		}
		if (!((BaseChatApp) this.screen).isValidUsername(textTrim)) {
			// The error string id follows the same viewId mapping as the titles, and falls back to
			// 1065 for other views.
			int n = 1065;
			if (this.viewId == 10001) {
				n = 1164;
			} else if (this.viewId == 10005) {
				n = 1163;
			} else if (this.viewId == 10007) {
				n = 1165;
			} else if (this.viewId == 10009) {
				n = 1166;
			}
			new DialogScreen(null, StringResources.getString(n), this, 1010).activateScreen();
			return;
		}
		String normalizeName;
		// The comparison is case-insensitive and runs after checkTrimDomain, so entering one's own
		// id in any case, or with a suffix the app strips, is refused.
		if ((normalizeName = this.screen.checkTrimDomain(textTrim)).toLowerCase().equals(this.screen.getUserId().toLowerCase())) {
			new DialogScreen(null, StringResources.getString(1121), this, 1010).activateScreen();
			return;
		}
		// The controller registered for viewId is used as a ConversationViewController; its input
		// is cleared before the conversation is selected.
		ViewController controller;
		((ConversationViewController) (controller = ComponentRegistry.getCuComponent(this.viewId))).clearInput();
		((ConversationViewController) controller).selectConversation(normalizeName);
		// Captured before dismissModal() and used after it to present the conversation.
		final ViewController parent = this.parentController;
		this.dismissModal();
		parent.presentModal(controller);
	}

	public final void onKey2() {
		this.dismissModal();
	}

	/**
	 * Back acts as confirm and runs the same checks as key 1.
	 */
	public final void onBackPressed() {
		this.onKey1();
	}

	public final void onKey3() {
		this.onKey2();
	}

	public final boolean onKeyPress(final int n, final int n2) {
		boolean b = false;
		// Codes 0, 1 and 4 go to the root panel. Codes 7, 8 and 9 close the screen but leave b
		// false, so the superclass also sees them. Anything still unhandled falls through to
		// super.onKeyPress.
		switch (n2) {
		case 0:
		case 1:
		case 4: {
			Widget2 rootPanel;
			if ((rootPanel = this.getRootPanel()) != null) {
				b = rootPanel.onKeyPress(n, n2);
				break;
			}
			break;
		}
		case 7:
		case 8:
		case 9: {
			this.onKey2();
			break;
		}
		}
		if (!b) {
			b = super.onKeyPress(n, n2);
		}
		return b;
	}

	public final boolean isCellSelectable(final TableView tableView, final int n, final int n2) {
		return true;
	}

	public final void onCellClicked(final TableView tableView, final int n, final int n2) {
	}

	public final boolean onSubmit(final TextFieldEditor textFieldEditor, final int n, final int n2, final String s) {
		return false;
	}

	public final boolean onCheck(final TextFieldEditor textFieldEditor) {
		return false;
	}

	public final boolean onConsume(final TextFieldEditor textFieldEditor) {
		return false;
	}

	public final void onSelect(final TextFieldEditor textFieldEditor) {
	}

	public final void onThemeChanged(final int n) {
		super.onThemeChanged(n);
		if (TextFieldEditor.getInstance() != null) {
			this.applyText(TextFieldEditor.getInstance());
		}
	}

	public final void onIndexChanged(final TextFieldEditor textFieldEditor, final int n) {
		this.setNativePanelShowing(false);
		this.layoutContent();
	}

	public final void onPanelAttached(final Widget2 widget2) {
		final TableView tableView = (TableView) widget2;
		final Widget2 footerRow;
		if ((footerRow = tableView.footerRow) != null) {
			// The width is only known once the table is attached, so the footer created in
			// createPanel is resized here.
			footerRow.setSizeXY(tableView.getContentWidth(), this.bottomMargin);
		}
		tableView.setBottomMargin(this.bottomMargin);
	}

	public final void onToggle(final TextFieldEditor textFieldEditor, final boolean b) {
	}

	private void applyText(final TextFieldEditor textFieldEditor) {
		Widget2 rootPanel;
		// Scrolls only when the native panel is up and the editor sits inside this screen's table.
		if (this.nativePanelShowing && (rootPanel = this.getRootPanel()) != null && rootPanel.isAncestorOf(textFieldEditor)) {
			((TableView) rootPanel).scrollToComponent(textFieldEditor);
		}
	}
}
