package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Displayable;

/**
 * One instance fills several roles at once: it is both the table's data source and its delegate
 * (isCacheable passes this twice), the compose field's listener, the listener for the dialogs it
 * opens, the link listener for message cells, and the timer target whose runMethod receives
 * callback 1175.
 */
public final class ConversationViewController extends SubAppView implements TableDelegate, ItemSource, NotificationListener, EventHandler, LinkActionListener, DialogListener {
    /**
     * Set by onAppear after it registers the listeners, and cleared by onDestroy.
     * reloadConversation reads it to decide whether the kind-18 listener for the previous contact
     * must be removed before it re-points that listener.
     */
    private boolean attached = false;
    /**
     * Contact whose kind-18 notifications are subscribed. reloadConversation nulls it, and
     * onNotification case 18 fills it from the registry's selected key, but only in view 10009.
     * layoutConversation gets this value and falls back to the registry's selected key when it is
     * null.
     */
    private Contact currentConversation = null;
    /**
     * Message ids of the shown thread, one per table row in row order. Null means not loaded, and
     * getRowCount then reloads it, so setting it to null forces a fresh read from the
     * store.
     */
    private Vector threadIds = null;
    /**
     * Rectangle taken from notification 9 and cleared by notification 11. layoutSubviews copies it
     * and subtracts its height from the message table's height.
     */
    private Rect bounds = null;
    /**
     * URL held between showConfirmation and the answer to the link dialog. onItemAdded reads it
     * and then clears it, and onDestroy also clears it.
     */
    private String pendingLink = null;
    /**
     * Records whether the native panel was showing when setUpView opened the grid menu, so that
     * disposeContent can show the panel again when the menu closes.
     */
    private boolean restoreKeyboard = false;
    /**
     * Focus target that setUpView saves in builds that are not single-pane. disposeContent
     * refocuses it once the menu is gone.
     */
    private Widget2 cachedView = null;
    /**
     * Menu id sets chosen by getLayoutIds. In each pair the Simple array is used when
     * Config.nativeInput is set and the Full array otherwise. The static block points both
     * variants at the same array in single-pane builds.
     */
    private static int[] menuItemsSimple;
    private static int[] menuItemsFull;
    private static int[] threadMenuSimple;
    private static int[] threadMenuFull;
    private static int[] sendMenuSimple;
    private static int[] sendMenuFull;
    private static int[] callMenuSimple;
    private static int[] callMenuFull;
    /**
     * Buttons of the link confirmation dialog. Only result 1010 opens the link in onItemAdded.
     */
    private static final int[] dialogCodes;
    /**
     * A single animation shared by every instance. playAnimation attaches it to a message cell,
     * hideAnimation stops it, and onDestroy reads m_Running to set Config.animationShowing. It is
     * a different widget from the banner (tag 20) that buildComposeBar creates in the status bar.
     */
    private static AnimatedImageView bannerAnimation;

    static {
        if (Config.singlePane) {
            menuItemsSimple = new int[]{1079};
            menuItemsFull = menuItemsSimple;
        } else {
            menuItemsSimple = new int[]{1078, 1079};
            menuItemsFull = new int[]{1178, 1078, 1079};
        }
        if (Config.singlePane) {
            threadMenuSimple = new int[]{1079, 1104};
            threadMenuFull = threadMenuSimple;
        } else {
            threadMenuSimple = new int[]{1078, 1079, 1104};
            threadMenuFull = new int[]{1178, 1078, 1079, 1104};
        }
        if (Config.singlePane) {
            sendMenuSimple = new int[]{1079, 1103};
            sendMenuFull = sendMenuSimple;
        } else {
            sendMenuSimple = new int[]{1078, 1079, 1103};
            sendMenuFull = new int[]{1178, 1078, 1079, 1103};
        }
        if (Config.singlePane) {
            callMenuSimple = new int[]{1079, 1167};
            callMenuFull = callMenuSimple;
        } else {
            callMenuSimple = new int[]{1078, 1079, 1167};
            callMenuFull = new int[]{1178, 1078, 1079, 1167};
        }
        dialogCodes = new int[]{1012, 1010};
        bannerAnimation = new AnimatedImageView();
    }

    /**
     * Chooses the soft-key menu from the view id and the selected contact. In view 10005 a null
     * contact gives the base set, a blocked contact adds 1167 and any other contact adds 1103. For
     * example, a blocked contact with nativeInput false in a non-single-pane build gives
     * callMenuFull {1178, 1078, 1079, 1167}. View 10001 adds 1104 when the contact is missing or
     * not authorized, and every other view gets the base set.
     */
    public final int[] getLayoutIds() {
        boolean nativeInput = Config.nativeInput;
        Contact contact = ((ScreenBase) this.controller).getSelectedKey();
        if (this.viewId == 10005) {
            if (contact == null) {
                return nativeInput ? menuItemsSimple : menuItemsFull;
            } else if (contact.blocked) {
                return nativeInput ? callMenuSimple : callMenuFull;
            } else {
                return nativeInput ? sendMenuSimple : sendMenuFull;
            }
        } else if (this.viewId == 10001) {
            if (contact == null || !contact.authorized) {
                return nativeInput ? threadMenuSimple : threadMenuFull;
            }
            return nativeInput ? menuItemsSimple : menuItemsFull;
        } else {
            return nativeInput ? menuItemsSimple : menuItemsFull;
        }
    }

    public ConversationViewController(int id) {
        setScreen(id);
    }

    /**
     * Builds the one-to-one status bar, tag 5, holding the avatar (6), the details button (11),
     * the status icon (7), the name label (8), the status label (9) and the banner (20). Only
     * styles and sizes are set here. layoutConversation places each child by looking it up through
     * these tags, so any tag changed here must be changed there too, and the same goes for
     * onScreenReady, which identifies button 11.
     */
    public final Widget2 buildComposeBar() {
        ContentPane statusBar = new ContentPane();
        statusBar.tag = 5;
        statusBar.setImageIndex(44);
        statusBar.onLayoutPass();
        Widget2 avatar = new SpriteItem();
        avatar.tag = 6;
        avatar.setSizeXY(42, 42);
        statusBar.addChild(avatar);
        TextWidget detailsButton = new TextWidget();
        detailsButton.tag = 11;
        detailsButton.setListener(this);
        detailsButton.borderMode = 2;
        detailsButton.setSlot(49, 0);
        detailsButton.setSlot(49, 1);
        detailsButton.onLayoutPass();
        statusBar.addChild(detailsButton);
        SpriteItem statusIndicator = new SpriteItem();
        statusIndicator.tag = 7;
        statusBar.addChild(statusIndicator);
        Label screenName = new Label();
        screenName.tag = 8;
        screenName.setIndent(0);
        screenName.setFontSize(0);
        screenName.setHorizontalPadding(4);
        screenName.onLayoutPass();
        statusBar.addChild(screenName);
        Label statusText = new Label();
        statusText.tag = 9;
        statusText.setIndent(0);
        statusText.setFontSize(0);
        statusText.setHorizontalPadding(4);
        statusBar.addChild(statusText);
        AnimatedImageView banner = new AnimatedImageView();
        banner.tag = 20;
        banner.setImageIndex(5);
        banner.setRepeatCount(2000);
        banner.setFrameDelay(1000L);
        banner.onLayoutPass();
        // The banner starts hidden. startBannerAnimation enables and starts it, and
        // stopBannerAnimation hides it again.
        banner.setDisabled(true);
        statusBar.addChild(banner);
        return statusBar;
    }

    /**
     * Builds the group-chat header, tag 15, holding the icon (18), the button (19), and the two
     * labels (16 and 17) that layoutHeader positions and updateParticipants rewrites. It starts
     * disabled, and layoutSubviews enables it only for group chats.
     */
    private Widget2 buildHeaderBar() {
        ContentPane headerBar = new ContentPane();
        headerBar.tag = 15;
        headerBar.setImageIndex(44);
        SpriteItem headerIcon = new SpriteItem();
        headerIcon.tag = 18;
        headerBar.addChild(headerIcon);
        TextWidget headerField = new TextWidget();
        headerField.tag = 19;
        headerField.setListener(this);
        headerField.borderMode = 2;
        headerField.setSlot(49, 0);
        headerField.setSlot(49, 1);
        headerField.onLayoutPass();
        headerBar.addChild(headerField);
        Label fromText = new Label();
        fromText.tag = 16;
        fromText.setIndent(0);
        fromText.setFontSize(1);
        fromText.setHorizontalPadding(4);
        if (Config.centeredText) {
            fromText.setAlignment(2);
        } else {
            fromText.setAlignment(0);
        }
        headerBar.addChild(fromText);
        Label toText = new Label();
        toText.tag = 17;
        toText.setIndent(0);
        toText.setFontSize(0);
        toText.setHorizontalPadding(4);
        if (Config.centeredText) {
            toText.setAlignment(2);
        } else {
            toText.setAlignment(0);
        }
        headerBar.addChild(toText);
        headerBar.onLayoutPass();
        headerBar.setDisabled(true);
        return headerBar;
    }

