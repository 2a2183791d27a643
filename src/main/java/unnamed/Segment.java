/*
 * Places one piece of a line: run index, character range and x offset.
 */
package unnamed;

public final class Segment
{

    public int     runIndex;

    public int     start;

    public int     length;

    public int     x;

}
