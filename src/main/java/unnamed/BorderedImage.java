package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image, or one grid cell of it, with nine-patch margins (ImageCache builds these).
 * paint draws the cell at its natural size; paintAt fills any size, keeping the corners
 * and tiling the edges and the centre. The grid cells of the image also serve as frames
 * (animation strips, emoticon sheets): setFrame picks a cell in reading order.
 */
public final class BorderedImage
{
    private Image image;
    private int cellX;
    private int cellY;
    private int cellWidth;
    private int cellHeight;
    private int top;
    private int bottom;
    private int left;
    private int right;
    private int cropTop;
    private int cropBottom;
    private int cropLeft;
    private int cropRight;
    /** Number of frames of a strip; 1 until resetFrame makes the image a strip. */
    private int frameCount = 1;

    public BorderedImage(Image image, Rect cell, int top, int bottom, int left, int right)
    {
        this.image = image;
        if (cell != null)
        {
            cellX = cell.origin.x;
            cellY = cell.origin.y;
            cellWidth = cell.size.width;
            cellHeight = cell.size.height;
        }
        else
        {
            cellWidth = image.getWidth();
            cellHeight = image.getHeight();
        }
        this.top = top;
        this.bottom = bottom;
        this.left = left;
        this.right = right;
    }

    /** Crops the given number of pixels off each side of the cell. */
    public final void setMargins(int top, int bottom, int left, int right)
    {
        cropTop = top;
        cropBottom = bottom;
        cropLeft = left;
        cropRight = right;
    }

    /** Makes the whole image a strip of cell-sized frames and selects frame 0. */
    public final void resetFrame()
    {
        int cols = image.getWidth() / cellWidth;
        int rows = image.getHeight() / cellHeight;
        frameCount = Math.max(1, cols * rows);
        setFrame(0);
    }

    public final int getFrameCount()
    {
        return frameCount;
    }

    public final boolean isAnimated()
    {
        return frameCount > 1;
    }

    /** Selects the frame-th cell of the image, counted row by row; an index past the last cell is ignored. */
    public final void setFrame(int frame)
    {
        int cols = Math.max(1, image.getWidth() / cellWidth);
        int rows = Math.max(1, image.getHeight() / cellHeight);
        if (frame < 0 || frame >= cols * rows)
            return;
        cellX = (frame % cols) * cellWidth;
        cellY = (frame / cols) * cellHeight;
    }

    public final int getWidth()
    {
        return cellWidth - cropLeft - cropRight;
    }

    public final int getHeight()
    {
        return cellHeight - cropTop - cropBottom;
    }

    public final void paint(Graphics g, int x, int y)
    {
        g.drawRegion(image, cellX + cropLeft, cellY + cropTop, getWidth(), getHeight(), 0, x, y,
            Graphics.TOP | Graphics.LEFT);
    }

    /** Draws into width by height: corners as they are, edges and centre tiled. */
    public final void paintAt(Graphics g, int x, int y, int width, int height)
    {
        int sx = cellX + cropLeft;
        int sy = cellY + cropTop;
        int sw = getWidth();
        int sh = getHeight();
        int l = Math.min(left, width);
        int r = Math.min(right, width - l);
        int t = Math.min(top, height);
        int b = Math.min(bottom, height - t);
        int midSw = sw - left - right;
        int midSh = sh - top - bottom;
        int midW = width - l - r;
        int midH = height - t - b;

        // corners
        if (t > 0 && l > 0)
            g.drawRegion(image, sx, sy, l, t, 0, x, y, Graphics.TOP | Graphics.LEFT);
        if (t > 0 && r > 0)
            g.drawRegion(image, sx + sw - right, sy, r, t, 0, x + width - r, y, Graphics.TOP | Graphics.LEFT);
        if (b > 0 && l > 0)
            g.drawRegion(image, sx, sy + sh - bottom, l, b, 0, x, y + height - b, Graphics.TOP | Graphics.LEFT);
        if (b > 0 && r > 0)
            g.drawRegion(image, sx + sw - right, sy + sh - bottom, r, b, 0, x + width - r, y + height - b,
                Graphics.TOP | Graphics.LEFT);

        if (midSw > 0 && midW > 0)
        {
            // top and bottom edges
            if (t > 0)
                ImageTiler.drawTiled(g, image, x + l, y, midW, t, sx + left, sy, midSw, t);
            if (b > 0)
                ImageTiler.drawTiled(g, image, x + l, y + height - b, midW, b, sx + left, sy + sh - bottom, midSw, b);
        }
        if (midSh > 0 && midH > 0)
        {
            // left and right edges
            if (l > 0)
                ImageTiler.drawTiled(g, image, x, y + t, l, midH, sx, sy + top, l, midSh);
            if (r > 0)
                ImageTiler.drawTiled(g, image, x + width - r, y + t, r, midH, sx + sw - right, sy + top, r, midSh);
            // centre
            if (midSw > 0 && midW > 0)
                ImageTiler.drawTiled(g, image, x + l, y + t, midW, midH, sx + left, sy + top, midSw, midSh);
        }
    }
}