    /**
     * Places the status-bar children from left to right: the avatar at (8,8), the details button
     * at (4,4), then the status icon 6 px past the button's right edge, and then the name and
     * status labels, which fill the width up to the banner. For example, a 40-px button puts the
     * icon at x=50, and a 16-px icon moves the text to 66. In a 240-px bar the labels are then
     * 240-66-4=170 wide, less 24 for a 20-px banner, which leaves 146.
     */
    public final void layoutConversation(Contact availableKey) {
        // With no argument the contact comes from the registry's view for this id. If that is also
        // null, the name label shows getMessageText and the status label gets null text.
        if (availableKey == null) {
            availableKey = (Contact) ((ScreenBase) ComponentRegistry.getCvFromRegistry(this.viewId)).getSelectedKey();
        }
        Widget2 avatar = getView().findById(6);
        int offset = 4;
        if (avatar != null) {
            SpriteItem avatarSprite = (SpriteItem) avatar;
            avatarSprite.image = ((BaseChatApp) this.screen).syncTask.getAvatar(availableKey);
            avatarSprite.onLayoutPass();
            avatar.setPosition(8, 8);
        }
        Widget2 detailsButton = getView().findById(11);
        if (detailsButton != null) {
            detailsButton.setPosition(4, 4);
        }
        int textEndX = 4 + (detailsButton.getWidth() + 6);
        // offset is overwritten with the bottom of the name label once that label exists, and the
        // status text is placed 2 px above that bottom.
        offset += 2;
        Widget2 statusField = getView().findById(7);
        if (statusField != null) {
            // -1 is passed on as is when there is no contact, so the icon gets no status image
            // index from the formatter.
            int imageIndex = -1;
            if (availableKey != null) {
                PresenceStatus status = ((BaseChatApp) this.screen).getStatusFor(availableKey.getUsername());
                imageIndex = ((BaseChatApp) this.screen).statusFormatter.getStatusCode(status, availableKey.blocked, false);
            }
            ((SpriteItem) statusField).setImageIndex(imageIndex);
            statusField.onLayoutPass();
            statusField.setPosition(textEndX, 6);
            textEndX += statusField.getWidth();
        }
        Widget2 bannerAnimationWidget = (AnimatedImageView) getView().findById(20);
        // Centres one styleA text line within the status icon's height. For example, a 16-px icon
        // and styleA 12 give (16-12)/2=2, so the name sits at y=8.
        int textOffset = (statusField.getHeight() - TextRenderer.styleA) / 2;
        Widget2 statusBar = getView().findById(5);
        Rect bounds2 = statusBar.getBounds();
        int textWidth = bounds2.size.width - textEndX - 4;
        if (bannerAnimationWidget != null) {
            textWidth -= bannerAnimationWidget.getWidth() + 4;
        }
        Widget2 screenNameField = getView().findById(8);
        if (screenNameField != null) {
            if (availableKey == null) {
                ((Label) screenNameField).setText(getMessageText());
            } else {
                ((Label) screenNameField).setText(availableKey.getDisplayName());
            }
            screenNameField.setSizeXY(textWidth, TextRenderer.styleA);
            screenNameField.setPosition(textEndX, 6 + textOffset);
            // For example, a 14-px name label puts offset at 20, and the status label then sits at
            // y=18, just under the name.
            offset = 6 + screenNameField.getHeight();
        }
        Widget2 statusTextField = getView().findById(9);
        if (statusTextField != null) {
            String formattedStatus = null;
            if (availableKey != null) {
                PresenceStatus status2 = ((BaseChatApp) this.screen).getStatusFor(availableKey.getUsername());
                formattedStatus = ((BaseChatApp) this.screen).statusFormatter.getStatusText(status2, true, true, false);
            }
            ((Label) statusTextField).setText(formattedStatus);
            statusTextField.setSizeXY(textWidth, TextRenderer.styleC);
            statusTextField.setPosition(textEndX, offset - 2);
        }
        if (bannerAnimationWidget != null) {
            // The banner is right-aligned 4 px from the bar edge and centred vertically. For
            // example, a 240x50 bar and a 20x20 banner put it at (216,15).
            bannerAnimationWidget.setPosition(bounds2.size.width - bannerAnimationWidget.getWidth() - 4, (bounds2.size.height - bannerAnimationWidget.getHeight()) / 2);
        }
        Widget2 statusBar2 = getView().findById(5);
        statusBar2.requestRepaint();
    }

    /**
     * Sets the controller's ready flag before it shows the banner. onAppear stops the banner only
     * while ready is false, so a banner started here survives the screen coming back until the
     * 1175 timer clears the flag.
     */
    private void startBannerAnimation() {
        ((ScreenBase) this.controller).ready = true;
        AnimatedImageView bannerAnimationWidget = (AnimatedImageView) getView().findById(20);
        if (bannerAnimationWidget != null) {
            bannerAnimationWidget.setDisabled(false);
            bannerAnimationWidget.startAnimation();
        }
    }

    /**
     * Clears ready and hides the banner. It runs from runMethod when the 10 s timer 1175 set in
     * onDisappear fires.
     */
    private void stopBannerAnimation() {
        ((ScreenBase) this.controller).ready = false;
        AnimatedImageView bannerAnimationWidget = (AnimatedImageView) getView().findById(20);
        if (bannerAnimationWidget != null && bannerAnimationWidget.m_Running) {
            bannerAnimationWidget.stopAnimation();
        }
        bannerAnimationWidget.setDisabled(true);
    }

    /**
     * Lays out the group header in the same way as the status bar: the icon at (8,8), the button
     * at (4,4), and both labels starting 6 px past the button and stretching to the bar's right
     * edge. The "to" label sits 6 px below the "from" label. Its fixed text 1109 stays until
     * updateParticipants replaces it.
     */
    private void layoutHeader(Rect bounds2) {
        SpriteItem headerIcon = (SpriteItem) getView().findById(18);
        headerIcon.setImageIndex(85);
        headerIcon.onLayoutPass();
        headerIcon.setPosition(8, 8);
        Widget2 headerField = getView().findById(19);
        headerField.setPosition(4, 4);
        int textEndX = 4 + (headerField.getWidth() + 6);
        Label fromText = (Label) getView().findById(16);
        Label toText = (Label) getView().findById(17);
        fromText.setText(StringResources.getString(1108));
        fromText.setWidth(fromText.getWidth());
        fromText.setSizeXY(bounds2.size.width - textEndX, fromText.getHeight());
        fromText.setPosition(textEndX, 4);
        int offset = 4 + (fromText.getHeight() + 6);
        toText.setText(StringResources.getString(1109));
        toText.setWidth(toText.getWidth());
        toText.setSizeXY(bounds2.size.width - textEndX, toText.getHeight());
        toText.setPosition(textEndX, offset);
        getView().findById(15).requestRepaint();
    }

    /**
     * A disabled header means a one-to-one chat or no chat, so only the compose field is
     * re-enabled. For a group chat the "to" label is built by appending display names one at a
     * time. While names remain, each candidate is wrapped by resource 1111 with the count left, so
     * attendees A, B, C give format("A",2), then format("A, B",1), then "A, B, C". The first
     * candidate wider than the label stops the loop, and the last one that fitted is kept, or
     * resource 1110 if none fitted.
     */
    private void updateParticipants() {
        Widget2 headerBar = getView().findById(15);
        TextFieldEditor composeField = (TextFieldEditor) getRootPanel().findById(4);
        if (headerBar.disabled) {
            if (!composeField.enabled) {
                composeField.setEnabled(true);
                composeField.requestRepaint();
            }
            return;
        }
        SpriteItem headerIcon = (SpriteItem) getView().findById(18);
        Label toText = (Label) getView().findById(17);
        ImChatData chatData = ((ScreenBase) this.controller).chatData;
        // A group chat without a chat id or without attendees disables the compose field, so
        // nothing can be typed into it.
        if (chatData != null && !chatData.isChatIdEmpty() && chatData.getAttendeeCount() != 0) {
            headerIcon.setImageIndex(84);
            String[] attendees = chatData.getAttendees();
            String bestText = StringResources.getString(1110);
            StringBuffer buffer = new StringBuffer();
            for (int i = 0; i < attendees.length; i++) {
                if (buffer.length() > 0) {
                    buffer.append(", ");
                }
                buffer.append(((BaseChatApp) this.screen).getDisplayName(attendees[i]));
                String candidate = buffer.toString();
                int remaining;
                if ((remaining = attendees.length - (i + 1)) > 0) {
                    candidate = StringUtil.format(StringResources.getString(1111), new String[]{candidate, String.valueOf(remaining)});
                }
                if (toText.measureText(candidate) > toText.getWidth()) {
                    break;
                }
                bestText = candidate;
            }
            toText.setText(bestText);
            composeField.setEnabled(true);
        } else {
            headerIcon.setImageIndex(85);
            toText.setText(StringResources.getString(1109));
            composeField.setEnabled(false);
        }
        headerIcon.requestRepaint();
        toText.requestRepaint();
        composeField.requestRepaint();
    }

