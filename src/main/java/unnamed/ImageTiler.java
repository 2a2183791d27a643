/*
 * Fills a destination rectangle by repeating one source region of an image, and draws resource
 * images by id. drawTiled lays a grid of whole tiles, then a bottom strip of reduced height, a
 * right strip of reduced width and the bottom-right corner piece. Each partial piece is cut from
 * the top-left of the source region, so the tiles stay aligned with the whole ones.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class ImageTiler
{

    /**
     * Private constructor: the class is used only through its static methods.
     */
    private ImageTiler()
    {

    }

    public static final void drawTiled(final Graphics graphics, final Image graphic, final int x, final int y, final int width,
        final int height, final int sourceOffsetX, final int sourceOffsetY, final int sourceWidth, final int sourceHeight)
    {
        if (graphic == null)
        {
            return;
        }

        final int graphicWidth = graphic.getWidth();

        final int graphicHeight = graphic.getHeight();

        // The source region must lie inside the image horizontally and vertically; otherwise
        // nothing is drawn.
        if ((sourceOffsetX + sourceWidth) <= graphicWidth)
        {
            if ((sourceOffsetY + sourceHeight) <= graphicHeight)
            {
                int tileWidthCount = 0;

                int tileHeightCount = 0;

                int rectPaintX = 0;

                int rectPaintY = 0;

                int rectPaintHeight = 0;

                int rectPaintWidth = 0;

                // sourceWidth and sourceHeight must be non-zero or the division throws
                // ArithmeticException. For width 50 and sourceWidth 16 there are 3 whole columns
                // and a remainder of 2 pixels.
                tileWidthCount = (width / sourceWidth);
                tileHeightCount = (height / sourceHeight);

                rectPaintX = x;

                // Columns run outer and rows inner, so rectPaintY restarts at y for each column.
                for (int w = 0; w < tileWidthCount; w++)
                {
                    rectPaintY = y;

                    for (int h = 0; h < tileHeightCount; h++)
                    {
                        graphics.drawRegion(graphic, sourceOffsetX, sourceOffsetY, sourceWidth, sourceHeight, 0,
                            rectPaintX, rectPaintY, Graphics.TOP | Graphics.LEFT);

                        rectPaintY += sourceHeight;
                    }

                    rectPaintX += sourceWidth;
                }

                // With height 40 and sourceHeight 16 this strip is 8 pixels tall and starts at y +
                // 32, under the whole rows.
                rectPaintHeight = (height % sourceHeight);
                if (rectPaintHeight > 0)
                {
                    rectPaintX = x;
                    rectPaintY = y + (tileHeightCount * sourceHeight);

                    for (int w = 0; w < tileWidthCount; w++)
                    {
                        graphics.drawRegion(graphic, sourceOffsetX, sourceOffsetY, sourceWidth, rectPaintHeight, 0,
                            rectPaintX, rectPaintY, Graphics.TOP | Graphics.LEFT);

                        rectPaintX += sourceWidth;
                    }
                }

                // The right-hand strip starts at x + tileWidthCount * sourceWidth and covers only
                // the height of the whole rows.
                rectPaintWidth = (width % sourceWidth);
                if (rectPaintWidth > 0)
                {
                    rectPaintX = x + (tileWidthCount * sourceWidth);
                    rectPaintY = y;

                    for (int h = 0; h < tileHeightCount; h++)
                    {
                        graphics.drawRegion(graphic, sourceOffsetX, sourceOffsetY, rectPaintWidth, sourceHeight, 0,
                            rectPaintX, rectPaintY, Graphics.TOP | Graphics.LEFT);

                        rectPaintY += sourceHeight;
                    }
                }

                // The corner is drawn only when both remainders exist, since neither strip reaches
                // it.
                if ((rectPaintWidth > 0) && (rectPaintHeight > 0))
                {
                    graphics.drawRegion(graphic, sourceOffsetX, sourceOffsetY, rectPaintWidth, rectPaintHeight, 0,
                        x + (tileWidthCount * sourceWidth), y + (tileHeightCount * sourceHeight),
                        Graphics.TOP | Graphics.LEFT);
                }
            }
        }
        else
        {
            return;
        }
    }

    public static final void drawFrame(final Graphics g, final int imageId, final int x, final int y)
    {
        final BorderedImage image;

        // Nothing is drawn when Resources has no image for the id.
        if ((image = Resources.getInstance().getImage(imageId)) != null)
        {
            image.paint(g, x, y);
        }
    }
}
