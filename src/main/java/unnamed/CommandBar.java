package unnamed;

/**
 * Native-style soft-key bar, 49 px high, used when the screens do not draw their own soft keys.
 * It holds three labelled buttons: key 1 on the left, key 2 in the middle and key 3 (back) on the
 * right. A tapped button is passed to the owner's onScreenReady, which compares it with
 * key1Button..key3Button (or leftItem / rightItem). A button whose text id is 0 is hidden.
 */
public final class CommandBar extends Widget2
{
    public static final int HEIGHT = 49;

    public TextWidget key1Button;
    public TextWidget key2Button;
    public TextWidget key3Button;
    public int key1Code = 0;
    public int key2Code = 0;
    public int key3Code = 0;
    /** The left button (key 1). */
    public TextWidget leftItem;
    /** The right button (key 3). */
    public TextWidget rightItem;
    /** Key 1's button: disabled while key 1 has no label. */
    public TextWidget root;

    public CommandBar(ScreenCallback owner)
    {
        this.setBackground(0x000000, (byte) -1);
        this.key1Button = this.createButton(owner);
        this.key2Button = this.createButton(owner);
        this.key3Button = this.createButton(owner);
        this.leftItem = this.key1Button;
        this.rightItem = this.key3Button;
        this.root = this.key1Button;
        this.setSizeXY(this.getWidth(), HEIGHT);
    }

    private TextWidget createButton(ScreenCallback owner)
    {
        TextWidget button = new TextWidget(owner);
        button.borderMode = 2;
        button.setFontFace(1);
        button.setPaddingTop(14);
        button.setTextStyle(0xFFFFFF);
        button.setDisabled(true);
        this.addChild(button);
        return button;
    }

    private void setButton(TextWidget button, int id)
    {
        if (id == 0) {
            button.setAllLines(null);
            button.setDisabled(true);
        } else {
            button.setAllLines(StringResources.getString(id));
            button.setDisabled(false);
        }
        this.relayout();
    }

    public final void setKey1Text(int id)
    {
        this.key1Code = id;
        this.setButton(this.key1Button, id);
    }

    public final void setKey2Text(int id)
    {
        this.key2Code = id;
        this.setButton(this.key2Button, id);
    }

    public final void setKey3Text(int id)
    {
        this.key3Code = id;
        this.setButton(this.key3Button, id);
    }

    public final void setLeftLabel(int id)
    {
        this.setKey1Text(id);
    }

    public final void setRightLabel(int id)
    {
        this.setKey3Text(id);
    }

    /**
     * Splits the width in three equal slots: key 1 left-aligned, key 2 centred, key 3
     * right-aligned.
     */
    public final void relayout()
    {
        int width = this.getWidth() / 3;
        int height = this.getHeight();
        this.key1Button.alignment = 0;
        this.key2Button.alignment = 1;
        this.key3Button.alignment = 2;
        this.key1Button.setGeometry(0, 0, width, height);
        this.key2Button.setGeometry(width, 0, width, height);
        this.key3Button.setGeometry(this.getWidth() - width, 0, width, height);
        this.requestRepaint();
    }

    public final void onResize()
    {
        this.relayout();
    }

    public final void layoutChildren()
    {
        this.relayout();
        super.layoutChildren();
    }
}
