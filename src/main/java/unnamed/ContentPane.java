/*
 * Paints the item's bordered image, if one is set, sized to the area inside the four paddings.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ContentPane extends SpriteItem
{
    public final void paintContent(Graphics g, Rect clipRect)
    {
        BorderedImage img;
        if ((img = getImage()) != null)
            img.paintAt(g, paddingLeft, paddingTop, getWidth() - paddingLeft - paddingRight, getHeight() - paddingTop - paddingBottom);
    }
}
