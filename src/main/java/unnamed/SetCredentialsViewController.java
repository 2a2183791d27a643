/*
 * Runs a sign-in form whose username, password and checkbox cells are served lazily, through
 * getCell, into a TableView tagged 12. The cells are cached in fields, and the checkbox flags are
 * reloaded from the screen account. doSignIn collects the fields, writes them to the account
 * through submitCredentials and calls tryLogin. startSigningIn then shows a progress dialog and
 * starts a timeout thread. Notifications registered in onAppear close the wait and refresh the
 * form. signingIn, signInAttempt and controller.busy are shared between the UI callbacks and the
 * timeout thread.
 */
package unnamed;

import com.bridatix.common.CommonAppMidlet;

import java.util.Calendar;

import javax.microedition.midlet.MIDlet;

/**
 * Sign-in form: username and password fields plus the option checkboxes,
 * laid out as a grouped table.
 */

public abstract class SetCredentialsViewController extends SubAppView implements NotificationListener, TableDelegate, ItemSource, MessageSink, EventHandler {

    /**
     * Set by onScreenChanged from viewId. getCell uses it as the username cell title only when
     * that cell is first set up, so it must be set before the table first asks for the username
     * row.
     */
    public String title2 = null;
    /**
     * Host-choice menu, created on first use from getHostKeys(). The same instance is reused by
     * configureCell, onSubmit and showOptionsMenu, and onResult recognises its replies by
     * identity.
     */
    private EnumSource optionsMenu = null;

    /**
     * Cached cells: getCell returns these before searching the table, and it runs their one-time
     * setup only while the field is still null. onDestroy and onSignInFailed null them, so the
     * next getCell call runs that setup again from the account.
     */
    public StatusPanel usernameCell = null;
    public StatusPanel passwordCell = null;
    public LabeledTextField rememberPasswordCell = null;
    /**
     * Mirrors the remember-password checkbox. It is loaded from screen.isEnabled() and written
     * back through account.setEnabled in submitCredentials.
     */
    public boolean rememberPassword = false;

    public LabeledTextField invisibleCell = null;
    public LabeledTextField autoSignInCell = null;
    /**
     * Loaded from isConnected() on the account. submitCredentials passes it to onPasswordToggle.
     */
    public boolean autoSignIn = false;

    public LabeledTextField pushEnableCell = null;
    /**
     * Loaded from isPaused() on the account. submitCredentials writes it back through setHidden.
     */
    public boolean pushEnable = false;

    /**
     * Set by showRetryDialog. applyPending acts only when it is 1, and onSignInFailed wipes
     * persistent stores only when it is 0. Both methods reset it to 0.
     */
    private int pendingAction = 0;
    /**
     * Counts key events of type 2. onKeyPress resets it on any type other than 0, 1, 2 and 4.
     */
    private int tapCount = 0;

    public static boolean isActive = true;

    /**
     * Filled by doSignIn and consumed by finishSignIn. pendingPassword is null when the password
     * cell still holds the fixed string that getCell writes for accounts where isValidDate()
     * holds.
     */
    private String pendingUsername = null;
    private String pendingPassword = null;
    /**
     * True while a startSigningIn timeout is pending. Any notification handled with a ScrollView
     * table clears it, and so does finishLoginProcess; once it is cleared, the timeout thread does
     * nothing when it wakes.
     */
    private boolean signingIn = false;
    /**
     * Incremented on each startSigningIn, and each timeout thread captures the value it produced.
     * For example, if attempts 1 and 2 are started, thread 1 wakes with attempt 1 while the field
     * is 2, and it skips its reset. The field is volatile so that the timeout thread reads the UI
     * thread's latest write.
     */
    private volatile int signInAttempt = 0;

    static {
        int[] keys = {1056, 1011};
    }

    /**
     * Static reader of signingIn, used by the anonymous timeout thread.
     */
    public static final boolean isSigningIn(SetCredentialsViewController controller) {
        return controller.signingIn;
    }

    public SetCredentialsViewController() {
        setTitle(StringResources.getString(1015));
    }

    /**
     * Hook that receives the auto-sign-in flag on every submitCredentials call. It is empty here.
     */
    public void onPasswordToggle(boolean checked) {

    }

    /**
     * Supplies the array that getLayoutIds returns.
     */
    public abstract int[] getDefaultKeys();

    /**
     * Each of hasHeader and hasFooter that returns true adds one row to section 3 in getRowCount.
     */
    public boolean hasHeader() {
        return true;
    }

    public boolean hasFooter() {
        return false;
    }

    /**
     * Switches on viewId and ignores newScreen. For view ids not listed, title2 keeps its previous
     * value.
     */
    public final void onScreenChanged(int newScreen) {
        switch (viewId) {
            case 10001:
                title2 = StringResources.getString(1069);
                break;
            case 10005:
                title2 = StringResources.getString(1068);
                break;
            case 10007:
                title2 = StringResources.getString(1219);
                break;
            case 10009:
                title2 = StringResources.getString(1210);
                break;
        }
    }

    /**
     * Final and false, so the domain branches in getRowCount, canAutoSignIn, saveCredentials and
     * onResult do not run in this class.
     */
    public final boolean isDomainEnabled() {
        return false;
    }

    /**
     * Final and null, so canAutoSignIn returns false and isKnownHost matches nothing.
     */
    public final int[] getHostKeys() {
        return null;
    }

    public final int[] getLayoutIds() {
        return getDefaultKeys();
    }

    /**
     * Builds the table that every findById(12) lookup in this class expects, and attaches it to
     * the root panel. The empty footer row created here is sized later by onPanelAttached.
     */
    public final boolean isCacheable() {
        super.isCacheable();

        final Widget2 root = getRootPanel();

        final TableView table = new TableView(this, this);
        table.tag = 12;
        table.setSelectionMode(1);
        root.addChild(table);

        table.footerRow = new Widget2();

        return true;
    }

    /**
     * Returns the table only on non-touch devices. Touch devices get null.
     */
    public final Widget2 getContentPanel() {
        if (!Config.touchDevice) {
            return getRootPanel().findById(12);
        }

        return null;
    }

    /**
     * Swaps the first and third soft-key codes between touch and non-touch devices.
     */
    public final void buildContent() {
        System.out.println("setKeys");
        if (Config.touchDevice) {
            setKey1Code(1015);
            setKey3Code(1135);
        } else {
            setKey1Code(1118);
            setKey3Code(1015);
        }
    }

