/*
 * A table cell that edits either one text or two side by side, using two TextWidget boxes placed
 * in the cell's background label. setTexts switches to two-box mode and setPrimaryText to
 * single-box mode; neither lays out, so the change shows at the next layoutChildren. The owner's
 * flag records which box was chosen last: onEnter reads it to pick the box to focus, and in
 * two-box mode key codes 2 and 3 move to the primary or secondary box and update it.
 */
package unnamed;

public final class TwoModeTextBox extends TableCell {
    private TextWidget primaryBox = null;
    private TextWidget secondaryBox = null;
    /**
     * True for two-box mode; only setTexts and setPrimaryText change it.
     */
    private boolean primaryActive = true;
    /**
     * Its public flag is read and written here to remember which box was chosen.
     */
    private EnumSource owner2 = null;

    public TwoModeTextBox(String text, EnumSource owner2, ScreenCallback callback) {
        super(text);
        Label container = this.background;
        this.owner2 = owner2;
        this.primaryBox = new TextWidget();
        this.primaryBox.setListener(callback);
        this.primaryBox.borderMode = 2;
        this.primaryBox.setSlot(93, 0);
        this.primaryBox.setSlot(24, 1);
        this.primaryBox.setSlot(24, 3);
        this.primaryBox.onLayoutPass();
        container.addChild(this.primaryBox);
        // Built like the primary box, with the same listener and border mode, differing only in
        // slot 0.
        this.secondaryBox = new TextWidget();
        this.secondaryBox.setListener(callback);
        this.secondaryBox.borderMode = 2;
        this.secondaryBox.setSlot(94, 0);
        this.secondaryBox.setSlot(24, 1);
        this.secondaryBox.setSlot(24, 3);
        this.secondaryBox.onLayoutPass();
        container.addChild(this.secondaryBox);
    }

    /**
     * Slot 0 of the primary box is switched for the mode before sizing. In two-box mode each box
     * gets half of bounds.size.width. For example, 240 gives two boxes of 120, with the secondary
     * placed at 120.
     */
    public final void layoutChildren() {
        super.layoutChildren();
        if (this.primaryActive) {
            this.secondaryBox.setDisabled(false);
            this.primaryBox.setSlot(93, 0);
        } else {
            this.secondaryBox.setDisabled(true);
            this.primaryBox.setSlot(21, 0);
        }
        Widget2 container;
        Rect bounds = (container = this.background).getBounds();
        if (this.primaryActive) {
            this.primaryBox.setSizeXY(bounds.size.width / 2, bounds.size.height);
            this.secondaryBox.setSizeXY(bounds.size.width / 2, bounds.size.height);
            this.secondaryBox.setPosition(bounds.size.width / 2, 0);
            return;
        }
        // In single-box mode the secondary box keeps its earlier size and position but is
        // disabled.
        this.primaryBox.setSizeXY(bounds.size.width, bounds.size.height);
    }

    public final void onEnter() {
        TextWidget current = this.primaryBox;
        // The secondary box wins only in two-box mode with the flag set; the flag is then
        // rewritten, so single mode clears it.
        if (this.primaryActive && this.owner2.flag) {
            current = this.secondaryBox;
        }
        this.owner2.flag = this.secondaryBox == current;
        this.focusOn(current);
        super.onEnter();
    }

    public final void setPrimaryText(String text) {
        this.primaryActive = false;
        this.primaryBox.setAllLines(text);
    }

    /**
     * Writes only the primary box's value field; setLimits writes both.
     */
    public final void setPrimaryLimit(int limit) {
        this.primaryBox.value = limit;
    }

    public final void setTexts(String primaryText, String secondaryText) {
        this.primaryActive = true;
        this.primaryBox.setAllLines(primaryText);
        this.secondaryBox.setAllLines(secondaryText);
    }

    public final void setLimits(int primaryLimit, int secondaryLimit) {
        this.primaryBox.value = primaryLimit;
        this.secondaryBox.value = secondaryLimit;
    }

    /**
     * Returns true only when focus moves; a key for the box already focused, or any key in single
     * mode, is left unhandled.
     */
    public final boolean onKeyPress(int type, int keyCode) {
        boolean handled = false;
        if (this.primaryActive) {
            switch (keyCode) {
                case 2:
                    if (!this.primaryBox.focused) {
                        this.primaryBox.refresh();
                        handled = true;
                        this.owner2.flag = false;
                    }
                    break;
                case 3:
                    if (!this.secondaryBox.focused) {
                        this.secondaryBox.refresh();
                        handled = true;
                        this.owner2.flag = true;
                    }
            }
        }
        return handled;
    }
}
