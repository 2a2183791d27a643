/*
 * Builds a screen frame around content that subclasses supply. isCacheable adds the background,
 * content panel, header pieces, title label and menu icon to the view, then adds either three
 * drawn soft keys or a CommandBar. layoutContent stacks the header and title at the top, puts the
 * keys, CommandBar or menu bar at the bottom and fits the content between them. Key presses reach
 * onKey1, onKey2 or the options menu held in animation through onScreenReady and onKeyPress. A
 * message panel can overlay the content, and pendingKey links the current dialog to a flag on the
 * registered ScreenBase. The key setters and layoutContent use widgets that isCacheable creates,
 * so it has to run first.
 */
package unnamed;

/**
 * Base screen with a header strip, optional title, a content panel with id 103 and a bottom bar.
 * The bar is either three drawn soft keys (Config.customSoftKeys) or a CommandBar. Subclasses
 * supply buildContent and, optionally, layout ids for an options menu.
 */
public abstract class SubAppView extends ViewController implements ItemListener, ResultListener, NotificationListener, ScreenCallback {
    /**
     * Static, so it is shared by every instance: while it is true no second error alert (tag 105)
     * opens, and it is cleared when that alert reports a button in onItemAdded.
     */
    public static boolean errorShown;
    /**
     * Static monitor that showDialog holds while it replaces or dismisses a dialog, so instances
     * on different threads take turns.
     */
    private static final Object lock;
    /**
     * Stays -1 until setScreen runs; it is the key for the BaseApp and ComponentRegistry lookups,
     * including the ScreenBase flag resets.
     */
    public int viewId;
    /**
     * Centred at the top by layoutContent; leftKey and rightKey are stretched to fill the space on
     * its left and right.
     */
    private SpriteItem header;
    private ContentPane leftKey;
    private ContentPane rightKey;
    /**
     * Null hides titleLabel, and layoutContent then adds no 23-pixel title row.
     */
    private String title;
    private Label titleLabel;
    private TextWidget key1Text;
    private TextWidget key2Text;
    private TextWidget key3Text;
    /**
     * Created by createPanel with tag 103, which is the id getRootPanel searches for.
     */
    private Widget2 content;
    /**
     * Each keyN code is the string id shown on that soft key; each keyN focus is an icon state for
     * setSoftKeyIcon, where 0 means text and no icon.
     */
    private int key1Code;
    private int key1Focus;
    private int key2Code;
    private int key2Focus;
    private int key3Code;
    private int key3Focus;
    /**
     * Non-null only while the message overlay is attached; hasPushPanel tests exactly this.
     */
    private Widget2 pushPanel;
    private String messageText;
    /**
     * Image index of the overlay icon; showMessage compares against it to decide whether to swap
     * the icon child.
     */
    private int pushIcon;
    /**
     * Holds only the latest dialog from showDialog; a new message dismisses the previous one
     * before replacing it.
     */
    private DialogScreen dialog;
    /**
     * String id of the message shown by setPushIconFirst or setPushIconSecond; resetPushState and
     * button 1136 in onItemAdded use it to choose which ScreenBase flag to clear.
     */
    public int pendingKey;
    /**
     * The open options menu, or null; updateAnimation toggles it and onResult clears it.
     */
    private EnumSource animation;
    /**
     * Y offset where the content panel starts: 16 with a header, plus 23 when a title is set, so
     * 39 with both.
     */
    public int contentHeight;
    /**
     * Height of the soft-key strip at the view bottom; the keys, menu bar and overlay layout all
     * subtract or add it.
     */
    public int bottomMargin;
    public Widget2 menuBar;
    /**
     * Top offset of the message overlay inside the root panel; the overlay height shrinks by the
     * same amount.
     */
    public int pushOffset;
    /**
     * When true, layoutContent shortens the content by the native panel height and, in drawn-key
     * mode, collapses the soft keys to zero height.
     */
    public boolean nativePanelShowing;
    public BaseApp screen;
    public BaseItem controller;
    public CommandBar nativeView;
    public LabeledTextField emptyStyle;
    
    public SubAppView() {
        this.viewId = -1;
        this.header = null;
        this.leftKey = null;
        this.rightKey = null;
        this.title = null;
        this.titleLabel = null;
        this.key1Text = null;
        this.key2Text = null;
        this.key3Text = null;
        this.content = null;
        this.key1Code = 0;
        this.key1Focus = 0;
        this.key2Code = 0;
        this.key2Focus = 0;
        this.key3Code = 0;
        this.key3Focus = 0;
        this.pushPanel = null;
        this.messageText = null;
        this.pushIcon = 5;
        this.dialog = null;
        this.pendingKey = 0;
        this.contentHeight = 16;
        this.bottomMargin = 49;
        this.menuBar = null;
        this.pushOffset = 0;
        this.nativePanelShowing = false;
        this.screen = null;
        this.controller = null;
        this.nativeView = null;
        this.emptyStyle = new LabeledTextField(null, null);
        // Builds only the header, side panes and title label; the soft keys or CommandBar and the
        // content panel come later in isCacheable.
        this.initComponents();
    }
    
    public final void initComponents() {
        this.header = new SpriteItem();
        this.header.setImageIndex(62);
        (this.leftKey = new ContentPane()).setImageIndex(82);
        (this.rightKey = new ContentPane()).setImageIndex(82);
        (this.titleLabel = new Label()).setSlot(53, 0);
        this.titleLabel.setIndent(16777215);
        this.titleLabel.setWrapMode(1);
        this.titleLabel.setPaddingTop(-2);
        this.titleLabel.setAlignment(1);
    }
    
    /**
     * Passing the current id does nothing; otherwise screen and controller are looked up again and
     * onScreenChanged gets the old id, which is -1 on the first call.
     */
    public final void setScreen(final int viewId) {
        if (viewId != this.viewId) {
            final int previousViewId = this.viewId;
            this.viewId = viewId;
            this.screen = BaseApp.findById(this.viewId);
            this.controller = ComponentRegistry.getBaseItem(this.viewId);
            this.onScreenChanged(previousViewId);
        }
    }
    