    /**
     * Stretches table 12 over the whole panel below headerH, which is 0. The footer row takes the
     * panel width and bottomMargin. For example, a 240×320 panel gives a table at (0,0) sized
     * 240×320.
     */
    public final void onPanelAttached(Widget2 panel) {
        final Rect bounds = panel.getBounds();

        final int headerH = 0;

        final Widget2 list = getView().findById(12);
        if (list != null) {
            TableView table = (TableView) list;
            Rect content = list.getBounds();

            content.origin.x = 0;
            content.origin.y = headerH;

            content.size.width = bounds.size.width;
            content.size.height = bounds.size.height - headerH;
            table.setBounds(content);

            Widget2 footerPanel = table.footerRow;
            if (footerPanel != null) {
                footerPanel.setSizeXY(bounds.size.width, bottomMargin);
            }

            table.setBottomMargin(bottomMargin);
        }
    }

    /**
     * reloadState is skipped while controller.busy is set, so a pending login is not disturbed by
     * resetPushState. The flags are read again after super.onAppear, and the table is reloaded to
     * show them.
     */
    public final void onAppear() {
        if (!controller.busy) {
            reloadState();
        }

        super.onAppear();

        autoSignIn = ((BaseChatApp) screen).isConnected();
        pushEnable = ((BaseChatApp) screen).isPaused();
        rememberPassword = screen.isEnabled();

        final Widget2 list = getView().findById(12);
        if (list != null) {
            TableView table = (TableView) list;
            table.reloadAll();
        }

        // Ids 20, 21 and 23 are registered with screen as the source, and the rest with null.
        // onDestroy removes 20, 21, 23, 9, 11, 46 and 48 with the same sources.
        NotificationManager.addListener(this, 36, null);
        NotificationManager.addListener(this, 35, null);
        NotificationManager.addListener(this, 20, screen);
        NotificationManager.addListener(this, 21, screen);
        NotificationManager.addListener(this, 23, screen);
        NotificationManager.addListener(this, 9, null);
        NotificationManager.addListener(this, 11, null);
        NotificationManager.addListener(this, 46, null);
        NotificationManager.addListener(this, 48, null);

        // isSetupNeeded returns false only after it has shown its clock dialog, so push setup runs
        // in every other case.
        if (isSetupNeeded()) {
            startPushSetup();
        }

    }

    /**
     * Returns false only when the provider has no valid time and the device year is below 2011.
     * For example, year 2005 without valid time shows the dialog and returns false, while year
     * 2005 with valid time returns true.
     */
    public final boolean isSetupNeeded() {
        Calendar calendar = Calendar.getInstance();
        int year = calendar.get(Calendar.YEAR);
        // a device clock before 2011 is treated as not set
        if (!ProviderHolder.getProvider().hasValidTime() && year < 2011) {
            DialogScreen ds = new DialogScreen(null, StringResources.getString(1183), this, 1010);
            ds.activateScreen();
            return false;
        }
        return true;
    }

    /**
     * Opens the database first. The registry session is dereferenced only when Config.pushEnabled
     * is true, because the && test stops early. startSigningIn runs in both branches but does
     * nothing unless controller.busy is set.
     */
    private void startPushSetup() {
        screen.ensureDbOpen();
        boolean signInStarted = false;
        BaseItem session = ComponentRegistry.getCvFromRegistry(viewId);
        System.out.println("No push");
        if (Config.pushEnabled && session.enabled && ((BaseChatApp) screen).isConnected()) {
            doSignIn();
            signInStarted = true;
        }
        startSigningIn();
        if (!signInStarted) {
            // When no sign-in was started, getPayload runs on a separate thread, so onAppear does
            // not wait for it.
            new Thread("SetCredentialsViewController.viewDidAppear instantiate transport client") {
                public final void run() {
                    ComponentRegistry.getCvFromRegistry(viewId).getPayload();
                }
            }.start();
        }
    }

    /**
     * Does nothing, so notification listeners stay registered until onDestroy.
     */
    public final void onDisappear() {
    }

    /**
     * Takes focus away from an open text editor before the cells are dropped. Nulling the cells
     * and flags makes the next getCell calls rebuild and reinitialise every cell.
     */
    public final void onDestroy() {
        super.onDestroy();

        final Component active = FocusManager.getInstance().getActiveScreen();
        if (active != null && active instanceof TextFieldEditor) {
            active.unfocus();
        }

        usernameCell = null;
        passwordCell = null;
        rememberPasswordCell = null;
        invisibleCell = null;
        autoSignInCell = null;
        pushEnableCell = null;
        rememberPassword = false;
        autoSignIn = false;
        pushEnable = false;

        NotificationManager.removeListener(this, 20, screen);
        NotificationManager.removeListener(this, 21, screen);
        NotificationManager.removeListener(this, 23, screen);
        NotificationManager.removeListener(this, 9, null);
        NotificationManager.removeListener(this, 11, null);
        NotificationManager.removeListener(this, 46, null);
        NotificationManager.removeListener(this, 48, null);
    }