    /**
     * Builds the whole view tree after the base call and returns true. The message table gets 5-px
     * spacer rows as its header and footer, then come the status bar, the header bar, and the
     * compose panel (tag 3) that holds the compose field (tag 4). Every later lookup goes through
     * findById with these tags, so the tags form the contract between this method and the layout
     * and event code.
     */
    public final boolean isCacheable() {
        super.isCacheable();
        System.out.println("loadView Converation view controller");
        Widget2 rootCanvas = getRootPanel();
        rootCanvas.setBackgroundRgb(15592145);
        TableView messagesTable = new TableView(this, this);
        messagesTable.tag = 1;
        messagesTable.setBackgroundRgb(15592145);
        messagesTable.selectedIndex = -1;
        messagesTable.useAltColors = false;
        messagesTable.autoFocus = false;
        messagesTable.selectionMode = 0;
        Widget2 topSpacer = new Widget2();
        topSpacer.setSizeXY(0, 5);
        topSpacer.setBackgroundRgb(15592145);
        messagesTable.headerRow = topSpacer;
        Widget2 bottomSpacer = new Widget2();
        bottomSpacer.setSizeXY(0, 5);
        bottomSpacer.setBackgroundRgb(15592145);
        messagesTable.footerRow = bottomSpacer;
        rootCanvas.addChild(messagesTable);
        Widget2 statusBar = buildComposeBar();
        rootCanvas.addChild(statusBar);
        rootCanvas.addChild(statusBar);
        rootCanvas.addChild(buildHeaderBar());
        ContentPane nativePanel = new ContentPane();
        nativePanel.tag = 3;
        nativePanel.setImageIndex(54);
        nativePanel.onLayoutPass();
        rootCanvas.addChild(nativePanel);
        // Only single-pane builds get the on-screen button (tag 10). onScreenReady maps it to
        // setUpView, which toggles the grid menu; it does not send.
        if (Config.singlePane) {
            TextWidget sendButton = new TextWidget();
            sendButton.tag = 10;
            sendButton.setListener(this);
            sendButton.borderMode = 2;
            sendButton.setSlot(55, 0);
            sendButton.setSlot(92, 1);
            sendButton.onLayoutPass();
            nativePanel.addChild(sendButton);
        }
        TextFieldEditor composeField = new TextFieldEditor();
        composeField.tag = 4;
        composeField.invalidateLayout(0);
        composeField.setAllColors(-16777216);
        nativePanel.addChild(composeField);
        // The field's own box is shown only when Config.nativeInput is off. Setting listener to
        // this routes the field's callbacks, such as onCheck and onIndexChanged, to this
        // controller.
        composeField.showNativeBox = !Config.nativeInput;
        composeField.listener = this;
        composeField.disableCentering();
        return true;
    }

    /**
     * While the native view is visible, the back key only runs updateAnimation. Otherwise it
     * behaves like soft key 1.
     */
    public final void onBackPressed() {
        if (this.nativeView != null && !this.nativeView.root.disabled && getLayoutIds() != null) {
            updateAnimation();
            return;
        }
        onKey1();
    }

    /**
     * Sets the soft-key codes for the current state. Single-pane builds use fixed codes and return
     * without a relayout. Otherwise, an anchored table gives key 2 the code 2. An unanchored table
     * gives it 1076 when the field has text, which onResult maps to onKey1, and 1178 when the
     * field is empty, which onResult maps to focusing the field. openOnFocus follows these cases,
     * and the final relayout applies the new codes.
     */
    public final void buildContent() {
        if (Config.singlePane) {
            setKey1Code(1076);
            setKey3Focus(3);
            return;
        }
        setKey1Code(1118);
        setKey3Code(1056);
        TableView messagesTable = (TableView) getRootPanel().findById(1);
        TextFieldEditor writeField = (TextFieldEditor) getRootPanel().findById(4);
        if (!messagesTable.isAnchored()) {
            if (!StringUtil.isEmpty(writeField.getText())) {
                setKey2Code(1076);
                writeField.openOnFocus = false;
            } else {
                setKey2Code(1178);
                writeField.openOnFocus = true;
            }
        } else {
            setKey2Code(2);
            writeField.openOnFocus = true;
        }
        this.nativeView.relayout();
    }

    /**
     * The banner is stopped before the base call unless ready was set by startBannerAnimation. The
     * four listeners registered here must match the removals in onDestroy argument for argument.
     * Views other than 10005 suspend their GS component until onDestroy resumes it.
     */
    public final void onAppear() {
        if (!((ScreenBase) this.controller).ready) {
            stopBannerAnimation();
        }
        super.onAppear();
        System.out.println("viewWillAppear ConversationViewController");
        NotificationManager.addListener(this, 17, (BaseChatApp) this.screen);
        NotificationManager.addListener(this, 9, null);
        NotificationManager.addListener(this, 11, null);
        NotificationManager.addListener(this, 18, this.currentConversation);
        this.attached = true;
        if (this.viewId != 10005) {
            ComponentRegistry.getGsComponent(this.viewId).suspend();
        }
        TableView messagesTable = (TableView) getRootPanel().findById(1);
        // Scrolls to the last row. For example, content 900 px tall in a 200-px table scrolls to
        // 700, and content shorter than the table scrolls to 0.
        messagesTable.scrollTo(0, Math.max(0, messagesTable.getContentHeight() - messagesTable.getHeight()));
        ImChatData chat = ((ScreenBase) this.controller).chatData;
        if (chat != null) {
            ((BaseChatApp) this.screen).messageStore().setFlags(chat.threadId, (short) 1);
        }
        TextFieldEditor writeField = (TextFieldEditor) getRootPanel().findById(4);
        // Platform input is used only in builds that are not single-pane and have nativeInput on.
        writeField.platformInput = !Config.singlePane && Config.nativeInput;
    }

    public final Widget2 getContentPanel() {
        return null;
    }

    /**
     * Handles a push that arrived just before the screen went away. If it is still pending, is
     * under 10 000 ms old, and its sender (with the domain trimmed) equals the selected contact's
     * username ignoring case, it is stored through insertMockMessage, the banner starts, and
     * callback 1175 is scheduled for 10 s later, when runMethod stops the banner. The event is
     * marked handled whether or not it matched.
     */
    public final void onDisappear() {
        Widget2 writeField = (TextFieldEditor) getRootPanel().findById(4);
        if (!Config.singlePane && Config.nativeInput) {
            writeField.activate(true);
        }
        updateMenuVisibility();
        PushMessageEvent pushData = (PushMessageEvent) this.controller.pendingEvent;
        // For example, an event 9 500 ms old passes this test, and one 10 000 ms old does not.
        if (pushData.pending && System.currentTimeMillis() - pushData.timestamp < 10000L) {
            String fromUsername = pushData.sender;
            if (((BaseChatApp) this.screen).isValidUsername(fromUsername)) {
                String senderName = ((BaseChatApp) this.screen).checkTrimDomain(fromUsername);
                if (StringUtil.equalsIgnoreCaseText(((ScreenBase) this.controller).getSelectedKey().getUsername(), senderName)) {
                    insertMockMessage(pushData, senderName);
                    startBannerAnimation();
                    Config.timer.scheduleCallback(this, 1175, 10000L);
                }
            }
        }
        pushData.pending = false;
    }

