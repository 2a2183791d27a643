/*
 * Holds a run of text with start and end indexes, a color and a selected flag, and paints any
 * substring of it. A selected run gets a filled bar in color with the text drawn in a fixed color;
 * an unselected run is drawn in color and underlined. lineCount is the value passed to
 * TextRenderer for measuring and drawing, and the Renderable size getters return stored fields,
 * not measured sizes.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextSegment implements Renderable
{
    public int startIndex;
    public int endIndex;
    public String text;
    public int lineCount;
    public int color;
    public boolean selected;
    
    public TextSegment(final String text, final int startIndex, final int endIndex) {
        this.lineCount = 1;
        this.color = 255;
        this.selected = false;
        this.text = text;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
    }
    
    public final void paintContent(final Graphics graphics, final int x, final int y) {
    }
    
    public final int getPreferredWidth() {
        return 0;
    }
    
    public final int getPreferredHeight() {
        return 0;
    }
    
    public final int getPaddingLeft() {
        return this.lineCount;
    }
    
    public final int getPaddingTop() {
        return 1;
    }
    
    /**
     * Paints the whole text when offset is 0 and length covers it, and otherwise a substring:
     * offset 2 and length 3 on "abcdefg" paint "cde". glyphWidth serves both as the bar height and
     * as the underline's y offset.
     */
    public final void paintRegion(final Graphics graphics, final int x, final int y, final int offset, final int length) {
        String substring = this.text;
        if (offset > 0 || length != this.text.length()) {
            substring = this.text.substring(offset, offset + length);
        }
        int textColor = this.color;
        final int textWidth = TextRenderer.textWidth(substring, this.lineCount);
        final int glyphWidth = TextRenderer.glyphWidth(this.lineCount);
        if (this.selected) {
            graphics.setColor(this.color);
            graphics.fillRect(x, y, textWidth, glyphWidth);
            textColor = 16777215;
        }
        TextRenderer.drawTextLine(graphics, substring, x, y, 20, this.lineCount, false, textColor);
        if (!this.selected) {
            graphics.setColor(this.color);
            graphics.drawLine(x, y + glyphWidth, x + textWidth, y + glyphWidth);
        }
    }
    
    public final int getWidth() {
        return this.startIndex;
    }
    
    public final int getHeight() {
        return this.endIndex;
    }
    
    /**
     * Counts both indexes inclusively: start 3 and end 7 give 5.
     */
    public final int getMinWidth() {
        return this.endIndex - this.startIndex + 1;
    }
    
    public final boolean isVisible() {
        return true;
    }
    
    public final boolean isFocusable() {
        return false;
    }
    
    public final String getLabel() {
        return this.text;
    }
    
    public final void setFocused(final boolean selected) {
        this.selected = selected;
    }
}