    public void onScreenChanged(final int previousViewId) {
    }
    
    public final Widget2 getRootPanel() {
        return this.getView().findById(103);
    }
    
    /**
     * Only toggles the label; its text and the extra title row are applied by the next
     * layoutContent.
     */
    public final void setTitle(final String title) {
        if ((this.title = title) != null) {
            this.titleLabel.setDisabled(false);
        }
        else {
            this.titleLabel.setDisabled(true);
        }
    }
    
    /**
     * In drawn-key mode it shows the key, puts the code's string on both lines and removes any
     * icon. When the border mode is not 3 and the text is wider than the inner width, it switches
     * to font face 1 and recentres vertically on two ascents. Otherwise the code goes to the
     * CommandBar.
     */
    public final void setKey1Code(final int code) {
        if (Config.customSoftKeys) {
            this.key1Text.setDisabled(false);
            this.key1Code = code;
            String s = StringResources.getString(code);
            // shorter French label so it fits the soft key
            if (ProviderHolder.getProvider().getLocale().substring(0, 2).equals("fr") && code == 1015) {
                s = "Connex.";
            }
            this.key1Text.setLine(s, 0);
            this.key1Text.setLine(s, 1);
            // setKey1Focus acts only on a change, so an icon is detached only when the focus was
            // nonzero; the lines set just above then show again.
            this.setKey1Focus(0);
            if (this.key1Text.borderMode != 3) {
                final int textWidth = TextRenderer.textWidth(this.key1Text.getLine(0), 1);
                if (textWidth > this.key1Text.getWidth() - (this.key1Text.paddingLeft + this.key1Text.paddingRight)) {
                    this.key1Text.setFontFace(1);
                    // For example, a 49-pixel key with ascent 10 gets a top padding of (49 - 20) /
                    // 2 = 14, leaving room for two text lines.
                    this.key1Text.setPaddingTop((this.key1Text.getHeight() - TextRenderer.ascent * 2) / 2);
                    this.key1Text.setPaddingBottom(2);
                }
            }
        }
        else {
            this.nativeView.setKey1Text(code);
        }
    }
    
    /**
     * Same steps as setKey1Code, without the locale-specific label.
     */
    public final void setKey2Code(final int code) {
        if (Config.customSoftKeys) {
            this.key2Text.setDisabled(false);
            this.key2Code = code;
            this.key2Text.setLine(StringResources.getString(code), 0);
            this.key2Text.setLine(StringResources.getString(code), 1);
            this.setKey2Focus(0);
            if (this.key2Text.borderMode != 3) {
                final int textWidth = TextRenderer.textWidth(this.key2Text.getLine(0), 1);
                if (textWidth > this.key2Text.getWidth() - (this.key2Text.paddingLeft + this.key2Text.paddingRight)) {
                    this.key2Text.setFontFace(1);
                    this.key2Text.setPaddingTop((this.key2Text.getHeight() - TextRenderer.ascent * 2) / 2);
                    this.key2Text.setPaddingBottom(2);
                }
            }
        }
        else {
            System.out.println("setKey2Text");
            this.nativeView.setKey2Text(code);
        }
    }
    
    /**
     * Same steps as setKey2Code, for the third key.
     */
    public final void setKey3Code(final int code) {
        if (Config.customSoftKeys) {
            this.key3Text.setDisabled(false);
            this.key3Code = code;
            this.key3Text.setLine(StringResources.getString(code), 0);
            this.key3Text.setLine(StringResources.getString(code), 1);
            this.setKey3Focus(0);
            if (this.key3Text.borderMode != 3) {
                final int textWidth = TextRenderer.textWidth(this.key3Text.getLine(0), 1);
                if (textWidth > this.key3Text.getWidth() - (this.key3Text.paddingLeft + this.key3Text.paddingRight)) {
                    this.key3Text.setFontFace(1);
                    this.key3Text.setPaddingTop((this.key3Text.getHeight() - TextRenderer.ascent * 2) / 2);
                    this.key3Text.setPaddingBottom(2);
                }
            }
        }
        else {
            this.nativeView.setKey3Text(code);
        }
    }
    
    /**
     * Skips unchanged values, so repeated calls neither re-create nor re-detach the icon.
     */
    public final void setKey1Focus(final int key1Focus) {
        if (this.key1Focus != key1Focus) {
            this.key1Focus = key1Focus;
            this.setSoftKeyIcon(key1Focus, this.key1Text);
        }
    }
    
    public final void setKey2Focus(final int key2Focus) {
        if (this.key2Focus != key2Focus) {
            this.key2Focus = key2Focus;
            this.setSoftKeyIcon(key2Focus, this.key2Text);
        }
    }
    
    public final void setKey3Focus(final int key3Focus) {
        if (this.key3Focus != key3Focus) {
            this.key3Focus = key3Focus;
            this.setSoftKeyIcon(key3Focus, this.key3Text);
        }
    }
    
    /**
     * Maps states 1 to 6 to sprite indexes; any other nonzero state keeps index -1. It adds a
     * child with tag 113, or updates the existing one, and blanks both text lines so only the icon
     * shows. State 0 detaches the icon but leaves the lines blank until a setKeyNCode refills
     * them.
     */
    private void setSoftKeyIcon(final int state, final TextWidget textWidget) {
        final SpriteItem spriteItem = (SpriteItem)textWidget.findById(113);
        if (state != 0) {
            int imageIndex = -1;
            switch (state) {
                case 1: {
                    imageIndex = 50;
                    break;
                }
                case 4: {
                    imageIndex = 56;
                    break;
                }
                case 3: {
                    imageIndex = 51;
                    break;
                }
                case 5: {
                    imageIndex = 57;
                    break;
                }
                case 2: {
                    imageIndex = 52;
                    break;
                }
                case 6: {
                    imageIndex = 102;
                    break;
                }
            }
            if (spriteItem == null) {
                final SpriteItem newIcon = new SpriteItem();
                newIcon.setImageIndex(imageIndex);
                newIcon.onLayoutPass();
                newIcon.tag = 113;
                // Centred on the key's current width, 13 pixels down; layoutContent centres it
                // again after the key is resized.
                newIcon.setPosition((textWidget.getWidth() - newIcon.getWidth()) / 2, 13);
                textWidget.addChild(newIcon);
            }
            else {
                spriteItem.setImageIndex(imageIndex);
            }
            textWidget.setLine((String)null, 0);
            textWidget.setLine((String)null, 1);
        }
        else if (spriteItem != null) {
            spriteItem.detach();
        }
    }
    
