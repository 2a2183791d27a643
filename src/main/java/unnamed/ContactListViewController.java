/*
 * Builds its widgets in isCacheable, fills them in refreshData and lays them out in
 * onPanelAttached. setData may arrive before or after the widgets exist: refreshData returns early
 * until both the contact and the widgets are there, and onAppear runs it again each time the
 * screen shows.
 */
package unnamed;

/**
 * Contact-details screen: the avatar, display name, address, presence icon and status text of the
 * one contact passed to setData. Opened from the buddy list (command 1027, a row's details button)
 * and from a chat's details button; key 3 (back) closes it.
 */
public final class ContactListViewController extends SubAppView
{
    /**
     * The widget fields stay null until isCacheable creates them; refreshData and onPanelAttached
     * check nameLabel to tell.
     */
    private Contact contact = null;
    private StatusFormatter formatter = null;
    private SpriteItem avatar = null;
    private Label nameLabel = null;
    private Label addressLabel = null;
    private SpriteItem presenceIcon = null;
    private Label statusLabel = null;

    public ContactListViewController()
    {
        this.setTitle(StringResources.getString(1027));
    }

    /**
     * Must be called before the screen is presented.
     */
    public final void setData(Contact contact, StatusFormatter formatter)
    {
        this.contact = contact;
        this.formatter = formatter;
        // Refreshes at once only if the view is already built; otherwise the next onAppear fills
        // the widgets.
        if (this.hasView()) {
            this.refreshData();
        }
    }

    /**
     * Adds the avatar, name, address, presence icon and status widgets to the root panel in that
     * order, and always returns true.
     */
    public final boolean isCacheable()
    {
        super.isCacheable();
        Widget2 panel = this.getRootPanel();
        this.avatar = new SpriteItem();
        panel.addChild(this.avatar);
        // Font size 1 for the name; the address and status use size 0.
        this.nameLabel = this.createLabel(panel, 1);
        this.addressLabel = this.createLabel(panel, 0);
        this.presenceIcon = new SpriteItem();
        panel.addChild(this.presenceIcon);
        this.statusLabel = this.createLabel(panel, 0);
        return true;
    }

    private Label createLabel(Widget2 panel, int fontSize)
    {
        Label label = new Label();
        label.setIndent(0);
        label.setFontSize(fontSize);
        label.setHorizontalPadding(4);
        panel.addChild(label);
        return label;
    }

    public final void buildContent()
    {
        // Key 1 stays disabled on this screen, and key 3 gets command 1056.
        this.getKey1Button().setDisabled(true);
        this.setKey3Code(1056);
    }

    public final void onAppear()
    {
        super.onAppear();
        this.refreshData();
    }

    /**
     * Copies the contact's avatar, name, address and presence into the widgets.
     */
    private void refreshData()
    {
        if (this.contact == null || this.nameLabel == null) {
            return;
        }
        // The avatar comes from the owning app's sync task when there is one; otherwise the sprite
        // keeps whatever image it had.
        if (this.screen != null && ((BaseChatApp) this.screen).syncTask != null) {
            this.avatar.image = ((BaseChatApp) this.screen).syncTask.getAvatar(this.contact);
        }
        this.nameLabel.setText(this.contact.getDisplayName());
        this.addressLabel.setText(this.contact.getUsername());
        String status = null;
        int icon = -1;
        // Without a formatter or a presence, the icon index stays -1 and the status line is empty.
        if (this.formatter != null && this.contact.presence != null) {
            status = this.formatter.getStatusText(this.contact.presence, true, true, true);
            icon = this.formatter.getStatusCode(this.contact.presence, this.contact.blocked, false);
        }
        this.presenceIcon.setImageIndex(icon);
        this.statusLabel.setText(status == null ? "" : status);
        // Layout runs again because the new texts can change the label heights.
        this.onPanelAttached(this.getRootPanel());
    }

    /**
     * Avatar at the top left; name, address and the presence line to its right.
     */
    public final void onPanelAttached(Widget2 panel)
    {
        if (this.nameLabel == null) {
            return;
        }
        int width = panel.getWidth();
        this.avatar.onLayoutPass();
        this.avatar.setPosition(8, 8);
        // The text column starts 8 px right of the avatar, which counts as at least 26 px wide: a
        // 40 px avatar gives 8 + 40 + 8 = 56, a 16 px one gives 8 + 26 + 8 = 42.
        int left = 8 + Math.max(this.avatar.getWidth(), 26) + 8;
        // Keeps a 4 px right margin and clamps at zero on panels too narrow for the text.
        int textWidth = Math.max(0, width - left - 4);
        int top = 8;
        this.nameLabel.onLayoutPass();
        this.nameLabel.setGeometry(left, top, textWidth, this.nameLabel.getHeight());
        // Rows are stacked with a 2 px gap under the name and a 6 px gap above the presence line.
        top += this.nameLabel.getHeight() + 2;
        this.addressLabel.onLayoutPass();
        this.addressLabel.setGeometry(left, top, textWidth, this.addressLabel.getHeight());
        top += this.addressLabel.getHeight() + 6;
        this.presenceIcon.onLayoutPass();
        this.presenceIcon.setPosition(left, top);
        // The status text follows the icon with a 4 px gap: on a 240 px panel with left 56 and a
        // 12 px icon, it starts at 72 and is 240 - 72 - 4 = 164 px wide.
        int statusLeft = left + this.presenceIcon.getWidth() + 4;
        this.statusLabel.onLayoutPass();
        this.statusLabel.setGeometry(statusLeft, top, Math.max(0, width - statusLeft - 4), this.statusLabel.getHeight());
        panel.requestRepaint();
    }

    /**
     * Key 3 (back) closes the screen.
     */
    public final void onKey2()
    {
        this.dismissModal();
    }
}
