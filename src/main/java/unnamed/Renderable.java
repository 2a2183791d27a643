package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Interface implemented by visual panels to be placed in the
 * screen hierarchy and rendered to the device screen.
 */
public interface Renderable {

    //------------------------------------------------------------------
    // Dimensions
    //------------------------------------------------------------------

    /**
     * @return Actual width of this drawable.
     */
    public int getWidth();

    /**
     * @return Actual height of this drawable.
     */
    public int getHeight();

    /**
     * @return Minimum width of this drawable.
     */
    public int getMinWidth();

    /**
     * @return True if this drawable should be given the opportunity to
     *     handle events when it has focus.
     */
    public boolean isFocusable();

    /**
     * @return Preferred width for this drawable.
     */
    public int getPreferredWidth();

    /**
     * @return Preferred height for this drawable.
     */
    public int getPreferredHeight();

    /**
     * Paint the contents of this panel.
     *
     * @param g Target drawing context.
     * @param width Available width for drawing.
     * @param height Available height for drawing.
     */
    public void paintContent(Graphics g, int width, int height);

    /**
     * @return Optional label String of the panel.
     */
    public String getLabel();

    /**
     * @return Left border spacing available between the panel's border
     * and the start of content.
     */
    public int getPaddingLeft();

    /**
     * @return Top border spacing available between the panel's border
     * and the start of content.
     */
    public int getPaddingTop();

    /**
     * Paint the given region of this panel.
     *
     * @param g Target drawing context.
     * @param x Horizontal offset of the region.
     * @param y Vertical offset of the region.
     * @param width Available width for drawing.
     * @param height Available height for drawing.
     */
    public void paintRegion(Graphics g, int x, int y, int width, int height);

    /**
     * Set focus state for this panel.
     *
     * @param focus
     */
    public void setFocused(boolean focus);

    /**
     * @return True if this panel should be placed and rendered as part of the screen.
     */
    public boolean isVisible();
}