    /**
     * Rebuilds the content first, then detaches and forgets any menu bar, so the next
     * layoutContent takes the no-menu path.
     */
    public void disposeContent() {
        this.buildContent();
        if (this.menuBar != null) {
            this.menuBar.detach();
        }
        this.menuBar = null;
    }
    
    /**
     * If this runs before isCacheable, neither soft keys nor a CommandBar are created;
     * layoutContent places the bar at the bottom of the content area.
     */
    public final void setMenu(final Widget2 menuBar) {
        this.menuBar = menuBar;
        this.getView().addChild(this.menuBar);
    }
    
    /**
     * Returns the drawn key or the CommandBar's button, following Config.customSoftKeys;
     * onScreenReady matches taps against these same objects.
     */
    public final TextWidget getKey1Button() {
        if (Config.customSoftKeys) {
            return this.key1Text;
        }
        return this.nativeView.key1Button;
    }
    
    public final TextWidget getKey2Button() {
        if (Config.customSoftKeys) {
            return this.key2Text;
        }
        return this.nativeView.key2Button;
    }
    
    public final TextWidget getKey3Button() {
        if (Config.customSoftKeys) {
            return this.key3Text;
        }
        return this.nativeView.key3Button;
    }
    
    public final int getKey1Code() {
        if (Config.customSoftKeys) {
            return this.key1Code;
        }
        return this.nativeView.key1Code;
    }
    
    public final int getKey2Code() {
        if (Config.customSoftKeys) {
            return this.key2Code;
        }
        return this.nativeView.key2Code;
    }
    
    public final int getKey3Code() {
        if (Config.customSoftKeys) {
            return this.key3Code;
        }
        return this.nativeView.key3Code;
    }
    
    /**
     * Null means no options menu: key 2 stays hidden, back runs onKey1 and updateAnimation builds
     * nothing.
     */
    public int[] getLayoutIds() {
        return null;
    }
    
    public final ResultListener getItemHandler() {
        return this;
    }
    
    public final String getIconName() {
        return null;
    }
    
    /**
     * Acts as a toggle. An open menu loses its listener, is dismissed with -1 and is forgotten.
     * Otherwise a new EnumSource with tag 112 is built from getLayoutIds and attached with a
     * second argument of a quarter of the view height, for example 80 for a 320-pixel view.
     */
    public final void updateAnimation() {
        final boolean wasShown = this.animation != null;
        int maxBounds = 0;
        if (this.animation == null) {
            final int[] layoutIds = this.getLayoutIds();
            final ResultListener itemHandler = this.getItemHandler();
            if (layoutIds != null && itemHandler != null) {
                this.animation = new EnumSource(this.getIconName(), itemHandler, layoutIds, null, 1);
                maxBounds = this.getView().getHeight() / 4;
                this.animation.tag = 112;
            }
        }
        // A menu created during this same call has wasShown false, so it reaches onAttach instead
        // of being closed at once.
        if (this.animation != null && wasShown) {
            this.animation.listener = null;
            this.animation.onDismiss(-1);
            this.animation = null;
            return;
        }
        this.animation.onAttach(this.getView(), maxBounds);
    }
    
    /**
     * Subclasses can override this to supply their own content panel; isCacheable tags whatever
     * comes back with 103.
     */
    public Widget2 createPanel() {
        final Widget2 panel = new Widget2();
        panel.setBackground(13161442, (byte)(-1));
        return panel;
    }
    
    /**
     * Assembles the whole widget tree and always returns true: background, content panel, header,
     * side panes, title, a hidden menu icon with tag 118, and then the bottom keys when no menu
     * bar is set. Each drawn key is guarded by its own null check.
     */
    public boolean isCacheable() {
        this.getView().setBackground(13161442, (byte)(-1));
        this.content = this.createPanel();
        this.content.tag = 103;
        this.getView().addChild(this.content);
        this.getView().addChild(this.header);
        this.getView().addChild(this.leftKey);
        this.getView().addChild(this.rightKey);
        this.getView().addChild(this.titleLabel);
        final SpriteItem spriteItem = new SpriteItem();
        spriteItem.tag = 118;
        spriteItem.setImageIndex(87);
        spriteItem.onLayoutPass();
        // Starts hidden; updateMenuVisibility shows it and moves it to the top right when hasMenu
        // is true.
        spriteItem.setDisabled(true);
        this.getView().addChild(spriteItem);
        final Rect bounds = spriteItem.getBounds();
        final SpriteItem spriteItem2 = new SpriteItem();
        spriteItem2.setImageIndex(35);
        spriteItem2.onLayoutPass();
        // Centres the inner sprite on the icon; for example, a 30x20 frame with a 10x10 sprite
        // puts it at (10, 5).
        spriteItem2.setPosition((bounds.size.width - spriteItem2.getWidth()) / 2, (bounds.size.height - spriteItem2.getHeight()) / 2);
        this.getView().findById(118).addChild(spriteItem2);
        if (this.menuBar == null) {
            if (Config.customSoftKeys) {
                if (this.key1Text == null) {
                    (this.key1Text = new TextWidget()).setListener(this);
                    this.key1Text.setHorizontalPadding(6);
                    this.key1Text.setPaddingTop(12);
                    this.key1Text.setPaddingBottom(6);
                    this.key1Text.setLine(StringResources.getString(this.key1Code), 0);
                    this.key1Text.setLine(StringResources.getString(this.key1Code), 1);
                    // Any value other than 3 lets setKeyNCode switch to the smaller two-line
                    // layout when the text overflows.
                    this.key1Text.borderMode = 2;
                    this.key1Text.setSlot(36, 0);
                    this.key1Text.setSlot(37, 1);
                    // Starting widths only; layoutContent resets each key's width and position
                    // from the view width.
                    this.key1Text.setSizeXY(85, 49);
                    this.key1Text.setTextStyle(16777215);
                    this.key1Text.setFontFace(1);
                    this.getView().addChild(this.key1Text);
                }
                if (this.key2Text == null) {
                    (this.key2Text = new TextWidget()).setListener(this);
                    this.key2Text.setHorizontalPadding(6);
                    this.key2Text.setPaddingTop(12);
                    this.key2Text.setPaddingBottom(6);
                    this.key2Text.setLine(StringResources.getString(this.key2Code), 0);
                    this.key2Text.setLine(StringResources.getString(this.key2Code), 1);
                    this.key2Text.borderMode = 2;
                    this.key2Text.setSlot(38, 0);
                    this.key2Text.setSlot(39, 1);
                    this.key2Text.setSizeXY(80, 49);
                    this.key2Text.setTextStyle(16777215);
                    this.key2Text.setFontFace(1);
                    this.getView().addChild(this.key2Text);
                }
                if (this.key3Text == null) {
                    (this.key3Text = new TextWidget()).setListener(this);
                    this.key3Text.setHorizontalPadding(6);
                    this.key3Text.setPaddingTop(12);
                    this.key3Text.setPaddingBottom(6);
                    this.key3Text.setLine(StringResources.getString(this.key3Code), 0);
                    this.key3Text.setLine(StringResources.getString(this.key3Code), 1);
                    this.key3Text.borderMode = 2;
                    this.key3Text.setSlot(40, 0);
                    this.key3Text.setSlot(41, 1);
                    RemoteLogger.urlEncode(ProviderHolder.getProvider().getLocale());
                    this.key3Text.setSizeXY(85, 49);
                    this.key3Text.setTextStyle(16777215);
                    this.key3Text.setFontFace(1);
                    this.getView().addChild(this.key3Text);
                }
            }
            else {
                // The bar gets its 49-pixel height and bottom position in layoutContent.
                this.nativeView = new CommandBar(this);
                this.getView().addChild(this.nativeView);
            }
        }
        return true;
    }
    
