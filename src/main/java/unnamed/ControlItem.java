/*
 * Base class for touchable controls whose look follows a four-value state: normal, pressed,
 * disabled or focused. Each state indexes three parallel arrays, which hold a resource image
 * index, a border ARGB value and a color. Touch phases, enable changes and focus changes update
 * the state and then call onStateChanged, which applies that state's border value. A single static
 * owner records which control shows the focus highlight, so when one control gains it the previous
 * control loses it.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class ControlItem extends Widget2 {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_PRESSED = 1;
    public static final int STATE_DISABLED = 2;
    public static final int STATE_FOCUSED = 3;
    /**
     * Length of each per-state array; the state constants 0 to 3 double as indexes into them.
     */
    public static final int COLOR_SLOTS = 4;
    public boolean enabled = true;
    public int state = STATE_NORMAL;
    protected boolean focused3 = false;
    /**
     * Resource image index per state; -1 means no image, which paintContent skips.
     */
    private int[] slots = new int[COLOR_SLOTS];
    /**
     * Per-state value that onStateChanged applies as the border ARGB when the control enters that
     * state.
     */
    private int[] values = new int[COLOR_SLOTS];
    /**
     * Full ARGB per slot; the constructor starts every slot as opaque black.
     */
    private int[] colors = new int[COLOR_SLOTS];
    // The control that currently holds the focus highlight, shared by all controls.
    private static ControlItem focusOwner = null;

    public ControlItem() {
        int i;
        for(i = 0; i < slots.length; ++i) {
            slots[i] = -1;
        }

        for(i = 0; i < colors.length; ++i) {
            colors[i] = 0xFF000000;
        }

    }

    /**
     * Out-of-range slots are ignored silently rather than thrown; the getters below likewise
     * return 0, or -1 for getSlot.
     */
    public final void setValue(int value, int slot) {
        if (slot >= 0 && slot < values.length) {
            values[slot] = value;
            requestRepaint();
        }

    }

    public final int getValue(int slot) {
        return slot >= 0 && slot < values.length ? values[slot] : 0;
    }

    public final void setAllColors(int color) {
        for(int i = 0; i < colors.length; ++i) {
            colors[i] = color;
        }

        requestRepaint();
    }

    public void setColor(int color, int slot) {
        if (slot >= 0 && slot < colors.length) {
            colors[slot] = color;
            requestRepaint();
        }

    }

    public void setOpaqueColor(int color, int slot) {
        if (slot >= 0 && slot < colors.length) {
            // Forces the alpha byte to 0xFF, so 0x123456 is stored as 0xFF123456.
            colors[slot] = color | 0xFF000000;
            requestRepaint();
        }

    }

    public final int getColorRgb(int slot) {
        return slot >= 0 && slot < colors.length ? colors[slot] & 0xFFFFFF : 0;
    }

    /**
     * Keeps the alpha in the top byte without shifting it, so 0x80123456 gives 0x80000000, not
     * 0x80.
     */
    public final int getColorAlpha(int slot) {
        return slot >= 0 && slot < colors.length ? colors[slot] & ~0xFFFFFF : 0;
    }

    public final void setSlot(int index, int slot) {
        if (slot >= 0 && slot < slots.length) {
            slots[slot] = index;
            requestRepaint();
        }

    }

    public final int getSlot(int slot) {
        return slot >= 0 && slot < slots.length ? slots[slot] : -1;
    }

    @Override
    public void paintContent(Graphics g, Rect clipBounds) {
        BorderedImage image = null;
        super.paintContent(g, clipBounds);

        // The current state doubles as the slot index, so a state with no assigned image draws
        // only the base content.
        int slot = this.getSlot(this.state);
        if (slot != -1) {
            image = Resources.getInstance().getImage(slot);
            if (image != null) {
                // An image of exactly the control's size is drawn as is; any other size goes
                // through paintAt, stretched to the control's width and height.
                if (this.getWidth() == image.getWidth() && this.getHeight() == image.getHeight()) {
                    image.paint(g, 0, 0);
                } else {
                    image.paintAt(g, 0, 0, this.getWidth(), this.getHeight());
                }
            }
        }

    }

    public final void setEnabled(boolean value) {
        int oldState = this.state;
        boolean stateChanged = false;
        // Re-enabling restores FOCUSED if the control still holds the focus flag, else NORMAL;
        // passing true to an already enabled control leaves the state untouched, even PRESSED.
        if (!this.enabled && value) {
            if (this.focused3) {
                this.state = STATE_FOCUSED;
            } else {
                this.state = STATE_NORMAL;
            }
        } else if (!value) {
            this.state = STATE_DISABLED;
        }

        this.enabled = value;
        stateChanged = this.state != oldState;
        if (stateChanged) {
            this.onStateChanged(oldState);
        }

    }

    public final boolean isFocused() {
        return focusOwner == this;
    }

    @Override
    public boolean consumeEvent(EventMessage eventMsg) {
        boolean consume = false;
        // Only the first item of the message is examined, and it must be a TouchEvent or the cast
        // throws.
        TouchEvent event = (TouchEvent)eventMsg.items.elementAt(0);
        switch(event.phase) {
            // A press phase is consumed only while enabled; phases 3 and 4 are consumed whenever
            // event type 0 is registered, whatever the enabled flag.
            case 0:
                consume = this.enabled;
                break;
            case 3:
            case 4:
                if (this.hasEventType(0)) {
                    consume = true;
                }
                break;
            default:
                break;
        }

        return consume;
    }

    @Override
    public void onEnter() {
        if (this.focusNext == null) {
            this.gainFocus();
        } else {
            this.loseFocus();
        }

    }

    private void gainFocus() {
        int oldState = this.state;
        // Only NORMAL is promoted; a PRESSED or DISABLED control takes the flag without changing
        // its look.
        if (this.state == STATE_NORMAL) {
            this.state = STATE_FOCUSED;
        }

        boolean stateChanged = this.state != oldState;
        this.focused3 = true;
        if (stateChanged) {
            this.requestRepaint();
            this.onStateChanged(oldState);
        }

        // The previous owner's loseFocus clears focusOwner, so the assignment below must come
        // after it to leave this control as owner.
        if (focusOwner != null && focusOwner != this) {
            focusOwner.loseFocus();
        }

        focusOwner = this;
    }

    private void loseFocus() {
        int oldState;
        if (this.focused3) {
            oldState = this.state;
            if (this.state == STATE_FOCUSED) {
                this.state = STATE_NORMAL;
            }

            boolean stateChanged = this.state != oldState;
            // The flag is cleared before onStateChanged, which may call unfocus and so call
            // loseFocus again; the nested call then skips this block instead of repeating the
            // change.
            this.focused3 = false;
            if (stateChanged) {
                this.onStateChanged(oldState);
                this.requestRepaint();
            }
        }

        // The shared owner is released even when the local flag was already clear.
        if (focusOwner == this) {
            focusOwner = null;
        }

    }

    @Override
    public void onExit(boolean willReclassify) {
        this.loseFocus();
    }

    @Override
    public void onEvent(EventMessage eventMsg) {
        TouchEvent event = (TouchEvent)eventMsg.items.elementAt(0);
        int phase = event.phase;
        int oldState = this.state;
        switch(phase) {
            case 0:
                this.state = STATE_PRESSED;
                break;
            case 3:
            // Phases 3 and 4 end a press: an enabled control returns to FOCUSED or NORMAL,
            // depending on its focus flag.
            case 4:
                if (!this.enabled) {
                    break;
                }
                if (this.focused3) {
                    this.state = STATE_FOCUSED;
                } else {
                    this.state = STATE_NORMAL;
                }
                break;
            default:
                break;
        }

        if (this.state != oldState) {
            this.onStateChanged(oldState);
        }

    }

    public void onStateChanged(int previousState) {
        // Applies the value stored for the new state as the border, and drops the wider focus
        // whenever the control leaves FOCUSED, for example on a press.
        this.setBorderArgb(this.getValue(this.state));
        if (this.state != STATE_FOCUSED && this.focused) {
            this.unfocus();
        }

    }

    @Override
    public boolean focus() {
        // Focus is taken only when the focus manager accepts the switch; either way the return
        // value reports the resulting focused flag.
        if (FocusManager.getInstance().switchScreen(this)) {
            super.focus();
            this.requestRepaint();
        }

        return this.focused;
    }

    @Override
    public boolean canFocus() {
        return this.enabled;
    }

    @Override
    public boolean unfocus() {
        boolean unfocused = false;
        // Controls that are unfocused or not interactive return false and keep their state;
        // otherwise the manager's active screen is cleared before focus is handed back.
        if (this.focused && this.isInteractive()) {
            FocusManager.getInstance().setActiveScreen((Component)null);
            super.unfocus();
            this.loseFocus();
            unfocused = true;
        }

        return unfocused;
    }

    public boolean acceptsKey(int key) {
        return false;
    }

    public final boolean parentAccepts(int key) {
        // The walk starts from the parent, so this control's own acceptsKey is never asked;
        // ancestors that are not ControlItem are stepped over.
        Widget2 ancestor = this.parent;

        while(ancestor != null) {
            if (ancestor instanceof ControlItem && ((ControlItem)ancestor).acceptsKey(key)) {
                return true;
            }

            ancestor = ancestor.parent;
        }

        return false;
    }
}
