/*
 * A table cell used as a divider. A tableStyle of 1 gives it a fully transparent background, and
 * any other style gives it a fixed fill colour. When the owning table's selectionMode is 0 it
 * draws a one-pixel line along its bottom edge, and in mode 1 it ignores keys.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class DividerItem extends TableCell
{
    public DividerItem(String text, int tableStyle) {
        super(text);
        if (tableStyle == 1) {
            this.backgroundAlpha = 0;
        } else {
            this.setBackgroundRgb(14737632);
            this.backgroundAlpha = -32;
        }
        this.setMode(0);
    }

    public final void paintContent(final Graphics g, final Rect rect) {
        super.paintContent(g, rect);
        if (this.owner.selectionMode == 0) {
            final Rect rectSnapshot = this.getBounds();
            g.setColor(11184810);
            g.drawLine(0, rectSnapshot.size.height - 1, rectSnapshot.size.width, rectSnapshot.size.height - 1);
        }
    }

    public final boolean acceptsKey(final int n) {
        return this.owner.selectionMode != 1 && super.acceptsKey(n);
    }
}
