/*
 * Builds a header pane of tagged widgets and keeps it laid out and in step with the chat screen's
 * state. isCacheable calls buildLayout, which creates the pane (tag 203) and its children and
 * stores the two button widgets in leftButton and rightButton; relayout later finds each child by
 * tag to position and size it. relayout dereferences leftButton and rightButton, so buildLayout
 * must run before onPanelAttached triggers it. Registered notifications and soft-key presses drive
 * relayout and the two overridable soft-key hooks.
 */
package unnamed;

import java.util.Hashtable;

public abstract class ContentForm extends SubAppView {

    /**
     * Only the pane is added to the root panel; every other widget is a child of the pane, so
     * relayout and onNotification must look children up through the pane or the view by the same
     * tags set here.
     */
    private Widget2 buildLayout() {
        // ==========================
        // Request the Content Pane ID
        // ==========================
        ContentPane contentPane = new ContentPane();
        contentPane.tag = 203;
        contentPane.setSizeXY(contentPane.getWidth(), 44);
        contentPane.onLayoutPass();

        getRootPanel().addChild(contentPane);

        // ==========================
        // Request the Avatar Image Widget
        // ==========================
        SpriteItem avatarItem = new SpriteItem();
        avatarItem.tag = 206;
        avatarItem.setSizeXY(26, 26);
        contentPane.addChild(avatarItem);

        // ==========================
        // Request the BAR ON TOP OF THE PANEL Widget
        // ==========================
        TextWidget barOnTop = new TextWidget();
        barOnTop.tag = 211;
        barOnTop.setListener(this);
        barOnTop.borderMode = 2;
        barOnTop.setPadding(3);
        barOnTop.setSlot(49, 0);
        barOnTop.setSlot(49, 1);
        barOnTop.onLayoutPass();

        contentPane.addChild(barOnTop);

        // ==========================
        // Request the BUTTON Widget (One At a Time)
        // ==========================
        TextWidget widget = new TextWidget();
        widget.tag = 204;
        widget.setListener(this);
        widget.borderMode = 2;
        widget.setSlot(42, 0);
        widget.setSlot(47, 1);
        widget.onLayoutPass();

        contentPane.addChild(widget);
        // The button references are kept in fields because relayout reads their widths and
        // onScreenReady compares incoming widgets against them by identity.
        leftButton = widget;

        widget = new TextWidget();
        widget.tag = 205;
        widget.setListener(this);
        widget.borderMode = 2;
        widget.setSlot(43, 0);
        widget.setSlot(48, 1);
        widget.onLayoutPass();

        contentPane.addChild(widget);
        rightButton = widget;

        // ==========================
        // Add the PRESENCE Indicator
        // ==========================
        SpriteItem spriteItemWidget = new SpriteItem();
        spriteItemWidget.tag = 209;
        contentPane.addChild(spriteItemWidget);

        // ==========================
        // Request the Message Widget
        // ==========================
        Label messageLabel = new Label();
        messageLabel.tag = 207;
        messageLabel.setIndent(0);
        messageLabel.setFontSize(0);
        messageLabel.setHorizontalPadding(4);
        messageLabel.onLayoutPass();

        contentPane.addChild(messageLabel);

        // ==========================
        // Request the Status Widget
        // ==========================
        Label presenceStatusLabel = new Label();
        presenceStatusLabel.tag = 208;
        presenceStatusLabel.setIndent(0);
        presenceStatusLabel.setFontSize(0);
        presenceStatusLabel.setHorizontalPadding(4);
        presenceStatusLabel.onLayoutPass();
        contentPane.addChild(presenceStatusLabel);

        return contentPane;
    }

    /**
     * Both stay null until buildLayout runs; relayout and onScreenReady depend on them being set.
     */
    public TextWidget leftButton = null, rightButton = null;

