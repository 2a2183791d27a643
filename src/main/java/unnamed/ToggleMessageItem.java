package unnamed;

import javax.microedition.lcdui.Graphics;

/** A toggle control made of an icon and a text label. */
public final class ToggleMessageItem extends ControlItem
{
    private SpriteItem iconWidget;
    private Label labelWidget;
    private byte mode = 0;
    private int[] modeToIconMap;
    private MessageSink messageSink;
    public int gap = 6;
    private int[] secondaryIconMap;
    
    
    /** Constructs. */
    public ToggleMessageItem()
    { this(null); }
    
    /** Constructs. */
    public ToggleMessageItem(MessageSink sink)
    { this(sink, false); }
    
    
    public ToggleMessageItem(MessageSink sink, boolean isSmall)
    {
        super();
        this.focusable = true;
        this.messageSink = sink;
        
        this.modeToIconMap = new int[6];
        this.secondaryIconMap = new int[4];
        
        // Instantiate shared components
        this.iconWidget = new SpriteItem();
        this.labelWidget = new Label();
        
        // Add children
        this.addChild(this.iconWidget);
        this.addChild(this.labelWidget);
        
        // Set the components not focusable - important!
        this.iconWidget.focusable = false;
        this.labelWidget.focusable = false;
        
        // Set up label wrapping
        this.labelWidget.setWrapMode(2);
        
        // Initialize indices
        if (isSmall) {
            int iconSize = Resources.getInstance().getSmallSize();
            int largeIconSize = Resources.getInstance().getLargeSize();
            this.modeToIconMap[0] = largeIconSize;
            this.modeToIconMap[1] = iconSize;
            this.modeToIconMap[2] = iconSize;
            this.modeToIconMap[3] = largeIconSize;
            this.modeToIconMap[4] = iconSize;
            this.modeToIconMap[5] = iconSize;
            this.iconWidget.setImageIndex(largeIconSize);
            return;
        }
        this.modeToIconMap[0] = 4;
        this.modeToIconMap[1] = 3;
        this.modeToIconMap[2] = 3;
        this.modeToIconMap[3] = 29;
        this.modeToIconMap[4] = 28;
        this.modeToIconMap[5] = 28;
        this.iconWidget.setImageIndex(4);
    }
    
    /**
     * Sets control text.
     *
     * @param text
     */
    public final void setText(String text)
    {
        this.labelWidget.setText(text);
        this.markLayoutDirty();
    }
    
    /**
     * Sets control text style.
     *
     * @param style
     */
    public final void setTextStyle(int style)
    {
        this.labelWidget.setFontSize(style);
        this.markLayoutDirty();
    }
    
    
    /**
     * Sets toggle state.
     */
    public final void setMode(byte mode, boolean sendEvent)
    {
        // Validate
        if (mode < 0 || mode >= 6 || this.mode == mode) return;
        
        byte oldMode = this.mode;
        this.mode = mode;
        
        // Set icon
        this.iconWidget.setImageIndex(this.modeToIconMap[mode]);
        
        // Send event if appropriate
        if (this.messageSink != null && sendEvent) {
            // No event when only the focus variant of the same state changes
            boolean changed = false;
            switch (oldMode) {
                case 0:
                    changed = (mode != 3);
                    break;
                case 1:
                    changed = (mode != 4);
                    break;
                case 2:
                    changed = (mode != 5);
                    break;
                case 3:
                    changed = (mode != 0);
                    break;
                case 4:
                    changed = (mode != 1);
                    break;
                case 5:
                    changed = (mode != 2);
                    break;
            }
            if (changed) {
                this.messageSink.deliver(this);
            }
        }
        this.requestRepaint();
    }
    
    
    /** Sets toggle state. */
    public final void setChecked(boolean checked)
    {
        byte newMode;
        if (this.state == 3) {
            newMode = (byte)(checked ? 4 : 3);
        }
        else {
            newMode = (byte)(checked ? 1 : 0);
        }
        this.setMode(newMode, true);
    }
    
    /** Handles key presses. */
    public final boolean onKeyPress(int keyCode, int modifiers) // final
    {
        // Ignore when not focusable
        if (!this.focusable) return false;
        boolean handled = false;
        
        switch (modifiers) {
            // Key, handled - toggle and fire event
            case 4:
                this.setChecked(!(this.isOn()));
                handled = true;
                break;
        }
        return handled;
    }
    
    public final boolean isOn()
    { return (this.mode == 0 || this.mode == 3 ? false : true); }
    
    private void toggleMode()
    {
        if (this.mode == 0 || this.mode == 2 ||
            this.mode == 3 || this.mode == 5) {
            if (this.state == 3) {
                this.setMode((byte)4, true);
            }
            else {
                this.setMode((byte)1, true);
            }
        }
        else {
            if (this.state == 3) {
                this.setMode((byte)3, true);
            }
            else {
                this.setMode((byte)0, true);
            }
        }
        this.iconWidget.requestRepaint();
    }
    
