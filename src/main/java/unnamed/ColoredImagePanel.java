/*
 * Paints a list item as a solid colored rectangle with an optional cached icon centered in it and
 * optional wrapped text drawn on top.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ColoredImagePanel extends BaseListItem
{
  private int color;
  private boolean centerText;
  public String text = null;
  private String iconName = null;

  public ColoredImagePanel(int color, String iconName)
  {
    this.color = color;

    this.iconName = iconName;
  }

  public final void paint(Graphics g, Rect dirtyBounds)
  {
    Image img = ImageCache.createImage(this.iconName);

    int boundsHeight = this.bounds.size.height;
    int boundsWidth = this.bounds.size.width;

    g.setColor(this.color);
    g.fillRect(0, 0, boundsWidth, boundsHeight);

    int x = 0;
    int y = 0;
    int imageHeight = img != null ? img.getHeight() : 0;
    int imageWidth = img != null ? img.getWidth() : 0;

    if (img != null) {
      if (imageHeight < boundsHeight) {
        // Only an icon smaller than the panel is centered, and a larger one stays at 0; e.g.
        // height 100 with a 40-pixel icon gives y = 30.
        y = (boundsHeight - imageHeight) / 2;
      }

      if (imageWidth < boundsWidth) {
        x = (boundsWidth - imageWidth) / 2;
      }

      // Anchor 20 is Graphics.TOP | Graphics.LEFT, so (x, y) is the icon's top-left corner.
      g.drawImage(img, x, y, 20);
    }

    if (this.text != null)
    {
      // Text wraps to 90% of the width, e.g. 200 pixels wide gives 180.
      int textWidth = boundsWidth * 9 / 10;
      
      String wrapped = TextRenderer.wrapText(this.text, textWidth, 4, 1);

      int xCenter = boundsWidth / 2;
      
      int yCenter = boundsHeight / 2;
      // With centerText set, the text starts just under the icon plus the font descent; otherwise
      // it starts at mid-height and bordered image 9 is painted across the bounds.
      if (this.centerText) {
        yCenter = y + imageHeight + TextRenderer.descent;
      }
      else
      {
        BorderedImage border = Resources.getInstance().getImage(9);

        if (border != null) {
          border.paintAt(g, this.bounds.origin.x, this.bounds.origin.y, this.bounds.size.width, this.bounds.size.height);
        }
      }

      // Anchor 17 is TOP | HCENTER, so each wrapped line is centered on xCenter below yCenter.
      TextRenderer.drawStyledString(wrapped, 0, g, xCenter, yCenter, false, false, -1, 17, 11184810);
    }
  }
}