    /**
     * Does nothing for a blank body. Otherwise it finds or creates an unauthorized, unblocked
     * contact for the sender. It then reuses the thread found by that name after clearing its chat
     * id, or creates a thread whose only attendee is that contact and calls removeSystemMessage.
     * The message is saved as a temporary push message with id 0 and is then passed to the app's
     * sendMessage together with the thread and the contact.
     */
    private void insertMockMessage(PushMessageEvent messageDetails, String toScreenName) {
        if (StringUtil.hasText(messageDetails.body)) {
            ChatDatabase chatStore = ((BaseChatApp) this.screen).getConversations();
            ContactDatabase contactStore = ((BaseChatApp) this.screen).getContactStore();
            Contact owner;
            if ((owner = contactStore.getContactByAddress(toScreenName)) == null) {
                owner = contactStore.newContact();
                owner.setUsername(toScreenName);
                owner.setAuthorized(false);
                owner.setBlocked(false);
                contactStore.updateContact(owner);
            }
            ImChatData chat;
            if ((chat = chatStore.findByName(toScreenName)) != null) {
                // An existing thread has its chat id cleared and is saved before the message is
                // added to it.
                chat.setChatId((String) null);
                chatStore.saveOrUpdate(chat);
            }
            if (chat == null) {
                chat = chatStore.newThread();
                chat.setChatId((String) null);
                chat.addAttendee(owner);
                chatStore.saveOrUpdate(chat);
                ((BaseChatApp) this.screen).removeSystemMessage(chat, owner);
            }
            // Line breaks become spaces before the trim. For example, "hi\r\nthere " becomes "hi
            // there".
            messageDetails.body = messageDetails.body.replace('\r', ' ').replace('\n', ' ').replace('\u2028', ' ').trim();
            MessageDetails message = (MessageDetails) ((BaseChatApp) this.screen).messageStore().newMessage();
            message.setFrom(toScreenName);
            message.threadId = chat.threadId;
            message.timestamp = System.currentTimeMillis();
            message.body = messageDetails.body;
            message.truncated = messageDetails.truncated;
            message.isTempPushMessage = true;
            message.messageId = 0L;
            ((BaseChatApp) this.screen).messageStore().saveMessage(message);
            DebugLog.log(new StringBuffer("<<< ").append(((BaseChatApp) this.screen).getUserId()).append(" insertMockMessageViaPushContext: ")
                    .append(chat).append(", ").append(owner).append(", ").append(message).toString());
            ((BaseChatApp) this.screen).sendMessage(chat, owner, message);
        }
    }

    /**
     * Mirrors onAppear: it removes the same four listeners, resumes the component that onAppear
     * suspended, and drops any pending push event. If the shared banner is still running,
     * Config.animationShowing is set, so playAnimation will not restart it on another cell.
     */
    public final void onDestroy() {
        super.onDestroy();
        NotificationManager.removeListener(this, 17, (BaseChatApp) this.screen);
        NotificationManager.removeListener(this, 9, null);
        NotificationManager.removeListener(this, 11, null);
        // This must come before currentConversation is nulled below, so that the removal names the
        // same contact the listener was added for.
        NotificationManager.removeListener(this, 18, this.currentConversation);
        this.attached = false;
        this.currentConversation = null;
        this.pendingLink = null;
        if (this.viewId != 10005) {
            ComponentRegistry.getGsComponent(this.viewId).resume();
        }
        PushMessageEvent processedAlert = (PushMessageEvent) this.controller.pendingEvent;
        processedAlert.pending = false;
        updateMenuVisibility();
        if (bannerAnimation.m_Running) {
            Config.animationShowing = true;
        }
    }

    /**
     * Forces a fresh read of the thread by nulling threadIds, so that getRowCount reloads it
     * during reloadAll. currentConversation is nulled first. If it differs afterwards from the old
     * value, the old contact's kind-18 listener is removed when attached, and a listener is added
     * for the new one, or attached is cleared when there is none. The layout and the participant
     * line are then rebuilt.
     */
    private void reloadConversation() {
        Contact previousConversation = this.currentConversation;
        this.threadIds = null;
        this.currentConversation = null;
        TableView messagesTable = (TableView) getRootPanel().findById(1);
        if (messagesTable != null) {
            messagesTable.reloadAll();
        }
        if (previousConversation != this.currentConversation) {
            if (this.attached) {
                NotificationManager.removeListener(this, 18, previousConversation);
            }
            if (this.currentConversation != null) {
                NotificationManager.addListener(this, 18, this.currentConversation);
                this.attached = true;
            } else {
                this.attached = false;
            }
        }
        layoutSubviews();
        updateParticipants();
    }

    public final void onPanelAttached(Widget2 rootChild) {
        reloadConversation();
    }

    /**
     * Picks which top bar is shown. With no selected contact and no chat, both bars are hidden. A
     * group chat shows the header and any other chat shows the status bar. The visible bar goes at
     * the top, then the table, with the compose panel at the bottom. Each next part starts 5 px
     * above the previous bar's bottom, so the two overlap.
     */
    private void layoutSubviews() {
        Rect rootBounds = getRootPanel().getBounds();
        // Compose panel height: the field's row plus the bottomMargin the drawn soft keys cover.
        // The command bar takes no part of it, as the content already ends above that bar. With
        // ascent 12 this gives 86 or 37, and in a 240x320 root with a status bar ending at 40 the
        // table gets 320-35-0-86 = 199 px.
        int writeHeight = 74 + TextRenderer.ascent - (Config.customSoftKeys ? 0 : this.bottomMargin);
        int offset = 0;
        Widget2 statusBar = getView().findById(5);
        Widget2 headerBar = getView().findById(15);
        if (((ScreenBase) this.controller).getSelectedKey() == null && ((ScreenBase) this.controller).chatData == null) {
            statusBar.setDisabled(true);
            headerBar.setDisabled(true);
        } else {
            ImChatData chat;
            if ((chat = ((ScreenBase) this.controller).chatData) != null && chat.groupChat) {
                statusBar.setDisabled(true);
                headerBar.setDisabled(false);
            } else {
                statusBar.setDisabled(false);
                headerBar.setDisabled(true);
            }
        }
        if (statusBar != null && !statusBar.disabled) {
            statusBar.setPosition(0, 0);
            // The bar is the taller of the stacked text lines and the details button plus 12. For
            // example, styleA 14 and styleC 12 give 15+14-2+12=39, and a 30-px button gives 42, so
            // the bar is 42 px tall.
            int headerHeight = Math.max(15 + TextRenderer.styleA - 2 + TextRenderer.styleC, getView().findById(11).getHeight() + 12);
            statusBar.setSizeXY(rootBounds.size.width, headerHeight);
            layoutConversation(this.currentConversation);
            offset = statusBar.getBottom() - 5;
        }
        if (headerBar != null && !headerBar.disabled) {
            headerBar.setPosition(0, offset);
            headerBar.setSizeXY(rootBounds.size.width, headerBar.getHeight());
            layoutHeader(headerBar.getBounds());
            offset = headerBar.getBottom() - 5;
        }
        // Height of the compose field itself. For example, ascent 12 gives 24 px.
        int barHeight = TextRenderer.ascent + 12;
        TableView messagesTable = (TableView) getRootPanel().findById(1);
        // Space taken by the on-screen keyboard, if any
        Rect keyboardBounds = new Rect(this.bounds);
        if (messagesTable != null) {
            Rect messagesTableBounds = messagesTable.getBounds();
            messagesTableBounds.origin.x = 0;
            messagesTableBounds.origin.y = offset;
            messagesTableBounds.size.width = rootBounds.size.width;
            // The table takes whatever the root leaves after the top bars, the keyboard rectangle
            // and the compose panel, so a keyboard notification shrinks the table and not the
            // compose area.
            messagesTableBounds.size.height = rootBounds.size.height - offset - keyboardBounds.size.height - writeHeight;
            int panelTop = offset + messagesTableBounds.size.height;
            messagesTable.setBounds(messagesTableBounds);
            messagesTable.markLayoutDirty();
            Widget2 nativePanel = getRootPanel().findById(3);
            if (nativePanel != null) {
                nativePanel.setGeometry(0, panelTop, rootBounds.size.width, writeHeight);
            }
            Rect panelBounds = nativePanel.getBounds();
            Widget2 sendButton;
            if (Config.singlePane && (sendButton = getRootPanel().findById(10)) != null) {
                // The send button is right-aligned 4 px inside the panel at y=9.
                sendButton.setPosition(panelBounds.size.width - sendButton.getWidth() - 4, 9);
            }
            Widget2 writeField = getRootPanel().findById(4);
            if (writeField != null) {
                // The field starts at (6,8) and leaves 36 px free on the right. For example, a
                // 240-px panel gives a width of 240-6-36=198.
                writeField.setGeometry(6, 8, panelBounds.size.width - 6 - 36, barHeight);
            }
        }
    }

