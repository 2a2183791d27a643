package unnamed;

/**
 * Modal message box on FocusManager's dialog layer (the layer createLayer returns). It covers the
 * layer with a dimmed backdrop and centres a box holding an optional title, an optional icon, the
 * message text (textField) and one button per string id. Pressing a button tells the listener
 * onItemRemoved(this, code), closes the box, then tells it onItemAdded(this, code). Button code -1
 * means no button: such a box only closes through dismiss().
 */
public final class DialogScreen extends Widget2 implements ScreenCallback {
    /** No / Yes: the answer to a yes-no question; handlers test 1074 for yes. */
    public static final int[] buttonKeys = { 1075, 1074 };
    /** Buttons of the retry question (1075 / 1074). */
    public static final int[] MODE_OK = { 1075, 1074 };
    /** A single OK button, for titled information boxes. */
    public static final int[] MODE_INFO = { 1010 };

    private static final int MARGIN = 12;
    private static final int PADDING = 8;
    private static final int BUTTON_HEIGHT = 36;

    /** Set by the creator and read back by the handler (BaseApp uses 7206 for its error box). */
    public int resultCode = 0;
    /** A two-button question whose second button holds the initial focus. */
    public boolean secondaryMode = false;
    /** The message text. */
    public ItemChooser textField;

    private ItemListener listener;
    private ItemChooser titleField = null;
    private SpriteItem icon = null;
    private Widget2 box;
    private int[] codes;
    private TextWidget[] buttons;
    private int focusIndex = 0;
    private boolean dismissible = false;

    public DialogScreen(String title, String message, ItemListener listener, int buttonCode) {
        this(title, message, listener, buttonCode == -1 ? new int[0] : new int[] { buttonCode }, -1);
    }

    public DialogScreen(String title, String message, ItemListener listener, int[] buttonCodes) {
        this(title, message, listener, buttonCodes, -1);
    }

    /**
     * iconIndex is an image id drawn above the message, -1 for none.
     */
    public DialogScreen(String title, String message, ItemListener listener, int buttonCode, int iconIndex) {
        this(title, message, listener, buttonCode == -1 ? new int[0] : new int[] { buttonCode }, iconIndex);
    }

    private DialogScreen(String title, String message, ItemListener listener, int[] buttonCodes, int iconIndex) {
        this.listener = listener;
        this.codes = buttonCodes == null ? new int[0] : buttonCodes;
        this.setBackground(0x000000, (byte) 0x80);

        this.box = new Widget2();
        this.box.setBackground(0xFFFFFF, (byte) -1);
        this.box.setBorder(0x808080, (byte) -1);
        this.addChild(this.box);

        if (title != null) {
            this.titleField = new ItemChooser();
            this.titleField.setAlignment(1);
            this.titleField.setText(title);
            this.box.addChild(this.titleField);
        }
        if (iconIndex >= 0) {
            this.icon = new SpriteItem();
            this.icon.setImageIndex(iconIndex);
            this.icon.onLayoutPass();
            this.box.addChild(this.icon);
        }
        this.textField = new ItemChooser();
        this.textField.setAlignment(1);
        this.textField.setText(message);
        this.box.addChild(this.textField);

        this.buttons = new TextWidget[this.codes.length];
        for (int i = 0; i < this.codes.length; i++) {
            TextWidget button = new TextWidget(this);
            button.setAllLines(StringResources.getString(this.codes[i]));
            button.setPadding(4);
            this.buttons[i] = button;
            this.box.addChild(button);
        }
    }

    /**
     * Adds the box to the dialog layer, enables that layer and focuses the first button, or the
     * second one in secondaryMode.
     */
    public final void activateScreen() {
        MemoryDebugScreen layer = FocusManager.getInstance().createLayer();
        this.setGeometry(0, 0, layer.getWidth(), layer.getHeight());
        layer.addChild(this);
        layer.setDisabled(false);
        this.setFocusIndex(this.secondaryMode && this.buttons.length > 1 ? 1 : 0);
        this.layoutChildren();
        this.requestRepaint();
    }

    /**
     * Closes the box without telling the listener. The dialog layer is disabled again once it
     * holds no more boxes.
     */
    public final void dismiss() {
        Widget2 layer = this.parent;
        if (layer != null) {
            this.detach();
            if (layer.children.size() == 0) {
                layer.setDisabled(true);
            }
            layer.requestRepaint();
        }
        FocusManager.getInstance().topLayer.requestRepaint();
    }