    /**
     * Subclasses fill the content panel here; it runs from onAppear, clearMessage and
     * disposeContent.
     */
    public abstract void buildContent();
    
    /**
     * First computes contentHeight from the header and title. In drawn-key mode with the native
     * panel showing, it collapses the keys and sizes the content from contentHeight down to the
     * panel. Otherwise it lays out the bottom keys or CommandBar and fits the content, and the
     * menu bar if there is one, above them. The overlay and menu icon are placed last.
     */
    public final void layoutContent() {
        final Widget2 view = this.getView();
        final Rect titleBounds = view.getBounds();
        int contentHeight = 0;
        if (this.header != null) {
            this.header.onLayoutPass();
            this.header.setPosition((view.getWidth() - this.header.getWidth()) / 2, 0);
            if (this.leftKey != null) {
                this.leftKey.setPosition(0, 0);
                this.leftKey.setSizeXY(this.header.getX(), this.header.getHeight());
            }
            if (this.rightKey != null) {
                this.rightKey.setPosition(this.header.getRight(), 0);
                this.rightKey.setSizeXY(view.getRight() - this.rightKey.getX(), this.header.getHeight());
            }
            // The header row counts as 16 pixels whatever the sprite's measured height.
            contentHeight = 16;
        }
        if (this.titleLabel != null) {
            titleBounds.origin.x = 0;
            titleBounds.origin.y = contentHeight;
            titleBounds.size.height = 23;
            titleBounds.size.width = this.getView().getWidth();
            this.titleLabel.setBounds(titleBounds);
            this.titleLabel.setDisabled(this.title == null);
        }
        if (this.title != null) {
            this.titleLabel.setText(this.title);
            contentHeight += 23;
        }
        this.contentHeight = contentHeight;
        if (Config.customSoftKeys && this.nativePanelShowing) {
            if (this.key1Text != null) {
                this.key1Text.setSizeXY(this.key1Text.getWidth(), 0);
            }
            if (this.key2Text != null) {
                this.key2Text.setSizeXY(this.key2Text.getWidth(), 0);
            }
            if (this.key3Text != null) {
                this.key3Text.setSizeXY(this.key3Text.getWidth(), 0);
            }
            final Rect panelBounds = this.getView().getBounds();
            panelBounds.origin.x = 0;
            panelBounds.origin.y = this.contentHeight;
            // previousTheme comes from ViewController; a value of 1 selects the alternate native
            // panel height.
            if (this.previousTheme == 1) {
                panelBounds.size.height -= ScreenMetrics.nativePanelHeightAlt;
            }
            else {
                panelBounds.size.height -= ScreenMetrics.nativePanelHeight;
            }
            // The content keeps the strip of the collapsed keys. For example, a 320-pixel view
            // with a 100-pixel panel and contentHeight 39 gives 320 - 100 - 39 + 49 = 230.
            panelBounds.size.height = panelBounds.size.height - this.contentHeight + this.bottomMargin;
            this.content.setBounds(panelBounds);
            this.onPanelAttached(this.content);
        }
        else {
            final Rect viewBounds = view.getBounds();
            if (this.menuBar == null) {
                if (Config.customSoftKeys) {
                    // Key 2 appears, labelled with string 1176, only when an options menu exists;
                    // onScreenReady maps it to the menu toggle.
                    if (this.getLayoutIds() != null) {
                        this.key2Text.setDisabled(false);
                        this.setKey2Code(1176);
                    }
                    else {
                        this.key2Text.setDisabled(true);
                    }
                    // split the bottom bar between the visible soft keys
                    int key1Width = 0;
                    int key2Width = 0;
                    int key3Width = 0;
                    if (!this.key1Text.disabled && this.key2Text.disabled && this.key3Text.disabled) {
                        key1Width = viewBounds.size.width;
                    }
                    // Enabled keys share the width: key1 alone takes it all, key1 with key3 or
                    // key2 with key3 take halves, all three take thirds, and key3 alone takes it
                    // all. Other mixes leave widths at 0. For example, 240 wide with all three
                    // gives 80 each.
                    if (!this.key1Text.disabled && this.key2Text.disabled && !this.key3Text.disabled) {
                        key3Width = (key1Width = viewBounds.size.width / 2);
                    }
                    else if (!this.key1Text.disabled && !this.key2Text.disabled && !this.key3Text.disabled) {
                        key2Width = (key1Width = viewBounds.size.width / 3);
                        key3Width = key1Width;
                    }
                    else if (this.key1Text.disabled && this.key2Text.disabled && !this.key3Text.disabled) {
                        key3Width = viewBounds.size.width;
                    }
                    else if (this.key1Text.disabled && !this.key2Text.disabled && !this.key3Text.disabled) {
                        key2Width = viewBounds.size.width / 2;
                        key3Width = key2Width;
                    }
                    // Left to right the order is key1, then key3 at x = key1Width, then key2 at
                    // key1Width + key3Width; with thirds of 240 that is x = 0, 80 and 160.
                    final Rect key1Bounds = view.getBounds();
                    key1Bounds.origin.x = 0;
                    // Each key occupies the bottom bottomMargin pixels of the view.
                    key1Bounds.origin.y = key1Bounds.size.height - this.bottomMargin;
                    key1Bounds.size.height = this.bottomMargin;
                    key1Bounds.size.width = key1Width;
                    this.key1Text.setBounds(key1Bounds);
                    if (key1Width > 0) {
                        final SpriteItem key1Icon = (SpriteItem)this.key1Text.findById(113);
                        if (key1Icon != null) {
                            // Recentres the icon for the new width at the same y of 13 that
                            // setSoftKeyIcon uses.
                            key1Icon.setPosition((key1Width - key1Icon.getWidth()) / 2, 13);
                        }
                    }
                    final Rect key3Bounds = view.getBounds();
                    key3Bounds.origin.x = key1Width;
                    key3Bounds.origin.y = key3Bounds.size.height - this.bottomMargin;
                    key3Bounds.size.height = this.bottomMargin;
                    key3Bounds.size.width = key3Width;
                    this.key3Text.setBounds(key3Bounds);
                    if (key3Width > 0) {
                        final SpriteItem key3Icon = (SpriteItem)this.key3Text.findById(113);
                        if (key3Icon != null) {
                            key3Icon.setPosition((key3Width - key3Icon.getWidth()) / 2, 13);
                        }
                    }
                    final Rect key2Bounds = view.getBounds();
                    key2Bounds.origin.x = key1Width + key3Width;
                    key2Bounds.origin.y = key2Bounds.size.height - this.bottomMargin;
                    key2Bounds.size.height = this.bottomMargin;
                    key2Bounds.size.width = key2Width;
                    this.key2Text.setBounds(key2Bounds);
                    if (key2Width > 0) {
                        final SpriteItem key2Icon = (SpriteItem)this.key2Text.findById(113);
                        if (key2Icon != null) {
                            key2Icon.setPosition((key2Width - key2Icon.getWidth()) / 2, 13);
                        }
                    }
                }
                else {
                    // The CommandBar spans the full width, 49 pixels high, flush with the view
                    // bottom.
                    this.nativeView.setSizeXY(view.getWidth(), 49);
                    this.nativeView.setPosition(0, view.getHeight() - this.nativeView.getHeight());
                }
            }
            final Rect contentBounds = this.getView().getBounds();
            if (this.content != null) {
                contentBounds.origin.x = 0;
                contentBounds.origin.y = this.contentHeight;
                if (this.menuBar != null) {
                    if (Config.customSoftKeys) {
                        // The menu ends at the view bottom, and the content reaches bottomMargin
                        // below the menu's top. For example, with H = 320, y = 39 and a 60-pixel
                        // menu, the height is 270 and the menu y is 260.
                        contentBounds.size.height = contentBounds.size.height - contentBounds.origin.y - this.menuBar.getHeight() + this.bottomMargin;
                        this.menuBar.setPosition(contentBounds.origin.x, contentBounds.origin.y + contentBounds.size.height - this.bottomMargin);
                    }
                    else {
                        // Here the menu sits directly above the CommandBar, and the content ends
                        // at the menu's top.
                        contentBounds.size.height = contentBounds.size.height - contentBounds.origin.y - this.menuBar.getHeight() - this.nativeView.getHeight();
                        this.menuBar.setPosition(contentBounds.origin.x, contentBounds.origin.y + contentBounds.size.height);
                    }
                }
                else {
                    // Without a menu bar, drawn keys do not shorten the content; only the native
                    // panel and the CommandBar do.
                    contentBounds.size.height -= contentBounds.origin.y;
                    if (this.nativePanelShowing) {
                        if (this.previousTheme == 1) {
                            contentBounds.size.height -= ScreenMetrics.nativePanelHeightAlt;
                        }
                        else {
                            contentBounds.size.height -= ScreenMetrics.nativePanelHeight;
                        }
                    }
                    if (!Config.customSoftKeys) {
                        contentBounds.size.height -= this.nativeView.getHeight();
                    }
                }
                this.content.setBounds(contentBounds);
                this.onPanelAttached(this.content);
            }
        }
        // The root panel's bounds may have just changed, so the overlay is placed again.
        if (this.hasPushPanel()) {
            this.layoutPushPanel();
        }
        this.updateMenuVisibility();
    }
    
