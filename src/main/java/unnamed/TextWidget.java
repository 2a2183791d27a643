/*
 * Draws one of four text strings, chosen by the widget's state, inside an optional rounded box.
 * Each slot's text is wrapped lazily to the inner width and cached together with that width. Font
 * and padding setters clear the cache. paintContent centres the wrapped text vertically and aligns
 * it horizontally. onLayoutPass sizes the widget from the first slot's text, an image slot and its
 * children. Touch phase 3 and key action 4 report to the handler through onScreenReady.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextWidget extends ControlItem {
	/**
	 * Indexed by this.state in paintContent, so each state must be 0 to 3.
	 */
	private String[] lines = new String[4];
	/**
	 * A null slot means the cached wrap is stale and is rebuilt on the next paint.
	 */
	private String[] wrappedLines = new String[4];
	private int[] wrappedWidths = new int[4];
	private int textStyle;
	private int fontFace;
	/**
	 * 1 draws the rounded box, 2 delegates to the superclass, and 3 fixes the drawing width at
	 * 120. Any other value draws no background.
	 */
	public int borderMode;
	/**
	 * 1 centres the text, 0 draws it at x 0, and any other value anchors it at the right edge.
	 */
	public int alignment;
	private int fontSize;

	public TextWidget() {
		this((ScreenCallback) null);
		this.colorRgb = 16760263;
	}

	public TextWidget(ScreenCallback listener) {
		this.textStyle = 0;
		this.fontFace = 0x1;
		this.fontSize = 2;
		this.borderMode = 1;
		this.alignment = 1;
		this.handler = listener;
	}

	/**
	 * An out-of-range index is ignored. Otherwise the slot's cache is cleared and a repaint
	 * requested.
	 */
	public final void setLine(String text, int index) {
		if (index >= 0 && index < this.lines.length) {
			this.lines[index] = text;
			this.wrappedLines[index] = null;
			this.requestRepaint();
		}
	}

	public final void setAllLines(String text) {
		int i = 0;

		while (i < this.lines.length) {
			this.lines[i] = text;
			this.wrappedLines[i] = null;
			i++;
		}

		this.requestRepaint();
	}

	public final String getLine(int index) {
		String line = null;

		if (index >= 0 && index < this.lines.length) {
			line = this.lines[index];
		}

		return line;
	}

	public final void paintContent(Graphics graphics, Rect clip) {
		Rect bounds = this.getBounds();
		int x = 0;
		int y = 0;
		int width = bounds.size.width;
		int height = bounds.size.height;
		int stateIndex = this.state;

		if (this.borderMode == 0x1) {
			if (this.getBackgroundAlpha() != 0) {
				graphics.setColor(this.getBackgroundArgb());
				// Corner arcs are 6 pixels for both fill and outline.
				graphics.fillRoundRect(0, 0, width, height, 0x6, 0x6);
			}

			int color = 0;
			int borderAlpha = 0;

			// A focused widget outlines in its main colour and alpha, an unfocused one in the
			// border colour. A zero alpha skips the outline.
			if (this.focused) {
				color = this.getArgb();
				borderAlpha = this.alpha;
			} else {
				color = this.getBorderArgb();
				borderAlpha = this.getBorderAlpha();
			}

			if (borderAlpha != 0) {
				graphics.setColor(color);
				graphics.drawRoundRect(x, y, width - 1, height - 1, 0x6, 0x6);
			}
		} else if (this.borderMode == 0x2) {
			super.paintContent(graphics, clip);
		} else if (this.borderMode == 0x3) {
			// Only the text anchor uses this width; wrapping below still uses the real width.
			width = 120;
		}

		// A state with no text still gets its background and border.
		if (this.lines[stateIndex] == null) {
			return;
		}

		int innerHeight = height - (this.paddingTop + this.paddingBottom);
		// wrapping always uses the real width, even when the drawing width was overridden
		int innerWidth = bounds.size.width - (this.paddingLeft + this.paddingRight);

		// The cache is rebuilt when the width changed. For example, bounds 100 wide with padding 4
		// on each side wrap at 92.
		if (this.wrappedLines[stateIndex] == null || this.wrappedWidths[stateIndex] != innerWidth) {
			this.wrappedLines[stateIndex] = TextRenderer.wrapText(this.lines[stateIndex], innerWidth, this.fontSize, this.fontFace);
			this.wrappedWidths[stateIndex] = innerWidth;
		}

		// The returned value is used as the wrapped text's height for centring.
		int textHeight = TextRenderer.textWidthLimit(this.wrappedLines[stateIndex], this.fontFace, this.fontSize);
		// For example, innerHeight 40, textHeight 16 and paddingTop 4 give a top of (40 - 16) / 2
		// + 4 = 16.
		int textY = innerHeight - textHeight;
		textY /= 0x2;
		textY += this.paddingTop;
		int face;

		if (textHeight > TextRenderer.glyphWidth(this.fontFace)) {
			face = 0;
		} else {
			face = this.fontFace;
		}

		if (this.alignment == 1) {
			// Anchor values 1, 4 and 8 pair with x positions width / 2, 0 and width.
			TextRenderer.drawStyledString(this.wrappedLines[stateIndex], face, graphics, width / 2, textY, false, false, -1, 0x1, this.textStyle);
		} else if (this.alignment == 0) {
			TextRenderer.drawStyledString(this.wrappedLines[stateIndex], face, graphics, 0, textY, false, false, -1, 0x4, this.textStyle);
		} else {
			TextRenderer.drawStyledString(this.wrappedLines[stateIndex], face, graphics, width, textY, false, false, -1, 0x8, this.textStyle);
		}
	}

	/**
	 * Clears only the wrap cache; callers that need a repaint must request one separately.
	 */
	private void invalidateCache() {
		int i;
		int length = this.wrappedLines.length;

		for (i = 0; i < length; i++) {
			this.wrappedLines[i] = null;
		}
	}

	/** textStyle is the text colour that paintContent hands to drawStyledString. */
	public final void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
		this.invalidateCache();
	}

	/**
	 * Wrapping depends on the face, so the cache is cleared; no repaint is requested.
	 */
	public final void setFontFace(int fontFace) {
		this.fontFace = fontFace;
		this.invalidateCache();
	}

	/**
	 * Each padding setter clears every cached wrap so the next paint rewraps; none of them
	 * repaints.
	 */
	public final void setPaddingTop(int paddingTop) {
		super.setPaddingTop(paddingTop);
		this.invalidateCache();
	}

	public final void setPaddingBottom(int paddingBottom) {
		super.setPaddingBottom(paddingBottom);
		this.invalidateCache();
	}

	public final void setVerticalPadding(int padding) {
		super.setVerticalPadding(padding);
		this.invalidateCache();
	}

	public final void setPaddingLeft(int paddingLeft) {
		super.setPaddingLeft(paddingLeft);
		this.invalidateCache();
	}

	public final void setPaddingRight(int paddingRight) {
		super.setPaddingRight(paddingRight);
		this.invalidateCache();
	}

	public final void setHorizontalPadding(int padding) {
		super.setHorizontalPadding(padding);
		this.invalidateCache();
	}

	public final void setPadding(int padding) {
		super.setPadding(padding);
		this.invalidateCache();
	}

	public final void onEvent(EventMessage batch) {
		super.onEvent(batch);
		// Only the first item of the batch is read, as a TouchEvent; an empty batch would fail
		// here.
		TouchEvent event = (TouchEvent) batch.items.elementAt(0);

		switch (event.phase) {
			case 0: {
				this.requestRepaint();
				break;
			}
			case 3: {
				if (this.handler != null) {
					// Phase 3 notifies the handler before repainting; phases other than 0, 3 and 4
					// cause no repaint.
					this.handler.onScreenReady(this);
				}

				this.requestRepaint();
				break;
			}
			case 4: {
				this.requestRepaint();
				break;
			}
		}
	}

	public final void onLayoutPass() {
		int maxWidth = 0;
		int maxHeight = 0;
		String text = this.lines[0];

		if (text != null) {
			Rect rect = new Rect();
			// The origin holds the x and y offsets here.
			rect.origin.x = this.paddingLeft;
			rect.origin.y = this.paddingTop;
			rect.size.width = this.paddingRight;
			rect.size.height = this.paddingBottom;
			// For example, padding 2 on each side and text 50 wide give a rect at x 2 with width
			// 52.
			rect.size.width += TextRenderer.textWidth(text, this.fontFace);
			// Height is measured for the unwrapped first-slot text with size argument 1, whatever
			// fontSize is set.
			rect.size.height += TextRenderer.textWidthLimit(text, this.fontFace, 0x1);
			maxWidth = Math.max(0, rect.getRight());
			maxHeight = Math.max(0, rect.getBottom());
		}

		// -1 means no image is assigned, so only text and children set the size.
		int slot = this.getSlot(0);

		if (slot != -1) {
			maxWidth = Math.max(maxWidth, Resources.getInstance().getImageWidth(slot));
			maxHeight = Math.max(maxHeight, Resources.getInstance().getImageHeight(slot));
		}

		Vector children = this.children;

		if (children != null) {
			int count = children.size();

			for (int i = 0; i < count; i++) {
				Widget2 child = (Widget2) children.elementAt(i);
				Rect childBounds = child.getBounds();
				maxWidth = Math.max(maxWidth, childBounds.getRight());
				maxHeight = Math.max(maxHeight, childBounds.getBottom());
			}
		}

		this.setSizeXY(maxWidth, maxHeight);
	}

	public final void setListener(ScreenCallback listener) {
		this.handler = listener;
	}

	public final boolean onKeyPress(int keyCode, int action) {
		boolean handled = false;

		// Only a focused widget handles keys. Action 4 notifies the handler and returns true;
		// every other action returns false.
		if (this.focused) {
			switch (action) {
				case 4: {
					if (this.handler != null) {
						this.handler.onScreenReady(this);
					}

					handled = true;
					break;
				}
			}
		}

		return handled;
	}

	public final void onStateChanged(int previousState) {
		super.onStateChanged(previousState);

		// Only moves between states 0 and 3 repaint; entering 3 also takes focus if needed.
		if ((previousState == 0 && this.state == 3) || (previousState == 3 && this.state == 0)) {
			if (this.state == 3 && !this.focused) {
				this.focus();
			}

			this.requestRepaint();
		}
	}

	public final void setFontSize(int fontSize) {
		// Setting the same size does nothing. A change clears every slot's wrap and repaints.
		if (fontSize != this.fontSize) {
			this.fontSize = fontSize;

			int i = 0;

			while (i < this.wrappedLines.length) {
				this.wrappedLines[i] = null;
				i++;
			}

			this.requestRepaint();
		}
	}
}
