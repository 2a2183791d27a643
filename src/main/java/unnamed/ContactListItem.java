/*
 * Renders one contact as a roster row whose status line scrolls as a marquee when it is wider than
 * maxWidth. setContact subscribes the row to notification 18, keyed by the contact, and 17, keyed
 * by the roster, so updates reload the status text or trigger a repaint. Touch phase 0 starts a
 * ScrollThread that shifts scrollOffset under scrollLock, and drawScrollingText reads the offset
 * under the same lock; phases 3 and 4 stop it. The static accessors are how that thread reaches
 * the private marquee state.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ContactListItem extends TableCell implements NotificationListener {
    private Widget2 contentPanel = null;
    public BaseChatApp roster = null;
    public ScreenBase statusHolder = null;
    public Contact contact = null;
    private SpriteItem scrollModel = new SpriteItem();
    private boolean typing = false;
    private String statusText = null;
    private String displayText = null;
    /**
     * Room the status text may take before it must scroll; it is set through setMaxWidth, and 0
     * turns the marquee off.
     */
    private int maxWidth = 0;
    private int fontStyle = 1;
    private int baseFontStyle = 0;
    private int layoutMode = 1;
    private boolean scrolling = false;
    private Semaphore scrollLock = new Semaphore("BuddyScroll.m_scrollingMarqueeTimerThreadEnabledLock");
    private ScrollThread scrollThread = null;
    /**
     * Marquee phase in pixels, kept by ScrollThread between 0 and textWidth + spacerWidth.
     */
    private int scrollOffset = 0;
    /**
     * Width of the flattened status text when it overflows maxWidth, else 0; any value above 0
     * means a marquee is needed.
     */
    private int textWidth = 0;
    private String wrappedText = null;
    private int spacerWidth = 10;
    private long scrollStartTime = 0;

    public ContactListItem(String itemText, ScreenCallback eventHandler) {
        super(itemText);
        this.handler = eventHandler;
        this.contentPanel = new ContactItemPanel(this);
        this.contentPanel.setVerticalPadding(2);
        this.contentPanel.setHorizontalPadding(0);
        this.contentPanel.addChild(this.scrollModel);

        if (Config.showStatusLabel) {
            TextWidget showEmotionsLabel = new TextWidget();
            showEmotionsLabel.setSlot(66, 0);
            showEmotionsLabel.setSlot(83, 1);
            showEmotionsLabel.setListener(this.handler);
            showEmotionsLabel.tag = 8127644;
            showEmotionsLabel.borderMode = 2;
            showEmotionsLabel.onLayoutPass();
            this.contentPanel.addChild(showEmotionsLabel);
        }
        addChild(this.contentPanel);
    }

    /**
     * The two subscriptions move together, and 17 is keyed by roster, so roster must be set before
     * a non-null contact is passed. Passing the current contact again does nothing; null only
     * unsubscribes and clears the status text.
     */
    public final void setContact(Contact newContact) {
        if (this.contact != newContact) {
            if (this.contact != null) {
                NotificationManager.removeListener(this, 18, this.contact);
                NotificationManager.removeListener(this, 17, this.roster);
            }
            this.contact = newContact;
            if (this.contact != null) {
                NotificationManager.addListener(this, 18, this.contact);
                NotificationManager.addListener(this, 17, this.roster);
            }
            refreshText();
        }
    }

    /**
     * Takes the status line afresh from the roster for the current contact; the panel wraps it
     * again on its next paint.
     */
    public final void refreshText() {
        this.statusText = (this.contact != null) ? this.roster.getContactSubtitle(this.contact, false, false) : null;
        this.displayText = null;
    }

    /**
     * The row takes its size from the panel: once the panel is laid out, its bounds are copied to
     * the background and to the row.
     */
    public final void onLayoutPass() {
        this.contentPanel.onLayoutPass();
        Rect bounds = this.contentPanel.getBounds();
        this.background.setBounds(bounds);
        setBounds(bounds);
    }

    /**
     * Event 17 repaints only when its thread id matches this contact's chat and the incoming flag
     * is true; a missing or wrongly typed attribute ends it with no effect. Event 18 applies only
     * when its payload equals this row's contact.
     */
    public final void onNotification(RequestContext context) {
        switch (context.id) {
            case 17:
                Object obj = context.attributes.get("NOTI_PROP_LONG_THREAD_ID");
                if (obj instanceof Long) {
                    long longValue = ((Long) obj).longValue();
                    Object obj2 = context.attributes.get("NOTI_PROP_BOOL_IS_INCOMING");
                    if (obj2 instanceof Boolean) {
                        ImChatData chatData = this.roster.createConversationList().findChat(this.contact.getUsername());
                        if (chatData != null && chatData.threadId == longValue) {
                            boolean booleanValue = ((Boolean) obj2).booleanValue();
                            if (booleanValue) {
                                requestRepaint();
                                return;
                            }
                            return;
                        }
                        return;
                    }
                    return;
                }
                return;
            case 18:
                Object obj3 = context.payload;
                if (obj3 != null && context.payload.equals(this.contact)) {
                    refreshText();
                    requestRepaint();
                    return;
                }
                return;
            default:
                return;
        }
    }

    /**
     * Leaves the row with no contact, no subscriptions and no sprite image.
     */
    public final void onHide() {
        super.onHide();
        NotificationManager.removeListener(this, 18, this.contact);
        NotificationManager.removeListener(this, 17, this.roster);
        setContact((Contact) null);
        this.scrollModel.image = null;
    }

    /**
     * Narrows the clip to a strip that starts 62 pixels in and is 16 narrower than visibleWidth,
     * then draws the text twice, one period (textWidth + spacerWidth) apart, so one copy enters as
     * the other leaves. With textWidth 200, spacerWidth 10 and scrollOffset 0, the copies sit at x
     * = -148 and 62; at offset 210 they sit at 62 and 272.
     */
    public final void drawScrollingText(Graphics graphics, Rect bounds, int textY, int color) {
        // The graphics are already translated to this row, so the row's own frame starts at 0.
        int left = 0;
        int top = 0;
        int bottom = top + getHeight();
        int clipX = graphics.getClipX();
        int clipY = graphics.getClipY();
        int clipWidth = graphics.getClipWidth();
        int clipHeight = graphics.getClipHeight();
        int max = Math.max(clipX, left);
        int max2 = Math.max(clipY, top);
        int clipRight = Math.min(clipWidth, clipWidth + clipX);
        int visibleWidth = Math.min(clipRight, this.maxWidth);
        int clipBottom = Math.min(clipHeight, clipHeight + clipY);
        int visibleHeight = Math.min(clipBottom, bottom - max2);
        this.fontStyle = this.baseFontStyle;
        graphics.setClip(max + 62, max2, visibleWidth - 16, visibleHeight);
        // Both draws use one scrollOffset, so a ScrollThread step cannot fall between them.
        this.scrollLock.lock();
        try {
            int offset = -1 * (this.textWidth + this.spacerWidth - this.scrollOffset);
            int firstX = offset + 62;
            TextRenderer.drawTextLine(graphics, this.wrappedText, firstX, textY, 20, this.fontStyle, false, color);
            int secondX = firstX + (this.textWidth + this.spacerWidth);
            TextRenderer.drawTextLine(graphics, this.wrappedText, secondX, textY, 20, this.fontStyle, false, color);
        } finally {
            this.scrollLock.unlock();
        }
        graphics.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * textWidth stays 0 unless the status, with line and paragraph separators turned to spaces and
     * then trimmed, measures wider than maxWidth. Example: maxWidth 150 and a measured 200 set
     * textWidth to 200; a measured 120 leaves it 0, so no marquee starts.
     */
    private void updateMarqueeText() {
        this.textWidth = 0;
        if (this.layoutMode == 1 && this.maxWidth > 0 && StringUtil.hasText(this.statusText)) {
            String singleLine = this.statusText.replace('\n', ' ').replace('\u2028', ' ');
            String trimmed = singleLine.trim();
            if (StringUtil.hasText(trimmed)) {
                this.wrappedText = TextRenderer.wrapText(trimmed, Integer.MAX_VALUE, 1, this.fontStyle);
                int width = TextRenderer.textWidth(this.wrappedText, this.fontStyle);
                if (width > this.maxWidth) {
                    this.spacerWidth = TextRenderer.textWidth("spacer", this.fontStyle);
                    this.textWidth = width;
                }
            }
        }
    }

    /**
     * Storing a new thread stops any older one, because each thread keeps running only while it is
     * the owner's current scrollThread. scrolling is raised before start so the thread's first
     * check passes.
     */
    public final void startScrolling() {
        if (this.layoutMode == 1) {
            updateMarqueeText();
            if (this.textWidth > 0) {
                this.scrollOffset = 0;
                this.scrollLock.lock();
                this.scrolling = true;
                this.scrollLock.unlock();
                this.scrollThread = new ScrollThread(this);
                this.scrollThread.start();
                this.scrollStartTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Clearing the reference and the flag is enough to stop the thread: it sees either at its next
     * check and exits after one more repaint.
     */
    private void stopScrolling() {
        this.scrollLock.lock();
        this.scrollThread = null;
        this.scrolling = false;
        this.scrollStartTime = 0;
        this.scrollLock.unlock();
    }

    /**
     * Reads only the first touch event of the batch. Phase 0 reports handled when the row is
     * enabled. Phases 3 and 4 report handled when event type 0 is present, but report false if the
     * marquee has been running for more than 1000 ms. Other phases return false.
     */
    public final boolean consumeEvent(EventMessage batch) {
        boolean handled = false;
        TouchEvent event = (TouchEvent) batch.items.elementAt(0);
        switch (event.phase) {
            case 0:
                startScrolling();
                handled = this.enabled;
                break;
            case 3:
            case 4:
                if (hasEventType(0)) {
                    handled = true;
                }
                this.scrollLock.lock();
                if (this.scrolling) {
                    // a press held longer than a second only stops the marquee
                    if (System.currentTimeMillis() - this.scrollStartTime > 1000) {
                        handled = false;
                    }
                    stopScrolling();
                }
                this.scrollLock.unlock();
                break;
        }
        return handled;
    }

    public static final Contact getContact(ContactListItem item) {
        return item.contact;
    }

    public static final ScreenBase getStatusHolder(ContactListItem item) {
        return item.statusHolder;
    }

    public static final BaseChatApp getRoster(ContactListItem item) {
        return item.roster;
    }

    public static final boolean isTyping(ContactListItem item) {
        return item.typing;
    }

    public static final void setStatusText(ContactListItem item, String string) {
        item.statusText = string;
    }

    public static final void setDisplayText(ContactListItem item, String string) {
        item.displayText = string;
    }

    public static final String getDisplayText(ContactListItem item) {
        return item.displayText;
    }

    public static final int getMaxWidth(ContactListItem item) {
        return item.maxWidth;
    }

    public static final String getStatusText(ContactListItem item) {
        return item.statusText;
    }

    public static final int getLayoutMode(ContactListItem item) {
        return item.layoutMode;
    }

    /**
     * Returns baseFontStyle, the style that drawScrollingText resets fontStyle to, not fontStyle
     * itself.
     */
    public static final int getFontStyle(ContactListItem item) {
        return item.baseFontStyle;
    }

    public static final void setMaxWidth(ContactListItem item, int i) {
        item.maxWidth = i;
    }

    public static final String getWrappedText(ContactListItem item) {
        return item.wrappedText;
    }

    public static final int getTextWidth(ContactListItem item) {
        return item.textWidth;
    }

    public static final boolean isScrolling(ContactListItem item) {
        return item.scrolling;
    }

    public static final ScrollThread getScrollThread(ContactListItem item) {
        return item.scrollThread;
    }

    public static final Semaphore getScrollLock(ContactListItem item) {
        return item.scrollLock;
    }

    public static final void setScrollOffset(ContactListItem item, int i) {
        item.scrollOffset = i;
    }

    public static final int getScrollOffset(ContactListItem item) {
        return item.scrollOffset;
    }

    public static final int getSpacerWidth(ContactListItem item) {
        return item.spacerWidth;
    }
}