    /**
     * Serves rows by section: 0 is the upgrade notice, 1 is the domain text, 2 holds username and
     * password, and 3 holds the checkboxes. Each cell is looked up first in its field, then in the
     * table by name, and is created only if both searches fail. Any section or row not handled
     * returns null.
     */
    public TableCell getCell(final TableView table,
            int area, int idx) {

        TableCell provided = null;

        final BaseApp app = BaseApp.findById(viewId);

        switch (area) {
            case 0: // warning

                // The section 0 and section 1 text cells are not cached in fields, so they are
                // found again by name on each call.
                provided = table.findItemByName("UpgradeAvailableTableViewCell");
                if (provided == null) {
                    provided = new TableCell("UpgradeAvailableTableViewCell");
                    provided.setText(StringResources.getString(1049));
                    provided.setAlpha(1);
                    provided.setLines(8);
                    provided.setSpacing(10);

                    provided.setMode(3);
                }
                break;

            case 1:
                provided = table.findItemByName("DomainTypeTableViewCell");
                if (provided == null) {
                    provided = new TableCell("DomainTypeTableViewCell");
                    provided.setText(StringResources.getString(1071));
                    provided.setSpacing(10);
                    provided.setAlpha(1);
                    provided.setLines(8);

                    provided.setMode(3);
                }
                break;

            case 2:
                switch (idx) {
                    case 0:
                        StatusPanel sp = usernameCell;
                        if (sp == null) {
                            sp = (StatusPanel) table.findItemByName("FormTextTableViewCellUsername");
                        }

                        if (sp == null) {
                            sp = new StatusPanel("FormTextTableViewCellUsername", this);
                        }

                        // usernameCell is assigned before saveCredentials, because saveCredentials
                        // does nothing while that field is null. With an app present, it fills the
                        // name and domain from screen.getUserId().
                        if (usernameCell == null) {
                            sp.statusLabel.constraints = 1;
                            sp.setTitle(title2);
                            usernameCell = sp;
                            if (app != null) {
                                saveCredentials(null, null);
                            }
                        }
                        provided = sp;

                        break;

                    case 1: {
                        StatusPanel fp = passwordCell;
                        if (fp == null) {
                            fp = (StatusPanel) table.findItemByName("FormTextTableViewCellPassword");
                        }

                        if (fp == null) {
                            fp = new StatusPanel("FormTextTableViewCellPassword", this);

                            fp.setTitle(StringResources.getString(1070));
                            fp.statusLabel.setSecureMode(true);
                            fp.statusLabel.constraints = 1;

                        }

                        // For accounts where isValidDate() holds, the cell gets a fixed string
                        // instead of the stored token. doSignIn compares against that same string
                        // and sends no password when it is unchanged.
                        if (passwordCell == null) {
                            if (app != null) {
                                if (((BaseChatApp) screen).isValidDate()) {
                                    fp.setText("x982m8%d");
                                } else {
                                    fp.setText(app.getToken());
                                }
                            }
                            passwordCell = fp;
                        }
                        provided = fp;
                        break;
                    }
                }
                break;

            case 3:
                switch (idx) {
                    case 0: {
                        LabeledTextField lp = rememberPasswordCell;
                        if (lp == null) {
                            lp = (LabeledTextField) table.findItemByName("FormCheckboxTableViewCellPassword");
                        }
                        if (lp == null) {
                            lp = new LabeledTextField("FormCheckboxTableViewCellPassword", this);
                            lp.setText2(StringResources.getString(1017));
                        }
                        if (rememberPasswordCell == null) {
                            // Receives the current rememberPassword flag through setEditable,
                            // once, when the cell is first cached.
                            lp.setEditable(rememberPassword);
                            rememberPasswordCell = lp;
                        }
                        provided = lp;

                        break;

                    }

                    case 1: {
                        LabeledTextField ifield = invisibleCell;
                        if (ifield == null) {
                            ifield = (LabeledTextField) table.findItemByName("FormCheckboxTableViewCellInvisible");
                        }

                        if (ifield == null) {
                            // Created with a null listener, so deliver never sees it.
                            // submitCredentials reads its state directly through textField.isOn().
                            ifield = new LabeledTextField("FormCheckboxTableViewCellInvisible", null);
                            ifield.setText2(StringResources.getString(1018));
                        }
                        if (invisibleCell == null) {
                            ifield.setEditable(((BaseChatApp) screen).isFavorite());
                            invisibleCell = ifield;
                        }
                        provided = ifield;
                        break;
                    }

                    case 2: {
                        // The add methods fill the field only when table 12 exists. If it does
                        // not, the field stays null and so does the returned cell.
                        addAutoSignInCell();
                        provided = autoSignInCell;
                        break;
                    }

                    case 3: {
                        addPushCell();
                        provided = pushEnableCell;
                        break;
                    }
                }
                break;
        }

        return provided;
    }

    /**
     * Uses the same field, then name, then create lookup as getCell. onToggleOff also calls it, so
     * that the auto-sign-in checkbox exists before it is cleared.
     */
    public final void addAutoSignInCell() {
        final TableView table = (TableView) getRootPanel().findById(12);
        if (table != null) {
            LabeledTextField lp = autoSignInCell;
            if (lp == null) {
                lp = (LabeledTextField) table.findItemByName("FormCheckboxTableViewCellAutoSignIn");
            }
            if (lp == null) {
                lp = new LabeledTextField("FormCheckboxTableViewCellAutoSignIn", this);
                lp.setText2(StringResources.getString(1020));
            }
            if (autoSignInCell == null) {
                lp.setEditable(autoSignIn);
                autoSignInCell = lp;
            }
        }
    }

    /**
     * Mirrors addAutoSignInCell for the push checkbox, with pushEnable as its initial flag.
     */
    public final void addPushCell() {
        final TableView table = (TableView) getRootPanel().findById(12);
        if (table != null) {
            LabeledTextField lp = pushEnableCell;
            if (lp == null) {
                lp = (LabeledTextField) table.findItemByName("FormCheckboxTableViewCellPushEnable");
            }
            if (lp == null) {
                lp = new LabeledTextField("FormCheckboxTableViewCellPushEnable", this);
                lp.setText2(StringResources.getString(1171));
            }
            if (pushEnableCell == null) {
                lp.setEditable(pushEnable);
                pushEnableCell = lp;
            }
        }
    }