    /**
     * Method that aligns all widgets
     */
    public final void relayout() {
        // ==========================
        // Temporary Variables
        // ==========================
        Widget2 contentPane = getView().findById(203);
        Widget2 widget = null;

        int top, left, right;
        int height, width;

        boolean landScape;
        // Only a previousTheme of 0 selects the landscape arrangement; any other value uses the
        // stacked arrangement below.
        if (previousTheme == 0) {
            landScape = true;
        } else {
            landScape = false;
        }
        Widget2 topBar = contentPane.findById(211);
        // ==========================
        // Recalculate the contents
        // ==========================

        // (1) - Set the Starting X and Y height
        top = left = 4;
        // Minimum header height from text metrics, e.g. styleA 12 and styleB 2 give 15 + 12 - 2 +
        // 2 = 27.
        height = 15 + TextRenderer.styleA - 2 + TextRenderer.styleB;

        // (2) LEFT AND RIGHT BUTTON STUFF

        int contentPaneWidth = getRootPanel().getWidth();

        // Both buttons are packed against the right edge with a 4-pixel margin: a 240-wide root
        // with two 40-wide buttons gives right = 240 - 40 - 40 - 4 = 156, so leftButton sits at x
        // 156 and rightButton is placed from leftButton.getRight().
        right = contentPaneWidth - leftButton.getWidth() - rightButton.getWidth()
                - 4;
        leftButton.setPosition(right, 4);
        rightButton.setPosition(leftButton.getRight(), 4);

        // The header grows to fit the top bar plus 12 pixels, so a 30-high top bar raises the
        // height to at least 42.
        height = Math.max(height, topBar.getHeight() + 12);

        // (3) Add the CONTACT IMAGE
        if ((widget = contentPane.findById(206)) != null) {
            SpriteItem spriteItem = (SpriteItem) widget;
            spriteItem.image = ((BaseChatApp) screen).syncTask.getAvatar();
            spriteItem.onLayoutPass();
            widget.setPosition(8, 8);
        }
        // Add the CONTACT NAME
        if (topBar != null) {
            topBar.setPosition(4, 4);
        }

        // Increment the displacements
        if (landScape) {
            top += topBar.getHeight();
            height += 16;
        } else {
            left += topBar.getWidth() + 6;
            top += 2;
        }
        // (5) Add the PRESENCE INDICATOR
        PresenceStatus myPresence = ((BaseChatApp) screen).copyStatus();
        if ((widget = getView().findById(209)) != null) {
            // The image index for the presence indicator comes from the status formatter, so the
            // indicator follows the presence copied just above.
            int imageId = ((BaseChatApp) screen).statusFormatter.getStatusCode(myPresence, false,
                    true);
            // Set Image ID
            ((SpriteItem) widget).setImageIndex(imageId);
            widget.onLayoutPass();

            widget.setPosition(left, top);

            left += widget.getWidth();
        }
        // (6) Align the status indicators with the contact name
        int sub = (widget.getHeight() - TextRenderer.styleA) / 2;
        // Space left for the message and status after the current left offset and a 4-pixel right
        // margin; this value of right is reused as the width budget below.
        right = contentPaneWidth - left - 4;

        System.out.println("The CONTENT WIDTH IS :: " + contentPaneWidth);
        if ((widget = getView().findById(207)) != null) {
            String messageText = getMessageText();
            ((Label) widget).setText(messageText);
            widget.setSizeXY(right, TextRenderer.styleA);
            widget.setPosition(left, top + sub);
        }
        // Add the STATUS LINE
        Widget2 status;
        if ((status = getView().findById(208)) != null) {
            String text;
            // View 10005 asks the formatter for status text with different flags from every other
            // view.
            if (viewId == 10005) {
                text = ((BaseChatApp) screen).statusFormatter.getStatusText(
                        myPresence, true, true, true);
            } else {
                text = ((BaseChatApp) screen).statusFormatter.getStatusText(
                        myPresence, false, false, true);
            }
            // Empty status text disables the status label instead of laying it out, and the
            // overflow step then treats its width as zero.
            if (StringUtil.isEmpty(text)) {
                status.setDisabled(true);
            } else {
                status.setDisabled(false);
                if (viewId == 10007 || viewId == 10009) {
                    // the plain "Available" status is not shown here
                    final String mystring = "Available";
                    if (text.equals(mystring)) {
                        ((Label) status).setText("");
                    } else {
                        ((Label) status).setText(text);
                    }
                } else {
                    ((Label) status).setText(text);
                }
                status.onLayoutPass();
            }
        }
        // (7) Extra overrun code
        if (landScape) {
            int extent = 0;
            // SHIFT SIZE IF OVERFLOW
            if (status != null && !status.disabled) {
                extent = status.getWidth();
            }
            width = widget.getWidth();
            if (extent + width + 2 > right) {
                if (extent > (right / 2)) {
                    width = (right / 2) - 2;
                    status.setSizeXY(
                            right / 2,
                            status.getHeight());
                } else {
                    width = right - extent - 2;
                }
                widget.setSizeXY(
                        width,
                        widget.getHeight());
            }
            status.setPosition(left + width + 2, top + sub);
        } else {
            // Otherwise the status goes on its own line just under the message, and both are
            // narrowed by the combined button widths.
            width = right - (leftButton.getWidth() + rightButton.getWidth());
            widget.setSizeXY(width, widget.getHeight());
            status.setSizeXY(width, status.getHeight());
            status.setPosition(left, top + widget.getHeight() - 2);
        }
        // Set Final Height and Request REPAINT
        contentPane.setSizeXY(getRootPanel().getWidth(), height);
        contentPane.requestRepaint();
    }