    /**
     * The menu is offered only while the app's filter mode is above 0.
     */
    public final boolean hasMenu() {
        if (((BaseChatApp) this.screen).getFilterMode() > 0) {
            return true;
        }
        return false;
    }

    /**
     * Without Config.useMessageCells, a cell named convCell is reused from the table when one
     * exists. With that setting, a new cell is made on every call. A row outside threadIds returns
     * the cell unbound. For group chats the sender's contact is looked up as well, so the cell can
     * show who wrote the message.
     */
    public final TableCell getCell(TableView table, int section, int row) {
        ChatMessageItem cell = null;
        if (!Config.useMessageCells) {
            cell = (ChatMessageItem) table.findItemByName("convCell");
        }
        if (cell == null) {
            cell = new ChatMessageItem("convCell", ((BaseChatApp) this.screen).getListHelper().createMatcher(), this);
        }
        if (this.threadIds != null && row >= 0 && row < this.threadIds.size() && this.screen != null) {
            MessageDetails details = ((BaseChatApp) this.screen).messageStore().getMessage(((Long) this.threadIds.elementAt(row)).longValue());
            // In view 10005 this falls back to the message with status 1, which is the id
            // getRowCount may append.
            if (Config.useMessageCells && this.viewId == 10005 && details == null) {
                details = ((BaseChatApp) this.screen).messageStore().getMessageWithStatus(((Long) this.threadIds.elementAt(row)).longValue(), 1);
            }
            if (details != null) {
                Contact contact = null;
                ImChatData chat;
                if ((chat = ((ScreenBase) this.controller).chatData) != null && chat.groupChat) {
                    // Only view 10007 strips the part from "@" on before the lookup, so
                    // "alice@host" is looked up as "alice".
                    if (this.viewId == 10007 && details.from.indexOf("@") != -1) {
                        contact = ((BaseChatApp) this.screen).getContactStore().getContactByKey(details.from.substring(0, details.from.indexOf("@")));
                    } else {
                        contact = ((BaseChatApp) this.screen).getContactStore().getContactByKey(details.from);
                    }
                }
                if (Config.useMessageCells) {
                    cell.bind(details, contact, details.priority);
                    // Only the current user's own messages touch the shared banner: priority
                    // STATE_NONE attaches it to this cell, and any other priority hides it.
                    if (details.from.equals(((BaseChatApp) this.screen).getUserId())) {
                        if (details.priority == MessageDetails.STATE_NONE) {
                            playAnimation(cell);
                        } else {
                            hideAnimation();
                        }
                    }
                } else {
                    cell.bind(details, contact);
                }
            }
        }
        return cell;
    }

    /**
     * Skipped while Config.animationShowing is set. The banner is placed 35 px from the display's
     * right edge at y=0, so a 240-px display puts it at x=205. Exceptions are swallowed, and the
     * flag is not set here: onDestroy sets it and hideAnimation clears it.
     */
    private static void playAnimation(ChatMessageItem cell) {
        System.out.println(new StringBuffer("animationShowing ").append(Config.animationShowing).toString());
        if (!Config.animationShowing) {
            try {
                bannerAnimation.setImageIndex(5);
                bannerAnimation.setRepeatCount(2000);
                bannerAnimation.setFrameDelay(1500L);
                bannerAnimation.onLayoutPass();
                bannerAnimation.setPosition(((Displayable) Config.display).getWidth() - 30 - 5, 0);
                cell.addChild(bannerAnimation);
                bannerAnimation.setDisabled(false);
                bannerAnimation.startAnimation();
            } catch (Exception e) {
            }
        }
    }

    /**
     * Stops the shared banner if it is running, hides it and clears Config.animationShowing.
     */
    private static void hideAnimation() {
        if (bannerAnimation != null && bannerAnimation.m_Running) {
            bannerAnimation.stopAnimation();
        }
        bannerAnimation.setDisabled(true);
        Config.animationShowing = false;
    }

    /**
     * Reads the height cached for key 3 and previousTheme, and measures it through measureMessage
     * when that is 0. The message is written back with flag 1 when it had no cached height or was
     * not yet flagged. For example, a cached 48 on a flagged message returns 48 without a write,
     * while the same height unflagged is flagged, saved and returned. A failed save is logged and
     * the height is still returned. A row outside threadIds gives 0.
     */
    public final int getRowHeight(TableView table, int section, int row) {
        int cellHeight = 0;
        MessageStore store;
        if (this.threadIds != null && row >= 0 && row < this.threadIds.size() && this.screen != null && (store = ((BaseChatApp) this.screen).messageStore()) != null) {
            MessageDetails details = store.getMessage(((Long) this.threadIds.elementAt(row)).longValue());
            if (Config.useMessageCells && this.viewId == 10005 && details == null) {
                details = store.getMessageWithStatus(((Long) this.threadIds.elementAt(row)).longValue(), 1);
            }
            if (details != null && ((cellHeight = details.getCookedHeight(3, this.previousTheme)) == 0 || !details.isFlagged())) {
                details.setFlags((short) 1);
                if (cellHeight == 0) {
                    cellHeight = measureMessage(details, this.previousTheme);
                    details.setCookedHeight(3, this.previousTheme, cellHeight);
                }
                try {
                    store.putMessage(details, 0);
                } catch (Exception e) {
                    DebugLog.logErrorWithMessage("Failed to save MessageDetails, exception = ", e);
                }
            }
        }
        return cellHeight;
    }

    /**
     * A disabled table reports no rows. Otherwise threadIds is filled here only when it is null,
     * from the chat of the registry's view for this id. Clearing threadIds elsewhere is therefore
     * enough to force a re-read on the next table reload.
     */
    public final int getRowCount(TableView table, int section) {
        System.out.println("numberOfRowsInSection ");
        if (table.disabled) {
            return 0;
        }
        int numRows = 0;
        if (this.screen != null) {
            MessageStore store;
            if (this.threadIds == null && (store = ((BaseChatApp) this.screen).messageStore()) != null) {
                long threadId = 0L;
                ImChatData chat;
                if ((chat = ((ScreenBase) ComponentRegistry.getCvFromRegistry(this.viewId)).chatData) != null) {
                    threadId = chat.threadId;
                    this.threadIds = store.listIdsByThread(threadId);
                }
                Vector latestThreadIds;
                // In view 10005 with message cells and no banner showing, the newest id with
                // status 1 is appended if it is not listed yet. getCell and getRowHeight find that
                // message again through getMessageWithStatus.
                if (Config.useMessageCells && this.viewId == 10005 && !Config.animationShowing && (latestThreadIds = store.listIdsWithStatus(threadId, 1)) != null && latestThreadIds.size() > 0
                        && !this.threadIds.contains(latestThreadIds.lastElement())) {
                    this.threadIds.addElement(latestThreadIds.lastElement());
                }
            }
            if (this.threadIds != null) {
                numRows = this.threadIds.size();
            }
        }
        return numRows;
    }

    public final int getColumns(TableView table) {
        return 1;
    }

    public final String getTitle(TableView table, int section) {
        return null;
    }

    public final int getRowSpan(TableView table, int section, int row) {
        return -1;
    }

    public final void configureCell(TableCell cell, TableView table, int section, int row) {
    }

    public final int getCellHeight(TableView table, int section) {
        return 0;
    }

    /**
     * Does nothing for null or empty text. The new message is from the current user, stamped now,
     * and takes its id from its hashCode. The chat is the controller's chatData, or else the
     * thread found by the contact's username.
     */
    private void sendMessage(String text) {
        if (text != null && text.length() != 0) {
            MessageDetails message = new MessageDetails();
            message.setFrom(((BaseChatApp) this.screen).getUserId());
            long now = System.currentTimeMillis();
            message.lastUpdate = now;
            message.timestamp = now;
            message.encrypted = false;
            message.body = text;
            message.setFlags((short) 1);
            message.setPriority((byte) 0);
            message.starred = false;
            message.messageId = message.hashCode();
            try {
                ImClient client = ((ScreenBase) this.controller).getTypedModel();
                ImChatData chatData = ((ScreenBase) this.controller).chatData;
                Contact contact = ((ScreenBase) this.controller).getSelectedKey();
                if (chatData == null && contact != null) {
                    chatData = ((BaseChatApp) this.screen).getConversations().findByName(contact.getUsername());
                }
                // A chat missing from the conversation store, or no chat at all, takes this
                // branch. With a contact, the message is saved without a thread id, kept in the
                // controller's handler field, and addBuddy is called. With no contact, nothing is
                // saved or sent.
                if (chatData == null || ((BaseChatApp) this.screen).getConversations().findById(chatData.threadId) == null) {
                    if (contact != null) {
                        ((BaseChatApp) this.screen).messageStore().saveMessage(message);
                        ((ScreenBase) this.controller).handler = message;
                        client.addBuddy(contact);
                        return;
                    }
                    return;
                }
                // The thread id is set before the save, so the stored copy belongs to the thread
                // that the client sends to.
                message.threadId = chatData.threadId;
                ((BaseChatApp) this.screen).messageStore().saveMessage(message);
                client.sendMessage(chatData, message);
            } catch (Exception e) {
                DebugLog.logException(e);
            }
        }
    }

