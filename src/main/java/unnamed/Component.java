/*
 * Base interactive element whose defaults report no focus support, no parent, no hit and unhandled
 * key and pointer input, while keeping a focused flag and an ARGB colour.
 */
package unnamed;

public class Component
{
    public boolean focused = false;

    public int     colorRgb = 0xFFBDC7;
    public byte    alpha = -1;

    public final int getArgb()
    {
        // The alpha byte is masked before shifting so its sign does not spread; with the defaults,
        // -1 gives 0xFF000000 | 0xFFBDC7 = 0xFFFFBDC7.
        return colorRgb | ((alpha & 0xFF) << 24);
    }

    public boolean canFocus()
    {
        return false;
    }

    public boolean isInteractive()
    {
        return true;
    }

    public boolean focus()
    {
        this.focused = true;
        return this.focused;
    }

    public boolean unfocus()
    {
        this.focused = false;
        return true;
    }

    public Component getParent()
    {
        return null;
    }

    public final boolean isHit(int x, int y)
    {
        return false;
    }

    public boolean onKeyPress(int i, int j)
    {
        return false;
    }

    public boolean onPointerPress(int x, int y)
    {
        return false;
    }
}