    public final void updateMenuVisibility() {
        // Looks up the tag-118 icon from isCacheable, so this does nothing before that has run.
        final Widget2 menuIcon = this.getView().findById(118);
        if (menuIcon != null) {
            if (this.hasMenu()) {
                // Puts the icon 4 pixels from the right edge on the top row, then raises it above
                // the header drawn there.
                menuIcon.setPosition(this.getView().getRight() - menuIcon.getWidth() - 4, 0);
                this.getView().raiseChild(menuIcon);
                menuIcon.setDisabled(false);
            }
            else {
                menuIcon.setDisabled(true);
            }
        }
    }
    
    /**
     * Subclasses return true to show the top-right menu icon.
     */
    public boolean hasMenu() {
        return false;
    }
    
    /**
     * Registers for notification 47 for this screen; onDestroy removes the same registration.
     * buildContent runs before layoutContent so the layout sizes the new content.
     */
    public void onAppear() {
        NotificationManager.addListener(this, 47, (BaseChatApp)this.screen);
        Widget2 panel;
        // getContentPanel returns the panel only in CommandBar mode, so this refresh happens only
        // there.
        if ((panel = this.getContentPanel()) != null) {
            panel.refresh();
        }
        this.buildContent();
        this.layoutContent();
    }
    
    /**
     * Returns null in drawn-key mode even though the content panel exists.
     */
    public Widget2 getContentPanel() {
        if (!Config.customSoftKeys) {
            return this.content;
        }
        return null;
    }
    