    /** Handles events. */
    public final void onEvent(final EventMessage eventBatch) // final
    {
        super.onEvent(eventBatch);
        TouchEvent touchEvent = (TouchEvent)eventBatch.items.elementAt(0);
        switch (touchEvent.phase) {
            case 3:
                this.toggleMode();
                break;
        }
    }
    
    /** Handles state changes. */
    public final void onStateChanged(int oldState)
    {
        super.onStateChanged(oldState);
        int newState = this.state;
        this.setDrawMode(this.secondaryIconMap[newState]);
        if (oldState == 0 && this.state == 3 ||
            oldState == 3 && this.state == 0) {
            // Swap to the same check state in the other focus variant
            byte newMode;
            switch (this.mode) {
                case 0:
                    newMode = 3;
                    break;
                case 1:
                    newMode = 4;
                    break;
                case 2:
                    newMode = 5;
                    break;
                case 3:
                    newMode = 0;
                    break;
                case 4:
                    newMode = 1;
                    break;
                case 5:
                    newMode = 2;
                    break;
                default:
                    newMode = 0;
                    break;
            }
            this.setMode(newMode, true);
            if (this.state == 3) {
                this.focus();
            }
            this.iconWidget.requestRepaint();
        }
    }
    
    public final void layoutChildren() // final
    {
        // Fetch bounds and padding
        Rect bounds = this.getBounds();
        int leftPadding = this.paddingLeft;
        int rightPadding = this.paddingRight;
        int topPadding = this.paddingTop;
        int bottomPadding = this.paddingBottom;
        
        // Layout children
        this.iconWidget.onLayoutPass();
        // The icon starts at the padding corner
        Rect iconBounds = this.iconWidget.getBounds();
        iconBounds.origin.x = leftPadding;
        iconBounds.origin.y = topPadding;
        if (this.labelWidget.m_text == null || this.labelWidget.m_text.length() <= 0) {
            this.iconWidget.setBounds(iconBounds);
            return;
        }
        // Compute label width, set to label
        int labelWidth = bounds.size.width - leftPadding - rightPadding - this.gap - iconBounds.size.width;
        this.labelWidget.setWidth(labelWidth);
        Rect labelBounds = this.labelWidget.getBounds();
        // Shrink the label bounds if it exceeds the available height
        if (labelBounds.size.height + topPadding + bottomPadding > bounds.size.height) {
            labelBounds.size.height = bounds.size.height - topPadding - bottomPadding;
        }
        // Bounds of label inside view.
        labelBounds.origin.x = leftPadding;
        labelBounds.origin.y = topPadding;
        // Center the shorter of label and icon vertically
        if (iconBounds.size.height > labelBounds.size.height) {
            labelBounds.origin.y += (iconBounds.size.height - labelBounds.size.height) / 2;
        }
        else {
            iconBounds.origin.y += (labelBounds.size.height - iconBounds.size.height) / 2;
        }
        // Handle orientation
        if (Config.rtlLayout) {
            // Label first, icon to its right
            this.labelWidget.setBounds(labelBounds);
            iconBounds.origin.x = labelBounds.origin.x + labelBounds.size.width + this.gap;
        }
        else { // Icon first, label to its right
            iconBounds.origin.x = labelBounds.origin.x;
            labelBounds.origin.x = iconBounds.origin.x + iconBounds.size.width + this.gap;
            this.labelWidget.setBounds(labelBounds);
        }
        this.iconWidget.setBounds(iconBounds);
    }
    
    public final void onResize() // final
    {
        // Size vertically to fit children, keep the current width
        // Get the total padding
        int totalPadding = this.paddingTop + this.paddingBottom;
        // Layout the icon to get its natural size
        this.iconWidget.onLayoutPass();
        // Handle subwidgets
        int labelHeight = 0;
        if (this.labelWidget.m_text != null && this.labelWidget.m_text.length() > 0) {
            // Compute label width, set to label
            int labelWidth = this.getWidth() - this.paddingLeft - this.paddingRight - this.gap - this.iconWidget.getWidth();
            this.labelWidget.setWidth(labelWidth);
            labelHeight = this.labelWidget.getHeight();
        }
        // Set size
        int neededHeight = Math.max(labelHeight, this.iconWidget.getHeight());
        totalPadding = totalPadding + neededHeight;
        this.setSizeXY(this.getWidth(), totalPadding);
    }
    
    /** Paints content. */
    public final void paintContent(final Graphics g, final Rect viewport) // final
    { super.paintContent(g, viewport); }
}