    /**
     * Lets the back key and a tap outside the box close it; the listener then gets code -1.
     */
    public final void setDismissible() {
        this.dismissible = true;
    }

    /**
     * The text the box shows.
     */
    public final String getInputText() {
        return this.textField.text;
    }

    /**
     * Code of the second button, -1 when there is none.
     */
    public final int getSecondButtonId() {
        return this.codes.length > 1 ? this.codes[1] : -1;
    }

    public final void layoutChildren() {
        int width = this.getWidth() - 2 * MARGIN;
        int inner = width - 2 * PADDING;
        int y = PADDING;
        if (this.titleField != null) {
            this.titleField.setPosition(PADDING, y);
            this.titleField.setWidth(inner);
            y += this.titleField.getHeight() + PADDING;
        }
        if (this.icon != null) {
            this.icon.setPosition((width - this.icon.getWidth()) / 2, y);
            y += this.icon.getHeight() + PADDING;
        }
        this.textField.setPosition(PADDING, y);
        this.textField.setWidth(inner);
        y += this.textField.getHeight() + PADDING;
        int count = this.buttons.length;
        if (count > 0) {
            int buttonWidth = (inner - (count - 1) * PADDING) / count;
            for (int i = 0; i < count; i++) {
                this.buttons[i].setGeometry(PADDING + i * (buttonWidth + PADDING), y, buttonWidth, BUTTON_HEIGHT);
            }
            y += BUTTON_HEIGHT + PADDING;
        }
        int height = Math.min(y, this.getHeight());
        this.box.setGeometry(MARGIN, (this.getHeight() - height) / 2, width, height);
        super.layoutChildren();
    }

    private void setFocusIndex(int index) {
        if (index < 0 || index >= this.buttons.length) {
            return;
        }
        this.buttons[this.focusIndex].state = ControlItem.STATE_NORMAL;
        this.buttons[this.focusIndex].focused = false;
        this.buttons[this.focusIndex].requestRepaint();
        this.focusIndex = index;
        this.buttons[index].state = ControlItem.STATE_FOCUSED;
        this.buttons[index].focused = true;
        this.buttons[index].requestRepaint();
    }

    /**
     * Reports code to the listener around closing the box. The listener may be null.
     */
    private void answer(int code) {
        if (this.listener != null) {
            this.listener.onItemRemoved(this, code);
        }
        this.dismiss();
        if (this.listener != null) {
            this.listener.onItemAdded(this, code);
        }
    }

    /**
     * A tapped button answers with its code.
     */
    public final void onScreenReady(Widget2 widget) {
        for (int i = 0; i < this.buttons.length; i++) {
            if (widget == this.buttons[i]) {
                this.answer(this.codes[i]);
                return;
            }
        }
    }

    /**
     * Keys: up/left and down/right move between buttons, fire presses the focused one, the left
     * soft key presses the first button (or cancels a dismissible box) and the right soft key the
     * last one. Every key is consumed, since the box is modal.
     */
    public final boolean onKeyPress(int keyCode, int action) {
        switch (action) {
        case 1:
        case 2:
            this.setFocusIndex(this.focusIndex - 1);
            break;
        case 0:
        case 3:
            this.setFocusIndex(this.focusIndex + 1);
            break;
        case 4:
            if (this.buttons.length > 0) {
                this.answer(this.codes[this.focusIndex]);
            }
            break;
        case 5:
            if (this.dismissible) {
                this.answer(-1);
            } else if (this.buttons.length > 0) {
                this.answer(this.codes[0]);
            }
            break;
        case 6:
            if (this.buttons.length > 0) {
                this.answer(this.codes[this.buttons.length - 1]);
            }
            break;
        default:
            break;
        }
        return true;
    }

    /**
     * The backdrop takes every touch so nothing below the box reacts.
     */
    public final boolean consumeEvent(EventMessage message) {
        return true;
    }

    /**
     * A tap on the backdrop closes a dismissible box with code -1.
     */
    public final void onEvent(EventMessage message) {
        TouchEvent event = (TouchEvent) message.items.elementAt(0);
        if (event.phase == 3 && this.dismissible && event.target == this) {
            this.answer(-1);
        }
    }
}