    /**
     * Reverses onAppear's registration and closes any open options menu. It then clears the native
     * panel flag and resets push state, which clears the pending flag and dismisses the dialog.
     */
    public void onDestroy() {
        NotificationManager.removeListener(this, 47, (BaseChatApp)this.screen);
        if (this.animation != null) {
            this.animation.listener = null;
            this.animation.onDismiss(-1);
            this.animation = null;
        }
        this.nativePanelShowing = false;
        this.resetPushState();
    }
    
    /**
     * Null is ignored. Id 47 is consumed either way, but it shows the error alert only when the
     * payload is this view's own screen. Every other id goes to the superclass.
     */
    public void onNotification(final RequestContext requestContext) {
        if (requestContext != null) {
            boolean handled = true;
            switch (requestContext.id) {
                case 47: {
                    if (requestContext.payload == (BaseChatApp)this.screen) {
                        System.out.println("No Push");
                        this.showErrorAlert();
                        break;
                    }
                    break;
                }
                default: {
                    handled = false;
                    break;
                }
            }
            if (!handled) {
                super.onNotification(requestContext);
            }
        }
    }
    
    /**
     * Opens at most one alert at a time, with button key 1010 and tag 105, which onItemAdded
     * matches to reset errorShown and log out.
     */
    private void showErrorAlert() {
        if (!SubAppView.errorShown) {
            final DialogScreen dialog = new DialogScreen(null, StringResources.getString(1201), (ItemListener)this, 1010);
            dialog.tag = 105;
            dialog.activateScreen();
            SubAppView.errorShown = true;
        }
    }
    
    /**
     * Tapping key 1 runs onKey1, key 3 runs onKey2, and key 2, which carries the menu label,
     * toggles the options menu.
     */
    @Override
    public void onScreenReady(final Widget2 widget) {
        if (widget == this.getKey1Button()) {
            this.onKey1();
        }
        else if (widget == this.getKey3Button()) {
            this.onKey2();
        }
        else if (widget == this.getKey2Button()) {
            this.restartAnimation();
        }
    }
    
    public void onKey1() {
    }
    
    public final void restartAnimation() {
        this.updateAnimation();
    }
    
    public void onKey2() {
    }
    
    /**
     * With no CommandBar (always so in drawn-key mode), a disabled first button or no menu, back
     * runs onKey1; otherwise it toggles the options menu.
     */
    public void onBackPressed() {
        if (this.nativeView == null || this.nativeView.key1Button.disabled || this.getLayoutIds() == null) {
            this.onKey1();
        }
        else {
            this.updateAnimation();
        }
    }
    
    public void onKey3() {
        this.onKey2();
    }
    
    /**
     * Action 4 is consumed with no effect, 5 is back and 6 runs onKey3, and these three return
     * true. Every other action returns whatever the superclass decides.
     */
    public boolean onKeyPress(final int keyCode, final int action) {
        boolean onKeyPress = true;
        switch (action) {
            case 4: {
                break;
            }
            case 5: {
                this.onBackPressed();
                break;
            }
            case 6: {
                this.onKey3();
                break;
            }
            default: {
                System.out.println(" i m in handlekeyreleased of subappviewcontrooler.java");
                onKeyPress = super.onKeyPress(keyCode, action);
                break;
            }
        }
        return onKeyPress;
    }
    
    /**
     * Returns the screen's domain, or getUserId when the domain is empty, and "" when there is no
     * screen.
     */
    public final String getMessageText() {
        String userId = "";
        if (this.screen != null && StringUtil.isEmpty(userId = this.screen.domain)) {
            userId = this.screen.getUserId();
        }
        return userId;
    }
    
    /**
     * Shows the pending key's string in a type-5 dialog with no button (-1), so the dialog itself
     * cannot clear the pending flag.
     */
    public final void setPushIconFirst(final int pendingKey) {
        this.pendingKey = pendingKey;
        this.showDialog(StringResources.getString(pendingKey), 5, -1);
    }
    
    /**
     * Same as setPushIconFirst but with button 1136, which onItemAdded matches against pendingKey
     * to clear the related ScreenBase flag.
     */
    public final void setPushIconSecond(final int pendingKey) {
        this.pendingKey = pendingKey;
        this.showDialog(StringResources.getString(pendingKey), 5, 1136);
    }
    
    /**
     * An inactive view ignores the call entirely. A non-null message dismisses any previous dialog
     * and opens a new one with tag 119, and null only dismisses the current one.
     */
    public final void showDialog(final String message, final int type, final int buttonKey) {
        synchronized (SubAppView.lock) {
            if (this.isActive()) {
                if (message != null) {
                    if (this.dialog != null) {
                        this.dialog.dismiss();
                    }
                    (this.dialog = new DialogScreen(null, message, (ItemListener)this, buttonKey, type)).tag = 119;
                    this.dialog.activateScreen();
                }
                else if (this.dialog != null) {
                    this.dialog.dismiss();
                }
            }
        }
    }
    
