/*
 * Mutable integer coordinate pair with copying, comparison, translation and per-axis distances.
 */
package unnamed;

public final class Point
{
  public int x;
  public int y;

  public Point()
  {
  }

  public Point(Point point) {
    // copyFrom ignores null, so new Point(null) is (0, 0).
    copyFrom(point);
  }

  public Point(int x, int y)
  {
    this.x = x;
    this.y = y;
  }

  public final void copyFrom(Point source) {
    if (source != null) {
      x = source.x;
      y = source.y;
    }
  }

  public final boolean isSameAs(Point point) {
    boolean b = false;
    // A null argument gives false.
    if ((point != null) && (point.x == x) && (point.y == y)) {
      b = true;
    }
    return b;
  }

  public final void translate(int offX, int offY) {
    x += offX;
    y += offY;
  }

  public final int distanceX(int xLoc)
  {
    // For example, with x = 3, distanceX(-2) returns 5.
    return Math.abs(xLoc - x);
  }

  public final int distanceY(int yLoc)
  {
    return Math.abs(yLoc - y);
  }

  public final String toString()
  {
    // Formats as, e.g., (3,4).
    return new StringBuffer().append("(").append(x).append(",").append(y).append(")").toString();
  }
}
