/*
 * A table cell that shows an optional image followed by a text field, both placed in the cell's
 * background and centered vertically. Layout leaves 10 pixels of padding on each side, plus the
 * image width and a 4-pixel gap when an image is shown. Key presses go straight to the text field.
 */
package unnamed;

/**
 * Labeled text fields.
 */
public final class LabeledTextField extends TableCell
{
	public ToggleMessageItem textField = null;

	private SpriteItem separator = null;

	public LabeledTextField(String label, MessageSink panel)
	{
		this(label, panel, -1, false);
	}

	public LabeledTextField(String label, MessageSink panel, int image, boolean editable)
	{
		super(label);

		Widget2 root = this.background;

		// Only a positive image index adds the image; the two-argument constructor passes -1, so
		// it shows none.
		if (image > 0)
		{
			separator = new SpriteItem();
			separator.setImageIndex(image);
			separator.onLayoutPass();
			root.addChild(separator);
		}

		textField = new ToggleMessageItem(panel, editable);
		textField.setPaddingTop(7);
		textField.setPaddingBottom(5);
		textField.setTextStyle(1);
		root.addChild(textField);

		setMode(3);
	}

	public final void onEnter()
	{
		// The text field is focused before the base class's onEnter runs.
		focusOn(textField);
		super.onEnter();
	}

	/**
	 * Calculate layout
	 */
	public final void layoutChildren()
	{
		super.layoutChildren();

		Label titleLbl = this.background;

		Rect myBounds = titleLbl.getBounds();

		int padding = 10;
		int x = padding;

		if (separator != null)
		{
			separator.setPosition(padding, (myBounds.size.height - separator.getHeight()) / 2);

			x = padding + (separator.getWidth() + 4);
		}

		// E.g. a width of 240 with a 20-wide image gives x = 34 and a field width of 196, or 206
		// with compactLayout, which drops the right padding.
		int availWidth = myBounds.size.width - x - padding;

		if (Config.compactLayout)
		{
			availWidth += padding;
		}

		// The field height starts at one text line plus 14 for padding.
		textField.setSizeXY(availWidth, TextRenderer.leading + 2 + 7 + 5);
		textField.setWidth(availWidth);

		if (textField.getHeight() > TextRenderer.leading + 7 + 7)
		{
			textField.setTextStyle(1);
			textField.setWidth(availWidth);
		}

		int heightDiff = (myBounds.size.height - textField.getHeight()) / 2;

		textField.setPosition(x, heightDiff);

		return;
	}

	public final void onResize()
	{
		Rect bounds = getBounds();

		int padding = 10;
		int x = padding;

		if (separator != null)
		{
			x = padding + (separator.getWidth() + 4);
		}

		int availWidth = bounds.size.width - x - padding;

		textField.setWidth(availWidth);

		// The cell height is the field's height plus 7 above and 7 below.
		setSizeXY(getWidth(), textField.getHeight() + 7 + 7);
		return;
	}

	/**
	 * Sets the field's text.
	 * 
	 * @param text
	 *            String
	 */
	public final void setText2(String text)
	{
		textField.setText(text);
	}

	/**
	 * Enables or disables the field for editing
	 * 
	 * @param value
	 *            boolean
	 */
	public final void setEditable(boolean value)
	{
		// Editing is switched through the field's checked state.
		textField.setChecked(value);
	}

	public final boolean consumeEvent(EventMessage event)
	{
		return false;
	}

	public final boolean onKeyPress(int keyCode, int typeOfKeyEvent)
	{
		return this.textField.onKeyPress(keyCode, typeOfKeyEvent);
	}
}
