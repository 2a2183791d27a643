/*
 * Holds one laid-out line: its Segment list, height, baseline offset and width.
 */
package unnamed;

import java.util.Vector;

public final class Line
{

    public Vector runs = new Vector(3);

    public int         height = 0;

    public int         baseline = 0;

    public int         width = 0;

}