    /**
     * Method that returns the header HEIGHT of the App View
     */
    public final int getHeaderHeight() {
        int height = 0;
        Widget2 contentPane = getRootPanel().findById(203);
        if (contentPane != null) {
            // Subtracts the same 5 pixels that isCacheable takes off pushOffset, so both measures
            // agree; it returns 0 if the pane was never added.
            height = contentPane.getBottom() - 5;
        }
        return height;
    }

    // ------------------------------------------------------
    // Event handlers
    // ------------------------------------------------------
    public boolean onKeyPress(int keyCode, int keyState) {
        boolean ret = false;

        // Only keyState 2 and 3 are consumed and return true; other states go to super, and the
        // method returns false whatever super does.
        switch (keyState) {
        case 2:
            onLeftSoftKey();
            ret = true;
            break;

        case 3:
            onRightSoftKey();
            ret = true;
            break;
        default:
            super.onKeyPress(keyCode, keyState);
            break;
        }
        return ret;
    }

    public void onLeftSoftKey() {
    }

    public void onRightSoftKey() {
    }

    /**
     * Activating either button widget runs the same hooks as the matching soft key.
     */
    public void onScreenReady(Widget2 widget) {
        super.onScreenReady(widget);

        if (widget == leftButton) {
            onLeftSoftKey();
        } else if (widget == rightButton) {
            onRightSoftKey();
        }
    }

    public void onPanelAttached(Widget2 widget) {
        relayout();
    }

    public boolean isCacheable() {
        // The header is built here, and pushOffset is taken from its height less 5.
        super.isCacheable();

        Widget2 toolBar = buildLayout();
        pushOffset = toolBar.getHeight() - 5;

        return true;
    }

    public void onAppear() {
        super.onAppear();
        // The four ids registered here must match those removed in onDestroy and those handled in
        // onNotification.
        NotificationManager.addListener(this, 19,
                (BaseChatApp) screen);
        NotificationManager.addListener(this,
                24,
                (BaseChatApp) screen);
        NotificationManager.addListener(this,
                27,
                (BaseChatApp) screen);
        NotificationManager.addListener(this,
                17,
                (BaseChatApp) screen);
    }

    public void onDestroy() {
        super.onDestroy();
        NotificationManager.removeListener(this,
                19,
                (BaseChatApp) screen);
        NotificationManager.removeListener(this,
                24,
                (BaseChatApp) screen);
        NotificationManager.removeListener(this,
                27,
                (BaseChatApp) screen);
        NotificationManager.removeListener(this,
                17,
                (BaseChatApp) screen);
    }

    public void onNotification(RequestContext notification) {
        if (notification != null) {
            boolean handled = true;
            switch (notification.id) {
            case 19: {
                // Avatar changes are applied only when the payload is this view's own screen.
                if (notification.payload == (BaseChatApp) screen) {
                    if (getView() != null) {
                        ContentPane panel = null;
                        SpriteItem avatarItem = null;
                        if ((avatarItem = (SpriteItem) (getView().findById(206))) != null) {
                            BorderedImage image = ((BaseChatApp) screen).syncTask.getAvatar();
                            avatarItem.image = image;
                            // For view 10007 a narrower image is centred in the 26-pixel slot: a
                            // 20-wide image at x 8 moves to 8 + (26 - 20) / 2 = 11, and a full
                            // 26-wide image moves back to x 8.
                            if (viewId == 10007) {
                                if (image.getWidth() < 26
                                        && avatarItem.getX() == 8) {
                                    avatarItem.setPosition(avatarItem.getX()
                                            + (26 - image.getWidth()) / 2, avatarItem.getY());
                                } else if (image
                                        .getWidth() == 26
                                        && avatarItem
                                                .getX() != 8) {
                                    int aLeft = 0;
                                    avatarItem.setPosition(
                                            8,
                                            avatarItem.getY());
                                }
                                panel = (ContentPane) (getView().findById(203));
                                panel.requestRepaint();
                            }
                            avatarItem.requestRepaint();
                        }
                    }
                }
            }
                break;
            case 17: {
                Hashtable attrs = notification.attributes;
                if (attrs != null) {
                    // Only notifications whose attributes flag an incoming message refresh the
                    // menu and relayout; others are ignored here but still count as handled.
                    Boolean isIncommingChatMessage = (Boolean) attrs
                            .get("NOTI_PROP_BOOL_IS_INCOMING");
                    if (isIncommingChatMessage != null
                            && isIncommingChatMessage.booleanValue()) {
                        updateMenuVisibility();
                        relayout();
                        getRootPanel().findById(203)
                                .requestRepaint();
                    }
                }
            }
                break;

            case 24:
            case 27:
                if (notification.payload == (BaseChatApp) screen) {
                    relayout();
                    getRootPanel().findById(203)
                            .requestRepaint();
                }
                break;
            default:
                // Ids this class does not handle fall through to super.onNotification.
                handled = false;
                break;
            }
            if (!handled) {
                super.onNotification(notification);
            }
        }
    }
}
