/*
 * Static facade over one installed text measuring and drawing backend. install stores the backend
 * and caches font metrics in static fields, and every static helper then delegates to that
 * instance, so none may be called before install, since instance starts as null. wrapTextLayout is
 * the one helper with its own logic: it inserts line breaks into a copy of the string and
 * truncates it, using per-character widths.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public abstract class TextRenderer
{
    public static TextRenderer instance = null;

    public static int baseline;
    public static int ascent;
    public static int descent;
    public static int maxWidth;
    public static int leading;
    public static int minWidth;
    public static int spaceWidth;
    public static int ellipsisWidth;
    public static int styleA;
    public static int styleB;
    public static int styleC;

    public static final synchronized void install(final TextRenderer renderer)
    {
        // The instance must be stored first, because glyphWidth calls through it to compute each
        // cached metric.
        instance = renderer;

        baseline = glyphWidth(0);
        ascent = glyphWidth(1);
        descent = glyphWidth(1);
        glyphWidth(1);
        glyphWidth(3);
        maxWidth = glyphWidth(1);
        glyphWidth(1);
        glyphWidth(1);
        glyphWidth(0);
        glyphWidth(1);
        glyphWidth(1);
        leading = glyphWidth(1);
        minWidth = glyphWidth(0);
        spaceWidth = glyphWidth(1);
        ellipsisWidth = glyphWidth(1);
        styleA = glyphWidth(0);
        styleB = glyphWidth(0);
        styleC = glyphWidth(0);
    }

    public abstract int     measureText(final String inputString, final int fontStyle);

    public abstract int     measureTextRange(final String inputString, final int fontStyle, final int startIndex, final int length);

    public abstract int     measureTextStyled(final String inputString, final int fontStyle, final int startIndex, final int length, final boolean isTimeString);

    public abstract int     measureChar(final char character, final int fontStyle);

    public abstract int     measureGlyph(final int fontStyle);

    public abstract int     drawText(final Graphics g, final String inputString, final int x, final int y,
        final int anchor, final int fontStyle, final int pivot, final boolean truncated, final boolean hasEllipsis,
        final int width);

    public abstract int     measureTextLimit(final String inputString, final int fontStyle, final int maxWidth);

    public static final int    textWidth(final String s, final int fontStyle)
    {
        return instance.measureText(s, fontStyle);
    }

    public static final int    textWidthRange(final String s, final int fontStyle, final int startIdx, final int len)
    {
        return instance.measureTextRange(s, fontStyle, startIdx, len);
    }

    public static final int    textWidthStyled(final String s, final int fontStyle, final int styleFlag, final int fontSize,
        final boolean isBold)
    {
        return instance.measureTextStyled(s, fontStyle, styleFlag, fontSize, isBold);
    }

    public static final int    charWidth2(final char ch, final int fontStyle)
    {
        return instance.measureChar(ch, fontStyle);
    }

    public static final int    glyphWidth(final int fontStyle)
    {
        return instance.measureGlyph(fontStyle);
    }

    public static final int    drawString(final String s, final int fontStyle, final Graphics g, final int x, final int y)
    {
        // Draws at top-left with pivot 0, no truncation or ellipsis, and width -1.
        return instance.drawText(g, s, x, y, Graphics.TOP | Graphics.LEFT, fontStyle, 0, false, false, -1);
    }

    public static final int    drawStringAligned(final String s, final int fontStyle, final Graphics g, final int x, final int y,
        final int align)
    {
        return instance.drawText(g, s, x, y, Graphics.TOP | Graphics.LEFT, fontStyle, align, false, false, -1);
    }

    public static final int    drawStyledString(final String s, final int fontStyle, final Graphics g, final int x,
        final int y, final boolean half, final boolean hasEll, final int maxWidth, final int anchor, final int align)
    {
        return instance.drawText(g, s, x, y, anchor, fontStyle, align, half, hasEll, maxWidth);
    }

    public static final void   drawTextBlock(final Graphics g, final String inputString, final int x, final int y,
        final int colorMode, final int fontStyle, final boolean boldFlag, final int fontSize, final int maxWidth)
    {
        // Newlines become spaces so the text draws on one line; colorMode is passed in drawText's
        // anchor slot and fontSize in its pivot slot.
        final String s = inputString.replace('\n', ' ');
        instance.drawText(g, s, x, y, colorMode, fontStyle, fontSize, boldFlag, false, maxWidth);
    }

    public static final void   drawTextLine(final Graphics g, final String inputString, final int x, final int y,
        final int colorMode, final int fontStyle, final boolean boldFlag, final int fontSize)
    {
        final String s = inputString.replace('\n', ' ');
        // Same as drawTextBlock but with width -1.
        instance.drawText(g, s, x, y, colorMode, fontStyle, fontSize, boldFlag, false, -1);
    }

    public static final int    textWidthLimit(final String s, final int fontStyle, final int maxWid)
    {
        return instance.measureTextLimit(s, fontStyle, maxWid);
    }

    public static final String wrapText(final String s, final int maxWidth, final int maxLines, final int fontStyle)
    {
        // Ellipsis on, the same width for every line.
        return wrapTextWithBreaks(s, maxWidth, maxLines, fontStyle, true, null);
    }

    public static final String wrapTextWithBreaks(final String inputString, final int maxWidth, final int maxLines,
        final int fontStyle, final boolean hasEllipsis, final int[] lineWidths)
    {
        return wrapTextLayout(inputString, maxWidth, maxLines, fontStyle, hasEllipsis, lineWidths, null);
    }

    /**
     * Returns a copy of inputString with '\n' inserted or substituted at wrap points and cut after
     * maxLines lines; maxLines below 0 means no limit. Line n uses lineWidths[n - 1] when present,
     * else maxWidth. Example, if every character and the ellipsis were 10 wide and maxWidth 30:
     * with maxLines -1, "ab cd" becomes "ab\ncd"; with maxLines 1, "abcd" becomes "ab…".
     */
    public static final String wrapTextLayout(
        final String inputString, final int maxWidth, final int maxLines, final int fontStyle,
        final boolean hasEllipsis, final int[] lineWidths, final CompletionList lineRunCount)
    {
        if (inputString == null)
        {
            // A null input gives an empty string.
            return "";
        }

        final StringBuffer lines = new StringBuffer(inputString.length() + 10);

        lines.append(inputString);

        int currWidth = 0;
        int currLineCount = 1;

        int spaceIndex = -1;
        int linkSelectionIndex = 0;
        int endIndex = 0;

        final int ellipsisWidth = charWidth2('…', fontStyle);

        int index = 0;
        while (index < lines.length())
        {
            int selectedMaxWidth = maxWidth;

            if ((lineWidths != null) && (lineWidths.length >= currLineCount))
            {
                selectedMaxWidth = lineWidths[currLineCount - 1];
            }
            else if (selectedMaxWidth <= 0)
            {
                break;
            }

            final char ch = lines.charAt(index);

            if (isWhitespace(ch))
            {
                spaceIndex = index;
            }

            currWidth += charWidth2(ch, fontStyle);

            // linkSelectionIndex is the last character that still leaves room for an ellipsis;
            // endIndex is the last one that fits at all.
            if (currWidth <= (selectedMaxWidth - ellipsisWidth))
            {
                linkSelectionIndex = index;
            }

            if (currWidth <= selectedMaxWidth)
            {
                endIndex = index;
            }

            if (((currWidth > selectedMaxWidth) || (ch == '\n') || (ch == '\r'))
                && ((currLineCount < maxLines) || (maxLines < 0)))
            {
                // Break at the last blank, turning it into '\n', and resume right after it so the
                // characters after it are measured again on the new line. Newlines count as
                // blanks, so a '\n' is replaced by itself and a '\r' by '\n'.
                if (spaceIndex != -1)
                {
                    lines.setCharAt(spaceIndex, '\n');
                    index = spaceIndex;
                    spaceIndex = -1;
                }
                else
                {
                    // With no blank, a '\n' is inserted after the last character that fit,
                    // splitting the word.
                    lines.insert(endIndex + 1, '\n');
                    index = endIndex + 1;
                }

                currWidth = 0;

                // a line break at the very end of the text does not start a new line
                if ((index < (lines.length() - 1)) || (lines.charAt(index) != '\n'))
                {
                    currLineCount++;
                }
            }
            else if (currLineCount == maxLines)
            {
                // On the last allowed line an overflow truncates: with an ellipsis the text keeps
                // characters through linkSelectionIndex followed by '…', otherwise it is cut
                // before the current character.
                if (currWidth > selectedMaxWidth)
                {
                    if (hasEllipsis)
                    {
                        lines.insert(linkSelectionIndex + 1, '…');

                        lines.setLength(linkSelectionIndex + 2);
                    }
                    else if (index > 0)
                    {
                        lines.setLength(index);
                    }
                    else
                    {
                        lines.setLength(0);
                    }
                    break;
                }
                // A newline on the last allowed line cuts the text there.
                if ((ch == '\n') || (ch == '\r'))
                {
                    if (index > 0)
                    {
                        lines.setLength(index);
                    }
                    else
                    {
                        lines.setLength(0);
                    }
                    break;
                }
            }

            index++;
        }

        return lines.toString();
    }

    private static boolean isWhitespace(char ch)
    {
        // Space (32), CR, tab and LF count as blanks.
        return ((ch == 32) || (ch == '\r') || (ch == '\t') || (ch == '\n'));
    }
}
