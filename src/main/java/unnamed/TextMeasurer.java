package unnamed;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Calculate the number of pixels it takes to render a particular string
 */
public final class TextMeasurer extends TextRenderer
{
    /**
     * Style number: the low bits give 0 small, 2 medium bold, 3 large, 4 large bold, and anything
     * else medium; the top bit adds italic. For example, 0x80000004 gives large bold italic.
     */
    private Font getFont(int style)
    {
        int s = 0;
        int type = 0;
        // the top bit selects italic
        if ((style & 0x80000000) == Integer.MIN_VALUE)
        {
            type |= Font.STYLE_ITALIC;
            // The bit is cleared so that the switch sees only the size code.
            style = style & 0x7fffffff;
        }
        switch (style)
        {
        case 0:
            s = Font.SIZE_SMALL;
            break;
        case 3:
        case 4:
            s = Font.SIZE_LARGE;
            if (style == 4)
                type |= Font.STYLE_BOLD;
            break;
        default:
            s = Font.SIZE_MEDIUM;
            if (style == 2)
                type |= Font.STYLE_BOLD;
            break;
        }
        Font f = Font.getFont(Font.FACE_PROPORTIONAL, type, s);
        return f;
    }
    //---------------------------------------------------------------------------
    /**
     * Return width in pixels for rendering str, given a font style number
     */
    public int measureText(String str, int fontSize)
    {
        return getFont(fontSize).stringWidth(str);
    }
    //---------------------------------------------------------------------------
    /**
     * Return width in pixels for rendering str, for given range
     */
    public int measureTextRange(String str, int fontSize, int offset, int lgth)
    {
        return getFont(fontSize).substringWidth(str, offset, lgth);
    }
    //---------------------------------------------------------------------------
    /**
     * Walk back from index at while the chars before it fit in width pixels,
     * stopping at a line break; return the index reached.
     */
    public int measureTextStyled(String str, int at, int fontSize, int width,
                           boolean forceFit)
    {
        // Returns at when the char before it is a line break or is already too wide, and 0 when
        // everything fits. For example, with 10-pixel chars, at 5 and width 25: chars 4 and 3 fit
        // (20), char 2 reaches 30, so the result is 3.
        Font f = getFont(fontSize);
        char ch;
        int w = 0;
        int i = at;
        while (i > 0)
        {
            ch = str.charAt(i - 1);
            if (ch != '\n' && ch != '\r')
            {
                w += f.charWidth(ch);
                if (w > width)
                    break;
            } else {
                break;
            }
            i--;
        }
        return i;
    }
    //---------------------------------------------------------------------------
    /**
     * Return width in pixels of a character, given a font style number
     */
    public int measureChar(char ch, int fontSize)
    {
        return getFont(fontSize).charWidth(ch);
    }
    //---------------------------------------------------------------------------
    /**
     * Return height in pixels of a character, given a font style number
     */
    public int measureGlyph(int fontSize)
    {
        return getFont(fontSize).getHeight();
    }
    //---------------------------------------------------------------------------
    /**
     * Draw a string of text at a given position in the graphics context, one
     * line per newline, and return the total height drawn. Returned value is 0
     * if text is null.
     */
    public int drawText(Graphics g, String text, int left, int top,
                        int anchor, int fontSize, int color, boolean measureOnly,
                        boolean keyState, int wrapW)
    {
        if (text == null)
        {
            return 0;
        }
        Font f = setupFont(g, fontSize, color);
        // Draws one line per newline and returns lines times font height. "a\nb\n" draws 2 lines,
        // "a\n\nb" draws 3 including an empty one, and "" draws none and returns 0.
        int h = top;
        int lineh = f.getHeight();
        int startIndex = 0;
        int cr = 0;
        while (startIndex < text.length())
        {
            cr = text.indexOf('\n', startIndex);
            if (cr == -1)
            {
                cr = text.length();
            }
            if (!measureOnly)
                g.drawSubstring(text, startIndex, cr-startIndex, left, h, Graphics.TOP | anchor);
            startIndex = cr + 1;
            h += lineh;
        }
        return h - top;
    }
    //---------------------------------------------------------------------------
    private Font setupFont(Graphics g, int fontSize, int clr)
    {
        g.setColor(clr);
        Font f = getFont(fontSize);
        g.setFont(f);
        return f;
    }
    //---------------------------------------------------------------------------
    public int measureTextLimit(String text, int fontSize, int range)
    {
        // Adds one glyphWidth per line, up to range lines. A negative range means 0xffff, and
        // range 0 gives 0. For example, "a\nb" with range 5 gives 2 glyph widths.
        final int n = text.length();
        int w = 0;
        int i = 0;
        int ct = 0;
        if (range < 0)
            range = 0xffff;
        while (i < n && ct < range)
        {
            w += TextRenderer.glyphWidth(fontSize);
            ct++;
            if ((i = text.indexOf('\n', i)) == -1) //search for delimiter
                break;
            i++;
        }
        return w;
    }
}