    /**
     * Appends the text when the field accepts it, after removing one pair of enclosing double
     * quotes, so "\"hi\"" becomes "hi". Otherwise it shows dialog 1179. The soft keys are then
     * rebuilt, because buildContent chooses key 2 from whether the field is empty.
     */
    public final void submitText(String submitText) {
        TextFieldEditor writeField = (TextFieldEditor) getRootPanel().findById(4);
        if (!Config.singlePane && Config.nativeInput) {
            writeField.activate(true);
        }
        if (writeField.canAppend(submitText)) {
            if (submitText.startsWith("\"") && submitText.endsWith("\"")) {
                submitText = submitText.substring(1, submitText.length() - 1);
            }
            writeField.appendText(submitText);
        } else {
            DialogScreen dialog = new DialogScreen(null, StringResources.getString(1179), this, 1010);
            dialog.activateScreen();
        }
        buildContent();
        writeField.requestRepaint();
    }

    public final void clearInput() {
        TextFieldEditor writeField = (TextFieldEditor) getRootPanel().findById(4);
        writeField.setText((String) null);
    }

    /**
     * The sender is normalised to trimmed lower case, so " Bob " becomes "bob", and a blank value
     * is ignored. An unknown sender gets a new unauthorized contact. chatData becomes the thread
     * found by that username and may be null, in which case sendMessage takes the addBuddy branch.
     */
    public final void selectConversation(String sender) {
        if (sender != null) {
            sender = sender.trim().toLowerCase();
        }
        if (sender != null && sender.length() > 0) {
            Contact theContact;
            if ((theContact = ((BaseChatApp) this.screen).getContactStore().findContact(sender)) == null) {
                theContact = ((BaseChatApp) this.screen).getContactStore().newContact();
                theContact.setUsername(sender);
                theContact.setAuthorized(false);
                ((BaseChatApp) this.screen).getContactStore().updateContact(theContact);
            }
            ((ScreenBase) this.controller).setSelectedKey(theContact);
            ImChatData existingChat = ((BaseChatApp) this.screen).getConversations().findByName(theContact.getUsername());
            ((ScreenBase) this.controller).chatData = existingChat;
            Widget2 writeField = getRootPanel().findById(4);
            if (!Config.singlePane && Config.nativeInput) {
                writeField.activate(true);
            }
            TextFieldEditor writeField2 = (TextFieldEditor) getRootPanel().findById(4);
            writeField2.setEnabled(true);
            layoutContent();
        }
    }

    public final void onNotification(RequestContext notification) {
        if (notification != null) {
            int id;
            switch (id = notification.id) {
                // Notification 9 stores the keyboard rectangle and 11 clears it. The table is then
                // reloaded and repainted so that it picks up the changed space. A missing
                // rectangle attribute or a missing table leaves bounds untouched.
                case 9:
                case 11:
                    {
                        Object rectProperty;
                        if ((rectProperty = notification.attributes.get("NOTI_PROP_RECT")) instanceof Rect) {
                            Rect rect = (Rect) rectProperty;
                            Widget2 messagesTable;
                            if ((messagesTable = getRootPanel().findById(1)) != null) {
                                if (id == 9) {
                                    this.bounds = rect;
                                } else {
                                    this.bounds = null;
                                }
                                if (messagesTable instanceof TableView) {
                                    ((TableView) messagesTable).reloadAll();
                                    messagesTable.requestRepaint();
                                    return;
                                }
                            }
                            break;
                        }
                        return;
                    }
                // The thread id comes from the attribute and is 0 when the attribute is absent.
                // When the controller has no chat yet, the thread found by the selected contact's
                // username is adopted, and its id replaces the attribute's, so that thread counts
                // as the changed one.
                case 17:
                    {
                        DebugLog.log("onNotification ConversationThreadChanged");
                        long threadId = 0L;
                        Object threadIdProperty;
                        if ((threadIdProperty = notification.attributes.get("NOTI_PROP_LONG_THREAD_ID")) instanceof Long) {
                            threadId = ((Long) threadIdProperty).longValue();
                        }
                        ImChatData chat;
                        Contact contact;
                        if ((chat = ((ScreenBase) this.controller).chatData) == null && (contact = ((ScreenBase) this.controller).getSelectedKey()) != null
                                && (chat = ((BaseChatApp) this.screen).getConversations().findByName(contact.getUsername())) != null) {
                            ((ScreenBase) this.controller).chatData = chat;
                            threadId = chat.threadId;
                        }
                        // For the open thread, the pending push is dropped and the conversation
                        // reloaded. The table is kept at its end only if it was at its end before
                        // the reload. For example, an offset of 700 with content 900 px tall in a
                        // 200-px table counts as at the end.
                        if (chat != null && threadId == chat.threadId) {
                            PushMessageEvent processedAlert = (PushMessageEvent) this.controller.pendingEvent;
                            processedAlert.pending = false;
                            updateMenuVisibility();
                            Widget2 tableWidget;
                            if ((tableWidget = getRootPanel().findById(1)) != null && tableWidget instanceof TableView) {
                                TableView messagesTable = (TableView) tableWidget;
                                boolean atEnd = false;
                                if (!messagesTable.isAnchored() && messagesTable.getScrollOffset().y == Math.max(0, messagesTable.getContentHeight() - messagesTable.getHeight())) {
                                    atEnd = true;
                                }
                                reloadConversation();
                                if (atEnd) {
                                    messagesTable.scrollTo(0, Math.max(0, messagesTable.getContentHeight() - messagesTable.getHeight()));
                                    return;
                                }
                            }
                            break;
                        }
                        Object isIncoming;
                        // A change to another thread only scrolls this table down, and only when
                        // the notification says the message is incoming.
                        if ((isIncoming = notification.attributes.get("NOTI_PROP_BOOL_IS_INCOMING")) instanceof Boolean && ((Boolean) isIncoming).booleanValue()) {
                            scrollToBottom();
                            return;
                        }
                        break;
                    }
                case 18:
                    // Presence of the contact changed, so the status bar is laid out again. In
                    // view 10009, status code 71 for the contact opens dialog 1213.
                    layoutConversation(this.currentConversation);
                    if (this.viewId == 10009) {
                        if (this.currentConversation == null) {
                            this.currentConversation = (Contact) ((ScreenBase) ComponentRegistry.getCvFromRegistry(this.viewId)).getSelectedKey();
                        }
                        if (this.currentConversation != null) {
                            PresenceStatus status = ((BaseChatApp) this.screen).getStatusFor(this.currentConversation.getUsername());
                            if (((BaseChatApp) this.screen).statusFormatter.getStatusCode(status, this.currentConversation.blocked, false) == 71) {
                                DialogScreen dialog = new DialogScreen(null, StringResources.getString(1213), this, 1010);
                                dialog.activateScreen();
                                return;
                            }
                        }
                    }
                    break;
                default:
                    super.onNotification(notification);
                    break;
            }
        }
    }

    /**
     * Scrolls the message table to its last row, the same way onAppear does.
     */
    private void scrollToBottom() {
        Widget2 tableWidget;
        if ((tableWidget = getRootPanel().findById(1)) != null && tableWidget instanceof TableView) {
            TableView messagesTable = (TableView) tableWidget;
            messagesTable.scrollTo(0, Math.max(0, messagesTable.getContentHeight() - messagesTable.getHeight()));
        }
    }

    /**
     * When isValidSubject allows the contact, any text is sent, the field is cleared and false is
     * returned. Otherwise the text is left as it is and true is returned.
     */
    public final boolean onCheck(TextFieldEditor target) {
        if (this.screen != null) {
            Contact contact = ((ScreenBase) this.controller).getSelectedKey();
            if (((BaseChatApp) this.screen).isValidSubject(contact.getUsername())) {
                String text;
                if (!StringUtil.isEmpty(text = target.getText())) {
                    sendMessage(text);
                }
                target.setText((String) null);
                return false;
            }
        }
        return true;
    }