    /**
     * True only when host keys exist, the typed username has no '@', and either domains are
     * disabled or the domain part is empty. usernameCell is dereferenced only after keys is found
     * non-null.
     */
    private boolean canAutoSignIn() {
        final int[] keys = getHostKeys();
        if (keys != null) {
            final String user = usernameCell.getStatusText();
            int idx = user.indexOf('@');
            if (idx < 0
                    && (!isDomainEnabled() || isDomainEnabled() && StringUtil.isEmpty(usernameCell.getPresenceText()))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Section 0 resets the app settings and returns. Section 1 opens the host menu at a quarter of
     * the root height; for example, a root height of 320 opens it at 80.
     */
    public final void configureCell(final TableCell cell,
            final TableView itemSource,
            final int section,
            final int row) {

        switch (section) {
            case 0:
                ((CommonAppMidlet) Config.midlet).settings.resetSettings();
                return;
            case 1:
                if (optionsMenu == null) {
                    optionsMenu = new EnumSource(null, this, getHostKeys(), null, 1);
                }
                optionsMenu.onAttach(getView(), getRootPanel().getHeight() / 4);
                break;
        }
    }

    /**
     * Both getCellHeight and getRowSpan return 0 for every section.
     */
    public final int getCellHeight(final TableView itemSource,
            int section) {
        return 0;
    }

    public final int getRowSpan(final TableView itemSource,
            int section,
            int row) {
        return 0;
    }

    /**
     * The four sections, 0 to 3, match the areas that getCell and getRowCount handle.
     */
    public final int getColumns(final TableView itemSource) {
        return 4;
    }

    /**
     * Sections 0 and 1 have one row or none. Section 2 has 3 rows for view 10009 and 2 otherwise.
     * Section 3 starts at 1 and gains a row each for header, footer, and tabs on views 10001 and
     * 10005. For example, header only with tabs on view 10001 gives 3 rows: remember, invisible
     * and auto-sign-in. Any other section number gets 2.
     */
    public final int getRowCount(final TableView itemSource,
            int section) {
        int val = 2;
        switch (section) {
            case 0:
                if (StringUtil.hasText(Config.midlet.getAppInfo().getUpgradeUrl())) {
                    val = 1;
                } else {
                    val = 0;
                }
                break;

            case 1:
                if (isDomainEnabled()) {
                    val = 1;
                } else {
                    val = 0;
                }
                break;

            case 2:
                if (viewId == 10009) {
                    val = 3;
                } else {
                    val = 2;
                }
                break;

            case 3:
                val = 1;

                if (hasHeader()) {
                    val++;
                }

                if (hasFooter()) {
                    val++;
                }

                if (Config.showTabs) {
                    if (viewId == 10001 || viewId == 10005) {
                        val++;
                    }
                }
                break;
        }
        return val;
    }

    /**
     * Section 2 rows are 58 high. Section 3 rows measure the row's label in the shared emptyStyle
     * widget at the cell width and keep at least 52; for example, a label that wraps to 70 gives
     * 70, while one measuring 40 gives 52. emptyStyle is overwritten on every call.
     */
    public final int getRowHeight(final TableView itemSource,
            int section,
            int row) {

        if (section == 2) {
            return 58;
        } else if (section == 3) {
            final int width = itemSource.getCellWidth();
            final int height = 52;

            emptyStyle.setSizeXY(width, height);
            switch (row) {
                case 0: {
                    emptyStyle.setText2(StringResources.getString(1017));
                    break;
                }
                case 1: {
                    emptyStyle.setText2(StringResources.getString(1018));
                    break;
                }
                case 2: {
                    String title = StringResources.getString(1020);
                    emptyStyle.setText2(title);
                    break;
                }
                case 3: {
                    String title = StringResources.getString(1171);
                    emptyStyle.setText2(title);
                    break;
                }
            }
            emptyStyle.setWidth(width);
            if (emptyStyle.getHeight() < height) {
                return height;
            } else {
                return emptyStyle.getHeight();
            }
        } else {
            return 52;
        }
    }

    public final String getTitle(final TableView itemSource,
            final int section) {
        return null;
    }

    /**
     * Soft key 1 starts a sign-in.
     */
    public final void onKey1() {
        doSignIn();
    }

    /**
     * Signs out when the third soft key currently carries code 1012. Otherwise it shows the
     * version popup.
     */
    public final void onKey2() {
        final int key3Code = getKey3Code();
        if (key3Code == 1012) {
            signOut();
        } else {
            FocusManager.getInstance().showVersionPopup();
        }
    }

    /**
     * Unlike doSignIn, this path does no pending-login (busy) check, no empty-field check and no domain
     * trimming.
     */
    private void doSignInNow() {
        // Runs on notification 46. For accounts where isValidDate() holds, no password is passed
        // on.
        String password = null;
        String username = null;

        username = buildCredentials();

        if (passwordCell != null) {
            password = passwordCell.getStatusText();
        } else {
            password = screen.getToken();
        }

        final BaseChatApp account = (BaseChatApp) screen;

        if (account.isValidDate()) {
            submitCredentials(username, null);
        } else {
            submitCredentials(username, password);
        }
    }

    /**
     * With code 1012 on the third soft key, it signs out; with any other code, it starts a
     * sign-in.
     */
    public final void onKey3() {
        final int key3Code = getKey3Code();
        if (key3Code == 1012) {
            signOut();
        } else {
            doSignIn();
        }
    }

    /**
     * Presents the registry's progress view only if it is not already the modal controller, and
     * reloads the form only in that case.
     */
    private void refreshSignIn() {
        final ViewController progressView = ComponentRegistry.getEvComponent(viewId);
        if (modalController != progressView) {
            presentModal(progressView);
            reloadState();
        }
    }

    /**
     * Types 0, 1 and 4 go to table 12 first. Any event the table does not consume, and every other
     * type, falls through to the superclass.
     */
    public final boolean onKeyPress(int code, int type) {
        boolean result = false;

        switch (type) {
            case 2: {
                // In debug builds the counter returns to 0 on the eleventh type-2 event, once it
                // exceeds 10. Without debug it keeps growing.
                tapCount++;
                if (!Config.debug) {
                    break;
                }
                if (tapCount <= 10) {
                    break;
                }
                tapCount = 0;
                break;
            }

            case 0:
            case 1:
            case 4: {
                final Widget2 table = getRootPanel().findById(12);
                if (table != null) {
                    result = table.onKeyPress(code, type);
                }
                break;
            }

            default: {
                tapCount = 0;
                break;
            }
        }
        if (!result) {
            result = super.onKeyPress(code, type);
        }
        return result;
    }

    /**
     * Notifications are handled here only when table 12 is a ScrollView; otherwise every one goes
     * to the superclass. Inside that branch, signingIn is cleared before the id is examined, even
     * for ids that fall to the default case.
     */
    public final void onNotification(RequestContext ev) {
        if (ev != null) {

            boolean updated = false;

            final Widget2 root = getView().findById(12);

            if (root instanceof ScrollView) {
                ScrollView scrollView = (ScrollView) root;

                int notification = ev.id;
                updated = true;

                signingIn = false;

                switch (notification) {
                    case 9:
                    case 11: {
                        // The rect travels in the attributes. Id 9 shrinks the scroll view by the
                        // rect's height and centres a focused editor that is a direct child. Id 11
                        // grows it back by the same height. For example, 320 minus a 120 rect
                        // gives 200, and the matching 11 restores 320.
                        Object obj = ev.attributes.get("NOTI_PROP_RECT");
                        if (obj instanceof Rect) {
                            Rect keyboard = (Rect) obj;

                            Rect viewRect = scrollView.getBounds();

                            if (notification == 9) {
                                viewRect.size.height -= keyboard.size.height;
                                scrollView.setBounds(viewRect);
                                final Component active = FocusManager.getInstance().getActiveScreen();
                                if (active != null && active instanceof TextFieldEditor) {
                                    Widget2 activePanel = (Widget2) active;
                                    if (activePanel.parent == scrollView) {
                                        scrollView.centerOn(activePanel.getBounds());
                                    }
                                }
                            } else {
                                viewRect.size.height += keyboard.size.height;
                                scrollView.setBounds(viewRect);
                            }
                        }
                        break;
                    }
                    // Shows the progress view, if it is not already shown, and refreshes the form.
                    case 20:
                        refreshSignIn();
                        break;

                    // Closes any modal and clears busy before showing the error. The dialog text
                    // comes from the NOTI_SIGNIN_ERROR attribute, which may be null if the
                    // attribute is absent.
                    case 21: {
                        if (modalController != null) {
                            dismissModal();
                        }
                        reloadState();
                        controller.busy = false;

                        if (ev.attributes != null) {
                            String message = (String) ev.attributes.get("NOTI_SIGNIN_ERROR");
                            DialogScreen ds = new DialogScreen(null, message, this, 1010);
                            ds.activateScreen();
                        }
                        break;
                    }
                    case 23:
                        reloadState();
                        break;

                    // Ids 35 and 36 reload the form, clear busy, mark the view idle and close any
                    // modal.
                    case 35:
                    case 36:
                        reloadState();
                        controller.busy = false;

                        ServiceRegistry.setIdle(viewId);
                        if (modalController != null) {
                            dismissModal();
                        }
                        break;

                    case 46: {
                        doSignInNow();
                        break;
                    }
                    // Counted as handled, so it is not forwarded, but it does nothing.
                    case 48: {
                        break;
                    }
                    // Marks the notification unhandled so the superclass receives it.
                    default: {
                        updated = false;
                        break;
                    }
                }
            }
            if (!updated) {
                super.onNotification(ev);
            }
        }
    }

    /**
     * setEnabled is written before updateAccount. The password is dropped for accounts where
     * isValidDate() holds. The invisible state is taken from the checkbox only if that cell
     * exists. commit runs last, after every setter.
     */
    private void submitCredentials(String userid, String password) {
        final BaseChatApp account = (BaseChatApp) screen;
        account.setEnabled(rememberPassword);

        if (account.isValidDate()) {
            account.updateAccount(userid, null, rememberPassword);
        } else {
            account.updateAccount(userid, password, rememberPassword);
        }

        if (invisibleCell != null) {
            account.setFavorite(invisibleCell.textField.isOn());
        }

        onPasswordToggle(autoSignIn);
        account.setHidden(pushEnable);

        account.getSubAppState().commit();
    }

    /**
     * Joins the typed name and the domain text with no separator; for example, "abc" and "def"
     * give "abcdef". Without a username cell it falls back to the account's stored user id.
     */
    private String buildCredentials() {
        String user = null;
        if (usernameCell != null) {
            final String userName = usernameCell.getStatusText();

            final String domainName = usernameCell.getPresenceText();

            user = userName;
            if (domainName != null) {
                user = new StringBuffer(String.valueOf(user)).append(domainName).toString();
            }

        } else {
            user = ((BaseChatApp) screen).getUserId();
        }
        return user;
    }

    /**
     * Returns at once while a login is pending (controller.busy). It disables the registry entry
     * before the blocked-provider check, so the entry stays disabled even when that check stops
     * the sign-in. A NullPointerException anywhere in the sequence is routed to onSignInFailed.
     */
    public final void doSignIn() {
       try
        {
            DebugLog.log("entered SetCred.doSignIn");
            if (controller.busy) {
                return;
            }

            DebugLog.log("SetCred.doSignIn after isSigningIn check");

            ComponentRegistry.getCvFromRegistry(viewId).enabled = false;

            if (ProviderHolder.getProvider().isBlocked()) {
                ByteUtils.showAlert(StringResources.getString(1093));

                return;
            }

            String passText = null;
            String userText = null;

            userText = buildCredentials();

            userText = screen.checkTrimDomain(userText);

            if (passwordCell != null) {
                passText = passwordCell.getStatusText();
            } else {
                passText = ((BaseChatApp) screen).getToken();
            }

            // For accounts where isValidDate() holds, a newly typed password (anything other than
            // the fixed string) turns auto-subscribe off.
            if (((BaseChatApp) screen).isValidDate() && !passText.equals("x982m8%d") && passwordCell != null) {
                ((BaseChatApp) screen).setAutoSubscribe(false);
            }

            DebugLog.log("SetCred.doSignIn before username/pw empty check");
            // && binds tighter than ||, so an empty username always fails, while an empty password
            // fails only when isValidDate() is false. For example, username "abc" with password ""
            // passes if isValidDate() holds and shows the dialog if it does not.
            if (StringUtil.isEmpty(userText) ||
                    (StringUtil.isEmpty(passText)) &&
                    !screen.isValidDate()) {
                DialogScreen ds = new DialogScreen(null, StringResources.getString(1039), this, 1010);
                ds.activateScreen();
                return;
            }

            // The fixed string on an account where isValidDate() holds means no password is
            // stored. Any other text is stored as typed.
            if ("x982m8%d".equals(passText) && screen.isValidDate()) {
                pendingUsername = userText;
                pendingPassword = null;
            } else {
                pendingUsername = userText;
                pendingPassword = passText;
            }

            final BaseChatApp account = (BaseChatApp) screen;

            final ImClient model = ((ScreenBase) controller).getTypedModel();

            model.setStatus(userText);

            // lastStatus keeps its old value only for accounts where isValidDate() holds and the
            // password is empty or the fixed string.
            if (!account.isValidDate() || StringUtil.hasText(passText) && !"x982m8%d".equals(passText)) {
                model.lastStatus = passText;
            }

            finishSignIn(userText, passText, account, model);

            // Progress starts only after tryLogin accepts, and startSigningIn further requires
            // controller.busy.
            if (account.tryLogin()) {
                startSigningIn();
            }
        } catch (NullPointerException n) {
            onSignInFailed();
            return;
        }
    }

    /**
     * Stores pendingUsername and pendingPassword through submitCredentials, so doSignIn must set
     * both fields before calling it.
     */
    private void finishSignIn(String userText, String passText, BaseChatApp account, ImClient model) {
        submitCredentials(pendingUsername, pendingPassword);

        account.isPaused();
    }

    /**
     * Does nothing unless controller.busy is set. The country test reads characters 3–4 and 0–1 of
     * the provider's code, so the code must be at least 5 characters long or substring throws. For
     * example, a code whose characters 3–4 are "NO" changes the first message parameter.
     */
    private void startSigningIn() {
        System.out.println("Signin process 1111");
        if (controller.busy) {
            System.out.println("Signin process 2222");
            String[] params = new String[2];

            params[0] = BaseApp.errorMessage(viewId);

            String countryCode = ProviderHolder.getProvider().getCountryCode();

            final String country = countryCode.substring(3, 5);
            if (country.equalsIgnoreCase("DE") || country.equalsIgnoreCase("CH") || country.equalsIgnoreCase("NO")
                    || countryCode.substring(0, 2).equalsIgnoreCase("DE") || countryCode.substring(0, 2).equalsIgnoreCase("CH") || countryCode.substring(0, 2).equalsIgnoreCase("NO")) {
                params[0] = "Talk";
            }
            params[1] = buildCredentials();

            String message = ByteUtils.format(StringResources.getString(1019), params);
            System.out.println("Signin process 3333");

            // signingIn and the new attempt number are set before the thread starts, so the
            // thread's check sees them.
            signingIn = true;
            final int attempt = ++signInAttempt;

            // Waits 180000 ms, which is three minutes. An interrupt only ends the wait early; the
            // attempt check still runs afterwards. If the attempt is still current and pending,
            // the thread clears busy, ends the login and reports a dialog when the payload is not
            // connected.
            final Thread thread = new Thread() {
                public final void run() {
                    try {
                        final long millis = 180000L;
                        Thread.sleep(millis);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // Show error on login timeout
                    if (SetCredentialsViewController.isSigningIn(SetCredentialsViewController.this) && attempt == signInAttempt) {
                        reloadState();
                        final ScreenBase session = (ScreenBase) ComponentRegistry.getCvFromRegistry(screen.appId);
                        session.busy = false;
                        finishLoginProcess(false);

                        if (!ComponentRegistry.getCvFromRegistry(screen.appId).getPayload().isConnected()) {
                            DialogScreen ds = new DialogScreen(null, StringResources.getString(1044), null, 1010);
                            ds.activateScreen();
                        }
                    }
                }
            };
            thread.start();

            // The progress dialog is shown after the timeout thread has started.
            showDialog(message, Resources.getInstance().getStringRes(67, viewId), 1012);
        }
    }

    /**
     * Ends the wait of this form: closes the progress dialog (or the sign-out notice) through
     * resetPushState, reads the stored account back into the checkbox flags and cells, and
     * reloads table 12.
     */
    public final void reloadState() {
        // The flags are read from the account before they are pushed into the cells, in the same
        // order onAppear uses.
        resetPushState();

        rememberPassword = screen.isEnabled();
        autoSignIn = ((BaseChatApp) screen).isConnected();
        pushEnable = ((BaseChatApp) screen).isPaused();
        if (rememberPasswordCell != null) {
            rememberPasswordCell.textField.setChecked(rememberPassword);
        }
        if (invisibleCell != null) {
            invisibleCell.textField.setChecked(((BaseChatApp) screen).isFavorite());
        }
        if (autoSignInCell != null) {
            autoSignInCell.textField.setChecked(autoSignIn);
        }
        if (pushEnableCell != null) {
            pushEnableCell.textField.setChecked(pushEnable);
        }

        final TableView table = (TableView) getRootPanel().findById(12);
        if (table != null) {
            table.reloadAll();
        }
    }

    /**
     * Ends a sign-in attempt: the timeout no longer fires and the login is no longer pending.
     * With cancel set (the progress dialog's cancel button) the attempt is stopped by signOut.
     */
    private void finishLoginProcess(boolean cancel) {
        // Both flags are cleared before signOut, so the pending timeout stands down even on
        // cancel.
        signingIn = false;
        controller.busy = false;
        if (cancel) {
            signOut();
        }
    }

    /**
     * Remembers the state for applyPending and onSignInFailed. Tag 16 is how onItemAdded routes
     * this dialog's button presses.
     */
    public final void showRetryDialog(int state) {
        this.pendingAction = state;
        final DialogScreen ds = new DialogScreen(null, StringResources.getString(1041), this, DialogScreen.MODE_OK);
        ds.secondaryMode = true;
        ds.tag = 16;
        ds.activateScreen();
    }

    /**
     * Blocks the calling thread for 2.5 s. With pendingAction 0 it deletes every persistent store
     * (ignoring failures), resets the session and refreshes the midlet. Otherwise it keeps only
     * the username, saving a null password with remember off, drops the cells so they rebuild, and
     * clears hidden. In both cases the session is reset and the table reloaded.
     */
    public final void onSignInFailed() {
        try
        {
            Thread.sleep(2500L);
        }
        catch (InterruptedException localInterruptedException) {}
        if (this.pendingAction == 0) {
            try
            {
                PersistentStore.deleteAllStores();
            }
            catch (Exception e) {}
            ((ScreenBase) this.controller).getTypedModel().resetSession();
            Config.midlet.refresh();
        }
        else if (this.usernameCell != null)
        {
            String user = this.usernameCell.getStatusText();
            String domain = this.usernameCell.getPresenceText();
            if (domain != null) {
                user = new StringBuffer(String.valueOf(user)).append(domain).toString();
            }
            ((BaseChatApp) this.screen).updateAccount(user, null, false);

            this.usernameCell = null;
            this.passwordCell = null;
            this.rememberPasswordCell = null;
            this.invisibleCell = null;
            this.autoSignInCell = null;
            this.pushEnableCell = null;
            ((BaseChatApp) this.screen).setHidden(false);
        }
        final ScreenBase session = (ScreenBase) this.controller;
        final ImClient model = session.getTypedModel();

        model.resetSession();
        final TableView table = (TableView) getRootPanel().findById(12);
        if (table != null) {
            table.reloadAll();
        }
        this.pendingAction = 0;
    }

    private boolean isKnownHost(String domain) {
        boolean known = false;
        final int[] keys = getHostKeys();
        if (keys != null) {
            for (int i = 0; i < keys.length; i++) {
                String entry = StringResources.getString(keys[i]);
                if (entry != null && entry.length() > 0 && entry.charAt(0) == '@' && domain.charAt(0) != '@') {
                    entry = entry.substring(1);
                }
                if (StringUtil.equalsIgnoreCaseText(domain, entry)) {
                    known = true;
                    break;
                }
            }
        }
        return known;
    }

    private void saveCredentials(String nameSrc, String domainSrc) {
        if (this.usernameCell != null)
        {
            if (nameSrc == null) {
                nameSrc = this.screen.getUserId();
            }
            String name = null;
            String domain = domainSrc;
            if (!isDomainEnabled())
            {
                name = nameSrc;
            }
            else
            {
                String[] parts = splitCredentials(nameSrc);
                if (parts != null)
                {
                    name = parts[0];
                    if (parts.length > 1)
                    {
                        if (isKnownHost(parts[1])) {
                            domain = parts[1];
                        } else {
                            name = nameSrc;
                            domain = null;
                        }
                    }
                }
            }
            this.usernameCell.setText(name);
            if ((StringUtil.hasText(domain)) && (domain.length() > 0) && (domain.charAt(0) != '@')) {
                domain = new StringBuffer(String.valueOf('@')).append(domain).toString();
            }
            if (Config.rtlLayout) {
                this.usernameCell.setPresence(domain, 2);
            } else {
                this.usernameCell.setPresence(domain, 0);
            }
        }
    }

    /**
     * Only pendingAction 1 reloads the cells from the account; any other value just resets the
     * field. The order mirrors reloadState, with the token put back into the password cell.
     */
    public final void applyPending()
    {
        if (this.pendingAction == 1)
        {
            saveCredentials(null, null);
            if (this.passwordCell != null) {
                this.passwordCell.setText(((BaseChatApp) this.screen).getToken());
            }
            if (this.rememberPasswordCell != null) {
                this.rememberPasswordCell.textField.setChecked(((BaseChatApp) this.screen).isEnabled());
            }
            if (this.invisibleCell != null) {
                this.invisibleCell.textField.setChecked(((BaseChatApp) this.screen).isFavorite());
            }
            if (this.autoSignInCell != null) {
                this.autoSignInCell.textField.setChecked(((BaseChatApp) this.screen).isConnected());
            }
            if (this.pushEnableCell != null) {
                this.pushEnableCell.textField.setChecked(((BaseChatApp) this.screen).isPaused());
            }
        }
        this.pendingAction = 0;
    }

    /**
     * Splits at every '@'. saveCredentials uses parts 0 and 1 only.
     */
    private String[] splitCredentials(String str) {
        return ByteUtils.split(str, '@');
    }

    /**
     * The branch names cross over: the remember-password toggle runs onToggleOff and the
     * auto-sign-in toggle runs onToggleOn. The flag is updated before the handler so the
     * handler sees the new state.
     */
    public final void deliver(ToggleMessageItem toggle) {
        // Matches the toggle to a cell by reference identity, so a toggle from a cell that is no
        // longer cached is ignored.
        if ((this.rememberPasswordCell != null) && (this.rememberPasswordCell.textField == toggle))
        {
            this.rememberPassword = toggle.isOn();
            onToggleOff(toggle);
        }
        else if ((this.autoSignInCell != null) && (this.autoSignInCell.textField == toggle))
        {
            this.autoSignIn = toggle.isOn();
            onToggleOn(toggle);
        }
        else if ((this.pushEnableCell != null) && (this.pushEnableCell.textField == toggle))
        {
            this.pushEnable = toggle.isOn();
            handlePushToggle(toggle);
        }
    }

    public void onToggleOff(ToggleMessageItem toggle) {
        if (toggle.isOn()) {
            BoolStrings.trueString.equals(((MIDlet) Config.midlet).getAppProperty("umx-do-saved-prompt"));
        } else {
            // Turning remember-password off also clears the auto-sign-in and push checkboxes, with
            // their flags, so neither stays on without it.
            addAutoSignInCell();
            if ((this.autoSignInCell != null) && (this.autoSignInCell.textField.isOn()))
            {
                this.autoSignInCell.textField.setMode((byte) 0, false);
                this.autoSignIn = false;
            }
            addPushCell();
            if ((this.pushEnableCell != null) && (this.pushEnableCell.textField.isOn()))
            {
                this.pushEnableCell.textField.setMode((byte) 0, false);
                this.pushEnable = false;
            }
        }
    }

    /**
     * Runs on every auto-sign-in change, on or off, and forces remember-password on.
     */
    public void onToggleOn(ToggleMessageItem toggle) {
        if (this.rememberPasswordCell != null)
        {
            this.rememberPasswordCell.textField.setMode((byte) 1, false);
            this.rememberPassword = true;
        }
    }

    /**
     * Switching push on shows an information dialog. Either change forces remember-password on.
     */
    public final void handlePushToggle(ToggleMessageItem toggle) {
        if (toggle.isOn()) {
            DialogScreen ds = new DialogScreen(null, StringResources.getString(1172), this, 1010);
            ds.activateScreen();
        }

        if (this.rememberPasswordCell != null)
        {
            this.rememberPasswordCell.textField.setMode((byte) 1, false);
            this.rememberPassword = true;
        }
    }

    /**
     * Both onCheck and canSelectRow accept every editor and row.
     */
    public final boolean onCheck(TextFieldEditor editor) {
        return true;
    }

    public boolean canSelectRow(TableView table, int section, int row) {
        return true;
    }

    /**
     * When the username editor reports valid2 false, the typed text is split again into name and
     * domain before the host menu is offered.
     */
    public final void onToggle(TextFieldEditor editor, boolean valid2) {
        if ((this.usernameCell != null) && (this.usernameCell.statusLabel == editor) && (!valid2))
        {
            saveCredentials(this.usernameCell.getStatusText(), this.usernameCell.getPresenceText());
            showOptionsMenu();
        }
    }

    /**
     * Opens the host menu and consumes the input only when "@" was typed at the end of the
     * username text and canAutoSignIn holds. Any other input returns false so the editor handles
     * it.
     */
    public final boolean onSubmit(TextFieldEditor editor, int key, int count, String sstr) {
        if ((this.usernameCell != null) && (this.usernameCell.statusLabel == editor))
        {
            String str = editor.getText();
            if ((sstr.equals("@")) && (key == str.length()) && (canAutoSignIn()))
            {
                if (this.optionsMenu == null) {
                    this.optionsMenu = new EnumSource(null, this, getHostKeys(), null, 1);
                }
                Widget2 root;
                if ((root = getView().findById(12)) != null) {
                    this.optionsMenu.onAttach(getView(), getRootPanel().getHeight() / 4);
                    return true;
                }
            }
        }
        return false;
    }

    public final void onSelect(TextFieldEditor editor) {}

    public final boolean onConsume(TextFieldEditor editor) {
        return false;
    }

    /**
     * After the superclass change, scrolls the open editor back into view, if one exists.
     */
    public final void onThemeChanged(int size) {
        super.onThemeChanged(size);
        if (TextFieldEditor.getInstance() != null) {
            scrollToEditor(TextFieldEditor.getInstance());
        }
    }

    /**
     * Scrolls only while this view is active and the editor lies inside table 12.
     */
    private void scrollToEditor(TextFieldEditor editor) {
        Widget2 content;
        if (isActive() && (content = getView().findById(12)) != null && content.isAncestorOf(editor)) {
            ((TableView) content).scrollToComponent(editor);
        }
    }

    /**
     * usernameCell is dereferenced without a check, so this must only run while the username cell
     * is cached. The native panel is hidden before the menu opens and the layout is redone.
     */
    public final void onIndexChanged(TextFieldEditor editor, int key) {
        saveCredentials(this.usernameCell.getStatusText(), this.usernameCell.getPresenceText());

        setNativePanelShowing(false);
        showOptionsMenu();
        layoutContent();
    }

    /**
     * Opens the host menu only when canAutoSignIn holds and table 12 is present.
     */
    private void showOptionsMenu() {
        if (canAutoSignIn())
        {
            if (this.optionsMenu == null) {
                this.optionsMenu = new EnumSource(null, this, getHostKeys(), null, 1);
            }
            Widget2 root;
            if ((root = getView().findById(12)) != null) {
                this.optionsMenu.onAttach(getView(), getRootPanel().getHeight() / 4);
            }
        }
    }

    /**
     * Tag 16 is the retry dialog: button 1075 applies the pending state and 1074 runs the failure
     * path. For tag 119, the login is cancelled unless the dialog's input text equals the 1099
     * resource string.
     */
    public final void onItemAdded(DialogScreen ds, int buttonKey)
    {
        super.onItemAdded(ds, buttonKey);
        if (ds.tag == 16)
        {
            if (buttonKey == 1075)
            {
                applyPending();
            }
            else if (buttonKey == 1074)
            {
                onSignInFailed();
            }
        }
        else if (ds.tag == 119)
        {
            ((ScreenBase) this.controller).getTypedModel().statusPanelOn = true;
            finishLoginProcess(!StringResources.getString(1099).equals(ds.getInputText()));
        }
    }

    /**
     * For the host menu, commands that are 0 or less, or equal to 1056, are ignored. 1072 clears
     * the domain and re-types "@" when canAutoSignIn holds. With domains enabled, another command
     * sets the chosen host as the domain. Otherwise the host text is appended to the username.
     * Menu tag 112 maps 1135 to the version popup and 1051 to a settings reset.
     */
    public void onResult(EnumSource menu, int command)
    {
        super.onResult(menu, command);
        if (menu == this.optionsMenu) {
            if ((this.usernameCell != null) && (command > 0) && (command != 1056))
            {
                if (command == 1072)
                {
                    if (Config.rtlLayout)
                    {
                        this.usernameCell.setPresence((String) null, 2);
                    }
                    else
                    {
                        this.usernameCell.setPresence((String) null, 0);
                    }
                    if (canAutoSignIn()) {
                        this.usernameCell.statusLabel.appendText("@");
                    }
                }
                else if (isDomainEnabled())
                {
                    String[] parts;
                    if ((parts = splitCredentials(this.usernameCell.getStatusText())) != null) {
                        this.usernameCell.setText(parts[0]);
                    }
                    if (Config.rtlLayout)
                    {
                        this.usernameCell.setPresence(StringResources.getString(command), 2);
                    }
                    else
                    {
                        this.usernameCell.setPresence(StringResources.getString(command), 0);
                    }
                }
                else
                {
                    this.usernameCell.statusLabel.appendText(StringResources.getString(command));
                }
            }
        }
        else if (menu.tag == 112)
        {
            if (command == 1135)
            {
                FocusManager.getInstance().showVersionPopup();
            }
            else if (command == 1051)
            {
                ((CommonAppMidlet) Config.midlet).settings.resetSettings();
            }
        }
    }

    /**
     * The title depends on whether viewId is 10005. The message is the resource named by type. The
     * text box is aligned 2 for right-to-left layouts and 1 otherwise, with columns and padding
     * set to 0.
     */
    public final void showError(int type)
    {
        String title = null;
        if (this.viewId == 10005) {
            title = StringResources.getString(1130);
        } else {
            title = StringResources.getString(1127);
        }
        Config.dialogShown = true;
        DialogScreen ds = new DialogScreen(title, StringResources.getString(type), this, 1010);

        ItemChooser textBox = ds.textField;
        if (Config.rtlLayout) {
            textBox.setAlignment(2);
        } else {
            textBox.setAlignment(1);
        }
        textBox.setColumns(0);
        textBox.setHorizontalPadding(0);

        ds.activateScreen();
    }

    /**
     * Fills the 1090 format string with the default message. Tagging the dialog with prefix lets
     * onItemAdded tell it apart.
     */
    public final void showAlert(int prefix, int defaultMsg) {
        String prefixStr = StringResources.getString(1090);
        String defaultStr = StringResources.getString(defaultMsg);
        final String msg = ByteUtils.formatOne(prefixStr, defaultStr);
        final DialogScreen ds = new DialogScreen(StringResources.getString(prefix), msg, this, DialogScreen.MODE_INFO);
        ds.tag = prefix;
        ds.activateScreen();
    }

    /**
     * Subclasses supply the click handling for each section and row.
     */
    public abstract void onCellClicked(TableView table, int section, int row);

}
