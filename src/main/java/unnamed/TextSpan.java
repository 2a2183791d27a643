/*
 * Span for a CompletionList match that holds the row's image index and the key's start index and
 * length in the text. It sizes and paints the list image with its padding.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class TextSpan implements Renderable {

  public CompletionList item;
  public int imageIndex;
  
  public int start;
  public int length;

  public TextSpan( CompletionList item, int imageIndex, int start, int length ) {
    this.item = item;
    this.imageIndex = imageIndex;
    this.start = start;
    this.length = length;
  }

  /**
   * Returns the last text index the span covers; start 1 and length 2 give 2.
   */
  public final int getHeight() {
    return start + length - 1;
  }

  public final int getMinWidth() {
    return length;
  }

  public final boolean isVisible() {
    return false;
  }

  public final String getLabel() {
    return null;
  }

  /**
   * Returns the start index, while getMinWidth returns the length.
   */
  public final int getWidth() {
    return start;
  }

  public final boolean isFocusable() {
    return true;
  }

  public final int getPaddingLeft() {
    return 0;
  }

  public final int getPaddingTop() {
    return 0;
  }

  /**
   * The preferred width is the list image's height plus top and bottom padding; the preferred
   * height is its width plus left and right padding.
   */
  public final int getPreferredWidth() {
    return item.getHeight() + item.getPaddingY() * 2;
  }

  public final int getPreferredHeight() {
    return item.getWidth() + item.getPaddingX() * 2;
  }

  public final void paintContent(Graphics g, int x, int y) {

    int px = x + item.getPaddingX();
    int py = y + item.getPaddingY();
    item.paint(g, imageIndex, px, py);

  }

  public final void paintRegion(Graphics g, int left, int top, int width, int height) {
  }

  public final void setFocused(boolean focused) {
  }
}