    /**
     * Clears the ScreenBase flag tied to pendingKey (1175 ready, 1107 dirty2, 1022 busy2; other
     * keys clear none), zeroes pendingKey and dismisses the dialog. The cast expects the registry
     * to hold a ScreenBase for viewId.
     */
    public final void resetPushState() {
        switch (this.pendingKey) {
            case 1175: {
                ((ScreenBase)ComponentRegistry.getBaseItem(this.viewId)).ready = false;
                break;
            }
            case 1107: {
                ((ScreenBase)ComponentRegistry.getBaseItem(this.viewId)).dirty2 = false;
                break;
            }
            case 1022: {
                ((ScreenBase)ComponentRegistry.getBaseItem(this.viewId)).busy2 = false;
                break;
            }
        }
        this.pendingKey = 0;
        this.showDialog(null, -1, 2);
    }
    
    public final boolean hasPushPanel() {
        return this.pushPanel != null;
    }
    
    /**
     * Removes the overlay (only while active) and then rebuilds the content it covered.
     */
    public final void clearMessage() {
        this.showMessage((String)null, -1);
        this.buildContent();
    }
    
    /**
     * messageText is stored even while inactive, but the panel changes only while active. Null
     * removes the panel. An existing panel gets the new text and swaps its icon only when the
     * index changed, removing either icon kind since either may be present. Animated images repeat
     * 2000 times with 400 ms frames.
     */
    public final void showMessage(final String message, final int pushIcon) {
        this.messageText = message;
        if (this.isActive()) {
            if (message == null) {
                this.removePushPanel();
            }
            else if (this.hasPushPanel()) {
                final Label label = (Label)this.pushPanel.findById(117);
                label.setText(message);
                // Compares against the icon index from the previous call; the field is updated
                // only afterwards.
                if (pushIcon != this.pushIcon) {
                    final AnimatedImageView animatedImageView = (AnimatedImageView)this.pushPanel.findById(115);
                    if (animatedImageView != null) {
                        animatedImageView.detach();
                    }
                    final SpriteItem spriteItem = (SpriteItem)this.pushPanel.findById(116);
                    if (spriteItem != null) {
                        spriteItem.detach();
                    }
                    if (Resources.getInstance().getImage(pushIcon).isAnimated()) {
                        final AnimatedImageView animatedImageView2 = new AnimatedImageView();
                        animatedImageView2.tag = 115;
                        animatedImageView2.setImageIndex(pushIcon);
                        animatedImageView2.setRepeatCount(2000);
                        animatedImageView2.setFrameDelay(400L);
                        animatedImageView2.onLayoutPass();
                        this.pushPanel.addChild(animatedImageView2);
                        // Started after being added to the panel, matching createPushPanel, which
                        // starts its animation only after layout.
                        animatedImageView2.startAnimation();
                    }
                    else {
                        final SpriteItem spriteItem2 = new SpriteItem();
                        spriteItem2.tag = 116;
                        spriteItem2.setImageIndex(pushIcon);
                        spriteItem2.onLayoutPass();
                        this.pushPanel.addChild(spriteItem2);
                    }
                }
                this.pushIcon = pushIcon;
            }
            else {
                // Set before createPushPanel because that method reads the icon index from this
                // field.
                this.pushIcon = pushIcon;
                this.createPushPanel();
            }
            this.getView().requestRepaint();
        }
    }
    
    /**
     * Takes effect on the next layoutContent.
     */
    public final void setNativePanelShowing(final boolean nativePanelShowing) {
        DebugLog.log(new StringBuffer().append("m_isShowingNativePanel = ").append(nativePanelShowing).toString());
        this.nativePanelShowing = nativePanelShowing;
    }
    
    /**
     * Fills the root panel below pushOffset and centres the icon and label horizontally, with the
     * label at 4/5 of the width and 6 pixels under the icon. For example, 240x280 bounds, a
     * 40-pixel icon and a 30-pixel label give iconY = (280 - 76 - 49) * 4 / 10 = 62, label y = 108
     * and label x = 24.
     */
    private void layoutPushPanel() {
        if (this.pushPanel != null) {
            final Rect bounds = this.getRootPanel().getBounds();
            final Widget2 pushPanel = this.pushPanel;
            if (pushPanel != null) {
                pushPanel.setPosition(0, this.pushOffset);
                pushPanel.setSizeXY(bounds.size.width, bounds.size.height - this.pushOffset);
                Widget2 icon;
                // Prefers the animated icon (115) and falls back to the still one (116); both
                // creation paths add exactly one of them.
                if ((icon = pushPanel.findById(115)) == null) {
                    icon = pushPanel.findById(116);
                }
                icon.onLayoutPass();
                final Widget2 label = pushPanel.findById(117);
                final int iconBlockHeight = icon.getHeight() + 6;
                label.setWidth(bounds.size.width * 4 / 5);
                final int blockHeight = iconBlockHeight + label.getHeight();
                final int iconX = (bounds.size.width - icon.getWidth()) / 2;
                // icon and text sit at 40% of the free vertical space
                final int iconY = (bounds.size.height - blockHeight - this.bottomMargin) * 4 / 10;
                icon.setPosition(iconX, iconY);
                label.setPosition((bounds.size.width - label.getWidth()) / 2, iconY + (icon.getHeight() + 6));
            }
        }
    }
    
    /**
     * Does nothing if an overlay already exists. It builds one over the whole root panel with
     * background, border, an icon child (115 if animated, 116 if still) and a wrapped, centred
     * label 117 holding messageText, then attaches, lays out and repaints it.
     */
    private void createPushPanel() {
        if (this.pushPanel == null) {
            this.pushPanel = new Widget2();
            this.pushPanel.tag = 114;
            this.pushPanel.setPosition(0, 0);
            this.pushPanel.setBounds(this.getRootPanel().getBounds());
            this.pushPanel.setBackgroundRgb(16777215);
            this.pushPanel.backgroundAlpha = -1;
            this.pushPanel.setBorder(8421504, (byte)(-1));
            AnimatedImageView animatedImageView = null;
            if (Resources.getInstance().getImage(this.pushIcon).isAnimated()) {
                (animatedImageView = new AnimatedImageView()).tag = 115;
                animatedImageView.setImageIndex(this.pushIcon);
                animatedImageView.setRepeatCount(2000);
                animatedImageView.setFrameDelay(400L);
                animatedImageView.onLayoutPass();
                this.pushPanel.addChild(animatedImageView);
            }
            else {
                final SpriteItem spriteItem = new SpriteItem();
                spriteItem.tag = 116;
                spriteItem.setImageIndex(this.pushIcon);
                spriteItem.onLayoutPass();
                this.pushPanel.addChild(spriteItem);
            }
            final Label label = new Label();
            label.tag = 117;
            label.setWrapMode(20);
            label.setAlignment(1);
            label.setPaddingLeft(4);
            label.setPaddingRight(4);
            label.setPaddingTop(6);
            label.setPaddingBottom(6);
            label.setText(this.messageText);
            this.pushPanel.addChild(label);
            this.getRootPanel().addChild(this.pushPanel);
            this.layoutPushPanel();
            this.pushPanel.requestRepaint();
            // The animation starts only once the icon has been positioned and repainted inside the
            // attached panel.
            if (animatedImageView != null) {
                animatedImageView.startAnimation();
            }
        }
    }
    