    /**
     * Type 1 also runs onKey1 before the native panel is hidden. The at-end test is taken before
     * buildContent and layoutContent can change the table's height. Otherwise the new height would
     * hide whether the last row had been in view.
     */
    public final void onIndexChanged(TextFieldEditor control, int type) {
        if (type == 1) {
            onKey1();
            setNativePanelShowing(false);
        } else {
            setNativePanelShowing(false);
        }
        TableView messagesTable = (TableView) getRootPanel().findById(1);
        boolean checkScrollBottom = false;
        if (!messagesTable.isAnchored() && messagesTable.getScrollOffset().y == Math.max(0, messagesTable.getContentHeight() - messagesTable.getHeight())) {
            checkScrollBottom = true;
        }
        buildContent();
        layoutContent();
        if (checkScrollBottom) {
            messagesTable.scrollTo(0, Math.max(0, messagesTable.getContentHeight() - messagesTable.getHeight()));
        }
    }

    public final boolean onSubmit(TextFieldEditor target, int type, int returnKeyId, String value) {
        return false;
    }

    /**
     * Rebuilds the soft keys only when they no longer match the field: key 2 shows 1076, which is
     * chosen when there is text, but the field is now empty, or key 2 shows another code while the
     * field has text.
     */
    public final void onSelect(TextFieldEditor target) {
        int softKey;
        if ((softKey = getKey2Code()) == 1076 && StringUtil.isEmpty(target.getText())) {
            buildContent();
            return;
        }
        if (softKey != 1076 && StringUtil.hasText(target.getText())) {
            buildContent();
        }
    }

    public final boolean onConsume(TextFieldEditor target) {
        return false;
    }

    /**
     * Runs after the base dispose, when the grid menu closes. It shows the native panel again if
     * setUpView hid it, resets that flag, and returns focus to the view saved when the menu
     * opened.
     */
    public final void disposeContent() {
        super.disposeContent();
        if (this.restoreKeyboard) {
            getRootPanel().findById(4);
            setNativePanelShowing(true);
        }
        this.restoreKeyboard = false;
        FocusManager.getInstance().topLayer.focusOn(this.cachedView);
    }

    /**
     * Toggles the grid menu. Opening it hides the native panel if it was showing and sizes the
     * grid to the root's width. In non-single-pane builds it also disables the two key buttons and
     * saves the current focus target. Closing it goes through disposeContent, then rebuilds the
     * soft keys and the layout.
     */
    private void setUpView() {
        if (this.menuBar == null) {
            this.restoreKeyboard = this.nativePanelShowing;
            if (this.restoreKeyboard) {
                getRootPanel().findById(4);
                setNativePanelShowing(false);
            }
            int lineHeight = ProviderHolder.getProvider().getLineHeight();
            GridView menu = new GridView(this);
            // For example, a line height of 16 gives a menu 642 px tall.
            int menuHeight = 40 * lineHeight + 2;
            menu.setSizeXY(getRootPanel().getWidth(), menuHeight);
            menu.setViewSize(menu.getContentWidth(), menuHeight);
            menu.setBackground(6908782, (byte) -1);
            TableView mainTable = (TableView) getRootPanel().findById(1);
            boolean atEnd = false;
            // Checked before setMenu and layoutContent shrink the table, so a table that showed
            // its last row scrolls back to it afterwards.
            if (!mainTable.isAnchored() && mainTable.getScrollOffset().y == Math.max(0, mainTable.getContentHeight() - mainTable.getHeight())) {
                atEnd = true;
            }
            setMenu(menu);
            if (!Config.singlePane) {
                getKey1Button().setDisabled(true);
                getKey2Button().setDisabled(true);
            }
            layoutContent();
            if (atEnd) {
                mainTable.scrollTo(0, Math.max(0, mainTable.getContentHeight() - mainTable.getHeight()));
            }
            if (!Config.singlePane) {
                this.cachedView = FocusManager.getInstance().topLayer.focusNext;
                menu.refresh();
                return;
            }
        } else {
            disposeContent();
            buildContent();
            layoutContent();
            Widget2 writeField = getRootPanel().findById(4);
            if (!Config.singlePane && Config.nativeInput) {
                writeField.activate(true);
            }
        }
    }

