package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Paints a contact row: presence icon, name, unread badge and status line, left of an optional
 * right-aligned label.
 */
public final class ContactItemPanel extends Widget2 {
    private int iconOffset;
    private int panelWidth;
    private int textAreaWidth;
    public final ContactListItem owner;

    ContactItemPanel(ContactListItem contactListItem) {
        this.owner = contactListItem;
        this.iconOffset = 0;
        this.panelWidth = 0;
        this.textAreaWidth = 0;
    }

    /**
     * Fills the parent at origin 0,0. The label found by id is placed 4 px from the right edge and
     * centred vertically, and textAreaWidth stops text at its left edge. For example, width 240
     * and label width 30 give x 206.
     */
    public final void layoutChildren() {
        super.layoutChildren();
        Rect bounds = this.parent.getBounds();
        bounds.origin.x = 0;
        bounds.origin.y = 0;
        setBounds(bounds);
        if (ContactListItem.getContact(this.owner) != null) {
            Widget2 label = findById(8127644);
            if (label != null) {
                Rect labelBounds = label.getBounds();
                labelBounds.origin.x = (bounds.size.width - labelBounds.size.width) - 4;
                this.textAreaWidth = labelBounds.origin.x;
                int height = bounds.size.height;
                if (height > labelBounds.size.height) {
                    labelBounds.origin.y = (height - labelBounds.size.height) / 2;
                } else {
                    labelBounds.origin.y = 0;
                }
                label.setBounds(labelBounds);
            }
        }
    }

    public final void onLayoutPass() {
        Rect bounds = getBounds();
        // Row height is fixed at 42.
        bounds.size.height = Math.max(42, 42);
        setBounds(bounds);
    }

    public final void paintContent(Graphics graphics, Rect bounds) {
        if (ContactListItem.getContact(this.owner) == null) {
            return;
        }
        paintContactRow(graphics, ContactListItem.getContact(this.owner), false, bounds);
    }

    public final void paintContactRow(Graphics graphics, Contact contact, boolean z, Rect bounds) {
        if (contact == null) {
            return;
        }
        int iconSpace = 2;
        int left = getX();
        int rowHeight = TextRenderer.spaceWidth - 2 + TextRenderer.ellipsisWidth;
        int top = (Math.max(this.panelWidth, 42) - rowHeight) / 2;
        boolean blocked = contact.blocked;
        PresenceStatus presenceStatus = ContactListItem.getRoster(this.owner).getStatusFor(contact.getUsername());
        int iconId = ContactListItem.getRoster(this.owner).statusFormatter.getStatusCode(presenceStatus, blocked, false);
        BorderedImage icon = Resources.getInstance().getImage(iconId);
        int iconY = (TextRenderer.spaceWidth - icon.getHeight()) / 2;
        // For status holder type 10009, iconOffset is reset to 0 unless the contact is typing.
        if ((ContactListItem.getStatusHolder(this.owner).index == 10009) && !ContactListItem.isTyping(this.owner)) {
            this.iconOffset = 0;
        }
        if (icon != null) {
            icon.paint(graphics, left + this.iconOffset, top + iconY + 2);
            iconSpace = 2 + icon.getWidth();
        }
        int nameX = left + this.iconOffset + iconSpace;
        String displayName = contact.getDisplayName();
        String subtitle = ContactListItem.getRoster(this.owner).getContactSubtitle(contact, false, false);
        int color = 0;
        int nameStyle = 1;
        if (contact.isConnected() || ContactListItem.getRoster(this.owner).isVisible()) {
            // Sets the sign bit on top of style 1 for connected contacts or a visible roster.
            nameStyle = 1 | Integer.MIN_VALUE;
        }
        // A textAreaWidth of 0 means no label was laid out, so the full inner width is used.
        int nameWidth = (this.textAreaWidth != 0 ? this.textAreaWidth : getInnerWidth()) - nameX;
        if (this.parent.active || ((ControlItem) this.parent).parentAccepts(3)) {
            color = 16777215;
        }
        if (displayName != null) {
            TextRenderer.drawTextLine(graphics, TextRenderer.wrapText(displayName, nameWidth, 1, nameStyle), nameX, top, 20, nameStyle, false, color);
        }
        int statusY = top + (TextRenderer.spaceWidth - 2);
        int badgeX = left + this.iconOffset;
        int badgeY = (TextRenderer.ellipsisWidth - icon.getHeight()) / 2;
        ImChatData chatData = ContactListItem.getRoster(this.owner).createConversationList().findChat(contact.getUsername());
        if (chatData != null) {
            // The count queried with false takes precedence. The count queried with true is
            // checked only when the first is zero, and each picks a different frame.
            if (ContactListItem.getRoster(this.owner).createMessageStore().countMessages((short) 1, false, chatData.threadId, 0) > 0) {
                ImageTiler.drawFrame(graphics, ContactListItem.getRoster(this.owner).getSortModeAll(), badgeX, statusY + badgeY);
            } else if (ContactListItem.getRoster(this.owner).createMessageStore().countMessages((short) 1, true, chatData.threadId, 0) > 0) {
                ImageTiler.drawFrame(graphics, ContactListItem.getRoster(this.owner).getFilterModeAll(), badgeX, statusY + badgeY);
            }
        }
        int statusX = left + this.iconOffset + iconSpace;
        int statusWidth = (this.textAreaWidth != 0 ? this.textAreaWidth : getInnerWidth()) - statusX;
        // Blocked contacts get no status line.
        if (!blocked) {
            ContactListItem.setStatusText(this.owner, subtitle);
            ContactListItem.setDisplayText(this.owner, (String) null);
            // displayText was cleared just above, so this always runs and maxWidth follows
            // statusWidth on every paint. updateMarqueeText depends on that maxWidth.
            if (ContactListItem.getDisplayText(this.owner) == null || ContactListItem.getMaxWidth(this.owner) != statusWidth) {
                ContactListItem.setDisplayText(this.owner, TextRenderer.wrapText(ContactListItem.getStatusText(this.owner), statusWidth, ContactListItem.getLayoutMode(this.owner), ContactListItem.getFontStyle(this.owner)));
                ContactListItem.setMaxWidth(this.owner, statusWidth);
                TextRenderer.textWidthLimit(ContactListItem.getDisplayText(this.owner), ContactListItem.getFontStyle(this.owner), ContactListItem.getLayoutMode(this.owner));
            }
            if (subtitle != null) {
                // With status holder type 10007, an "Available" subtitle is not drawn.
                if (ContactListItem.getStatusHolder(this.owner).index == 10007 && subtitle.equals("Available")) {
                    return;
                }
                // The marquee is drawn only when the subtitle is the text last measured for
                // scrolling and a scroll is active. Otherwise the subtitle is drawn as one static
                // line.
                if (subtitle.equals(ContactListItem.getWrappedText(this.owner))) {
                    if (!StringUtil.hasText(ContactListItem.getWrappedText(this.owner)) || ContactListItem.getTextWidth(this.owner) <= 0 || !ContactListItem.isScrolling(this.owner)) {
                        TextRenderer.drawTextLine(graphics, TextRenderer.wrapText(subtitle, statusWidth, 1, 0), statusX, statusY, 20, 0, false, color);
                    } else {
                        this.owner.drawScrollingText(graphics, bounds, statusY, color);
                    }
                } else {
                    TextRenderer.drawTextLine(graphics, TextRenderer.wrapText(subtitle, statusWidth, 1, nameStyle), statusX, statusY, 20, 0, false, color);
                }
            }
        }
    }
}
