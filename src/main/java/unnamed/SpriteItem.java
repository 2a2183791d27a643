/*
 * Widget that shows one image, taken from the image field when set, or else from the resource
 * table by index, and sizes itself to that image plus its padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public class SpriteItem extends Widget2 {
    public int imageIndex2 = -1;
    public BorderedImage image = null;

    /**
     * Repaints only when the index actually changes; a directly set image still wins over the
     * index when painting.
     */
    public final void setImageIndex(int index) {
        if (index != this.imageIndex2) {
            this.requestRepaint();
        }

        this.imageIndex2 = index;
    }

    public final BorderedImage getImage() {
        BorderedImage resolved = null;
        if (this.image != null) {
            resolved = this.image;
        } else if (this.imageIndex2 != -1) {
            resolved = Resources.getInstance().getImage(this.imageIndex2);
        }

        return resolved;
    }

    @Override
    public void paintContent(Graphics g, Rect clipBounds) {
        BorderedImage img = this.getImage();
        if (img != null) {
            img.paint(g, this.paddingLeft, this.paddingTop);
        }

    }

    @Override
    public final void onLayoutPass() {
        BorderedImage img = null;
        int width = this.paddingLeft + this.paddingRight;
        int height = this.paddingTop + this.paddingBottom;
        if (this.image != null) {
            img = this.image;
        } else if (this.imageIndex2 != -1) {
            img = Resources.getInstance().getImage(this.imageIndex2);
        }

        // With no image the size is just the padding; for example, a padding of 2 on every side
        // gives 4 by 4.
        if (img != null) {
            width += img.getWidth();
            height += img.getHeight();
        }

        this.setSizeXY(width, height);
    }
}