    /**
     * Handles the ids from the getLayoutIds menus and the soft-key codes. 1078 opens or closes the
     * grid menu, 1079 presents the AC component, and 1103 subscribes only to an unblocked contact.
     * 1104 adds the selected contact, 1167 unblocks only a blocked contact, and 1178 activates the
     * compose field and also focuses it when it does not use platform input. Results that match
     * none of these do nothing beyond the base handling.
     */
    public final void onResult(EnumSource dialog, int resultId) {
        super.onResult(dialog, resultId);
        Widget2 writeField = (TextFieldEditor) getRootPanel().findById(4);
        if (!Config.singlePane && Config.nativeInput) {
            writeField.activate(true);
        }
        switch (resultId) {
            case 1076:
                onKey1();
                return;
            case 1078:
                if (this.menuBar == null) {
                    setUpView();
                    return;
                }
                disposeContent();
                layoutContent();
                return;
            case 1079:
                presentModal((ViewController) (TableCellScreen) ComponentRegistry.getAcComponent(this.viewId));
                return;
            case 1103:
                {
                    Contact contact;
                    if ((contact = ((ScreenBase) this.controller).getSelectedKey()) != null && !contact.blocked) {
                        ((ScreenBase) this.controller).getTypedModel().subscribeTo(contact.getUsername());
                        return;
                    }
                    break;
                }
            case 1104:
                {
                    Contact contact = ((ScreenBase) this.controller).getSelectedKey();
                    ((ScreenBase) this.controller).getTypedModel().addContact(null, contact.getUsername(), null, null);
                    return;
                }
            case 1167:
                {
                    Contact contact;
                    if ((contact = ((ScreenBase) this.controller).getSelectedKey()) != null && contact.blocked) {
                        ((ScreenBase) this.controller).getTypedModel().unblockContact(contact.getUsername());
                        return;
                    }
                    break;
                }
            case 1177:
                {
                    TextFieldEditor composeField = (TextFieldEditor) getRootPanel().findById(4);
                    composeField.setText("");
                    composeField.requestRepaint();
                    break;
                }
            case 1178:
                {
                    TextFieldEditor composeField;
                    if ((composeField = (TextFieldEditor) getRootPanel().findById(4)) != null && !composeField.focused) {
                        composeField.activate(true);
                        if (!composeField.platformInput) {
                            composeField.focus();
                            return;
                        }
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * The details button (11) presents the ContactListViewController for the selected contact, the send button
     * (10) toggles the grid menu, and the header button (19) presents getEkComponent.
     */
    public final void onScreenReady(Widget2 sender) {
        super.onScreenReady(sender);
        if (sender == getRootPanel().findById(11)) {
            ContactListViewController subscriberView = (ContactListViewController) ComponentRegistry.getBgComponent(this.viewId);
            subscriberView.setData(((ScreenBase) this.controller).getSelectedKey(), ((BaseChatApp) this.screen).statusFormatter);
            presentModal((ViewController) subscriberView);
            return;
        }
        if (sender == getRootPanel().findById(10)) {
            setUpView();
            return;
        }
        if (sender == getRootPanel().findById(19)) {
            presentModal(ComponentRegistry.getEkComponent(this.viewId));
        }
    }

    /**
     * Runs FocusManager.pointerDragged with (-1, 10). onBackPressed, onIndexChanged, soft key 1076
     * and fire with text all route through here.
     */
    public final void onKey1() {
        FocusManager.getInstance().pointerDragged(-1, 10);
    }

    public final void onKey2() {
        onKey3();
    }

    /**
     * Soft keys 2 and 3 close the grid menu when it is open. Otherwise they dismiss this modal
     * screen.
     */
    public final void onKey3() {
        if (this.menuBar != null) {
            disposeContent();
            layoutContent();
            return;
        }
        dismissModal();
    }

    /**
     * Appends the list helper's key text at the chosen grid index, or shows dialog 1179 when the
     * field refuses it. The menu closes either way, and the soft keys are rebuilt for the new
     * text.
     */
    public final void onGridItemSelected(Widget2 source, int index) {
        if (source instanceof GridView) {
            String text = new String(((BaseChatApp) this.screen).getListHelper().keys[index]);
            TextFieldEditor writeField;
            if ((writeField = (TextFieldEditor) getRootPanel().findById(4)).canAppend(text)) {
                writeField.appendText(text);
            } else {
                DialogScreen dialog = new DialogScreen(null, StringResources.getString(1179), this, 1010);
                dialog.activateScreen();
            }
            disposeContent();
            layoutContent();
            if (!Config.singlePane && Config.nativeInput) {
                writeField.activate(true);
            }
            buildContent();
            writeField.requestRepaint();
        }
    }

    /**
     * Routes a key by state and returns whether it was consumed. Unconsumed keys go on to the base
     * handler. An open grid menu takes precedence. In state 0, a key the table does not use
     * activates an enabled compose field, so typing starts a message.
     */
    public final boolean onKeyPress(int keyCode, int state) {
        boolean consume = false;
        switch (state) {
            case 0:
                {
                    TextFieldEditor writeField = (TextFieldEditor) getRootPanel().findById(4);
                    TableView messagesTable = (TableView) getRootPanel().findById(1);
                    GridView menu;
                    if ((menu = (GridView) this.menuBar) != null) {
                        // A key the grid consumes is followed by scrollRightStep on a focused field.
                        if ((consume = menu.onKeyPress(keyCode, state)) && writeField != null && writeField.focused) {
                            TextFieldEditor.scrollRightStep(writeField);
                        }
                        break;
                    }
                    if (messagesTable != null) {
                        if (messagesTable.active) {
                            consume = messagesTable.onKeyPress(keyCode, state);
                        }
                        if (!consume) {
                            if (writeField != null && writeField.enabled) {
                                writeField.activate(true);
                                consume = true;
                                buildContent();
                                break;
                            }
                            // With no usable field, the key is offered to the table again, whether
                            // or not the table was active.
                            consume = messagesTable.onKeyPress(keyCode, state);
                        }
                    }
                    break;
                }
            case 1:
                {
                    TableView messagesTable = (TableView) getRootPanel().findById(1);
                    GridView menu = (GridView) this.menuBar;
                    TextFieldEditor writeField = (TextFieldEditor) getRootPanel().findById(4);
                    if (menu != null) {
                        consume = menu.onKeyPress(keyCode, state);
                        if (writeField != null && consume && writeField.focused) {
                            TextFieldEditor.scrollRightStep(writeField);
                        }
                        break;
                    }
                    // In state 1 the soft keys are rebuilt after every key, consumed or not.
                    if (messagesTable != null && (consume = messagesTable.onKeyPress(keyCode, state)) && writeField != null && writeField.focused) {
                        TextFieldEditor.scrollRightStep(writeField);
                    }
                    buildContent();
                    break;
                }
            case 2:
            case 3:
            case 4:
                {
                    GridView menu;
                    if ((menu = (GridView) this.menuBar) != null && menu.isShowing()) {
                        consume = menu.onKeyPress(keyCode, state);
                        break;
                    }
                    TextFieldEditor writeField;
                    // Fire with text in the field runs onKey1 and consumes the key. Any other
                    // state from 2 to 4 stops here without being consumed.
                    if (state == 4 && !StringUtil.isEmpty((writeField = (TextFieldEditor) getRootPanel().findById(4)).getText())) {
                        onKey1();
                        buildContent();
                        consume = true;
                        break;
                    }
                    if (state != 4) {
                        break;
                    }
                }
                // fire key with an empty field falls through to focusing the field
            case 21:
                {
                    GridView menu = (GridView) this.menuBar;
                    TextFieldEditor writeField = (TextFieldEditor) getRootPanel().findById(4);
                    if (menu == null && writeField != null && !writeField.focused) {
                        writeField.activate(true);
                        if (!writeField.platformInput) {
                            writeField.focus();
                        }
                    }
                    break;
                }
            case 7:
            case 8:
            case 9:
                onKey2();
                consume = true;
                break;
            case 10:
            case 14:
                {
                    // Sends via onCheck, but consume stays false, so the key also reaches the base
                    // handler.
                    onCheck((TextFieldEditor) getRootPanel().findById(4));
                    break;
                }
            case 17:
                setUpView();
                consume = true;
                break;
            default:
                break;
        }
        if (!consume) {
            super.onKeyPress(keyCode, state);
        }
        return consume;
    }

    /**
     * Measures a message through ChatMessageItem.measureHeight, using the sender's contact and the
     * same kind of matcher that getCell gives its cells.
     */
    public final int measureMessage(MessageDetails item, int containerWidth) {
        return ChatMessageItem.measureHeight(item, ((BaseChatApp) this.screen).getContactStore().getContactByKey(item.from), FocusManager.getKeyState(containerWidth), ((BaseChatApp) this.screen).getListHelper().createMatcher());
    }

    public final int getViewType() {
        return 3;
    }

    public final boolean isCellSelectable(TableView table, int section, int row) {
        return true;
    }

    /**
     * Only the link dialog, tagged 400, is handled here, and only result 1010 launches
     * pendingLink. The other dialogs in this class also pass 1010 but carry no tag 400, so they
     * are ignored. pendingLink is cleared on any answer to the link dialog.
     */
    public final void onItemAdded(DialogScreen dialog, int resultId) {
        if (dialog.tag == 400) {
            if (resultId == 1010) {
                Config.midlet.setRequestUrl(this.pendingLink);
                Config.midlet.launchRequest();
            }
            this.pendingLink = null;
        }
    }

    /**
     * A LabelItem is treated as a web link and a TaggedError as a phone number, with its text
     * shown and its tag dialled. Other item types are ignored.
     */
    public final void onLinkAction(Renderable item, Point clickPoint) {
        if (item instanceof LabelItem) {
            onWebTapped(((LabelItem) item).getLabel2(), clickPoint);
            return;
        }
        if (item instanceof TaggedError) {
            TaggedError errorInfo = (TaggedError) item;
            onPhoneTapped(errorInfo.text, errorInfo.tag, clickPoint);
        }
    }

    public final void onPhoneTapped(String phone, String rawNumber, Point clickPoint) {
        // The raw number builds the tel link, so "123" becomes "tel:123", while the displayed text
        // goes into the prompt.
        showConfirmation(1091, phone, new StringBuffer("tel:").append(rawNumber).toString());
    }

    public final void onWebTapped(String url, Point clickPoint) {
        String link = url;
        if (!url.toLowerCase().startsWith("http")) {
            link = new StringBuffer("http://").append(url).toString();
        }
        showConfirmation(1090, url, link);
    }

    /**
     * With Config.noPromptForPlatform the link opens at once without asking. Otherwise the dialog tagged
     * 400 asks first.
     */
    private void showConfirmation(int title, String linkname, String link) {
        String message = StringUtil.format(StringResources.getString(title), linkname);
        // Stored before the branch, so that the immediate launch and onItemAdded both read the
        // same link.
        this.pendingLink = link;
        if (Config.noPromptForPlatform) {
            Config.midlet.setRequestUrl(this.pendingLink);
            Config.midlet.launchRequest();
            return;
        }
        DialogScreen dialog = new DialogScreen(null, message, this, dialogCodes);
        dialog.tag = 400;
        dialog.setDismissible();
        dialog.activateScreen();
    }

    /**
     * The at-end test comes before the base call, which can change row heights, since getRowHeight
     * caches them per previousTheme. The table is scrolled back to the end only if it was there
     * before and has since moved away.
     */
    public final void onThemeChanged(int type) {
        boolean checkScrollBottom = false;
        Widget2 tableWidget;
        TableView messagesTable;
        if ((tableWidget = getRootPanel().findById(1)) != null && tableWidget instanceof TableView && !(messagesTable = (TableView) tableWidget).isAnchored()
                && messagesTable.getScrollOffset().y == Math.max(0, messagesTable.getContentHeight() - messagesTable.getHeight())) {
            checkScrollBottom = true;
        }
        super.onThemeChanged(type);
        if (tableWidget != null && tableWidget instanceof TableView) {
            TableView messagesTable2 = (TableView) tableWidget;
            if (checkScrollBottom && !messagesTable2.isAnchored() && messagesTable2.getScrollOffset().y != Math.max(0, messagesTable2.getContentHeight() - messagesTable2.getHeight())) {
                messagesTable2.scrollTo(0, Math.max(0, messagesTable2.getContentHeight() - messagesTable2.getHeight()));
            }
        }
    }

    public final void onCellClicked(TableView sender, int section, int row) {
    }

    public final void onToggle(TextFieldEditor control, boolean state) {
        buildContent();
    }

    /**
     * Timer callback. Only id 1175, scheduled in onDisappear, is handled, and it stops the banner.
     */
    public final void runMethod(int param) {
        if (param == 1175) {
            stopBannerAnimation();
        }
    }
}