    /**
     * Stops a running animation first, then detaches the panel and clears the field so
     * hasPushPanel reports false.
     */
    private void removePushPanel() {
        if (this.pushPanel != null) {
            final AnimatedImageView animatedImageView = (AnimatedImageView)this.pushPanel.findById(115);
            if (animatedImageView != null && animatedImageView.m_Running) {
                animatedImageView.stopAnimation();
            }
            this.pushPanel.detach();
            this.pushPanel = null;
        }
    }
    
    /**
     * Shows the sign-out notice and also logs out.
     */
    public final void signOut() {
        this.signOutNow(true, true);
    }
    
    /**
     * Always logs out; showNotice only controls whether the notice dialog appears.
     */
    public final void signOutWithLogout(final boolean showNotice) {
        this.signOutNow(showNotice, true);
    }
    
    private void signOutNow(final boolean showNotice, final boolean logOut) {
        System.out.println(" I am signout from subappview");
        // The reset comes before the notice because resetPushState zeroes pendingKey and dismisses
        // the dialog, which would otherwise close the notice just opened with pendingKey 1099.
        if (this.messageText != null) {
            this.resetPushState();
        }
        if (showNotice) {
            this.setPushIconFirst(1099);
        }
        if (logOut) {
            // Sign-out goes through the controller's payload, so the controller must have been set
            // through setScreen.
            this.controller.getPayload().signOut();
        }
    }
    
    /**
     * Tagged 102 so onItemAdded treats button 1074 as confirming exit, but only when the listener
     * passed in is this view.
     */
    public void showExitDialog(final ItemListener itemListener) {
        final DialogScreen dialogScreen = new DialogScreen(null, StringResources.getString(1009), itemListener, DialogScreen.buttonKeys);
        dialogScreen.secondaryMode = true;
        dialogScreen.tag = 102;
        dialogScreen.activateScreen();
    }
    
    public final boolean acceptsTheme(final int theme) {
        return true;
    }
    
    /**
     * Resizes the view to the focus manager's top layer, then rebuilds the content and runs the
     * full layout for the new size.
     */
    public void onThemeChanged(final int theme) {
        final Widget2 view = this.getView();
        final FocusManager instance = FocusManager.getInstance();
        view.setSizeXY(instance.topLayer.getWidth(), instance.topLayer.getHeight());
        this.disposeContent();
        this.layoutContent();
    }
    
    /**
     * Hook that layoutContent calls with the content panel after its bounds are set.
     */
    public void onPanelAttached(final Widget2 panel) {
    }
    
    /**
     * Forgets the menu once it reports a result, so the next updateAnimation builds a new one and
     * does not try to dismiss this one.
     */
    public void onResult(final EnumSource optionsMenu, final int result) {
        if (optionsMenu == this.animation) {
            this.animation = null;
        }
    }
    
    @Override
    public void onItemAdded(final DialogScreen dialogScreen, final int buttonKey) {
        if (dialogScreen.tag == 102) {
            if (buttonKey == 1074) {
                System.out.println(" yes is pressed for exit");
                // The domain is cleared and IM disabled only when the screen is neither enabled
                // nor offline; the app exits either way.
                if (!this.screen.isEnabled() && !this.screen.isOffline()) {
                    this.screen.setDomain("");
                    ((BaseChatApp)this.screen).setImEnabled(false);
                }
                Config.midlet.exitApp();
            }
        }
        else if (dialogScreen == this.dialog) {
            if (this.pendingKey == 1022 && buttonKey == 1136) {
                ((ScreenBase)ComponentRegistry.getBaseItem(this.viewId)).busy2 = false;
            }
            else if (this.pendingKey == 1107 && buttonKey == 1136) {
                ((ScreenBase)ComponentRegistry.getBaseItem(this.viewId)).dirty2 = false;
            }
            else if (this.pendingKey == 1175 && buttonKey == 1136) {
                ((ScreenBase)ComponentRegistry.getBaseItem(this.viewId)).ready = false;
            }
        }
        else if (dialogScreen.tag == 105) {
            System.out.println("Error Alert Displayed");
            SubAppView.errorShown = false;
            if (buttonKey == 1010) {
                System.out.println("Logout Selected");
                // Unlike the exit branch, this checks only isEnabled before clearing the domain
                // and disabling IM.
                if (!this.screen.isEnabled()) {
                    this.screen.setDomain("");
                    ((BaseChatApp)this.screen).setImEnabled(false);
                }
                ServiceRegistry.setOffline(this.viewId);
                this.controller.connected = false;
                ((ImClient)this.controller.getPayload()).closeConnection();
                ServiceRegistry.setIdle(this.viewId);
                final ViewController viewController = ComponentRegistry.getViewController(this.viewId);
                if (viewController.modalController != null) {
                    viewController.dismissModal();
                }
            }
        }
    }
    
    @Override
    public void onItemRemoved(final DialogScreen dialogScreen, final int buttonKey) {
    }
    
    static {
        // errorShown starts false, and lock is created once for all instances.
        SubAppView.errorShown = false;
        lock = new Object();
    }
}
