package unnamed;

/**
 * list item showing a small label above a value label
 */
public final class LengthPrefixedStringField extends TableCell
{
    public Label valueBuffer = null;
    private Label lengthBuffer = null;
    
    /**
     * constructor
     */
    public LengthPrefixedStringField(String level, ScreenCallback newScreen) {
        super(level);

        Widget2 widgetRef = background;
        
        lengthBuffer = new Label();
        lengthBuffer.setFontSize(0);
        lengthBuffer.setIndent(0xFF);

        valueBuffer = new Label();
        valueBuffer.setIndent(0);
        valueBuffer.setFontSize(1);

        setHorizontalPadding(2);
        setPadding(10);
        
        widgetRef.addChild(valueBuffer);
        widgetRef.addChild(lengthBuffer);
        setMode(3);
    }

    /**
     * Layout the list item
     */
    public final void layoutChildren()
    {
        super.layoutChildren();
        Rect r = background.getBounds();

        lengthBuffer.setWidth(r.size.width);
        valueBuffer.setWidth(r.size.width);
        
        lengthBuffer.setPosition(0, 0);
        
        valueBuffer.setPosition(0, lengthBuffer.getBottom()+2);
    }

    /**
     * Set the upper label text
     */
    public final void setValue(String value)
    {
        lengthBuffer.setText(value);
    }
    
    /**
     * Sets the value label text
     */
    public final void setText(String value)
    {
        valueBuffer.setText(value);
    }

    /**
     * getter for the value label text
     */
    public final String getValue()
    {
        return valueBuffer.m_text;
    }
    
    /**
     * re-layout the list item to the available width, height follows both labels
     */
    public final void onResize()
    {
        int horzLimit = getInnerWidth();
        lengthBuffer.setWidth(horzLimit); int dy = lengthBuffer.getHeight();
        valueBuffer.setWidth(horzLimit); dy += valueBuffer.getHeight();
        
        int total = dy + (2 + paddingTop + paddingBottom);

        int wi = getWidth();

        setSizeXY(wi, total);
    }
}
