/*
 * Breaks a string with optional embedded runs into lines of given widths, then paints, hit-tests
 * and navigates them. create obtains runs from TextWrapper and calls layoutLine repeatedly,
 * sharing a three-slot cursor array that each call advances, while addLine accumulates total
 * height and widest width and mirrors segment positions for right-to-left text. Each Line holds
 * Segments that refer either to the plain text (run index -1, offsets into text) or to a run
 * (offsets into that run's label). Painting and hit testing walk lines top to bottom with a
 * 2-pixel gap and shift each line left for right or horizontally centred anchors.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class TextLayout
{

    /**
     * Embedded runs in text order, or null when create got no wrapper; segment run indexes point
     * into this array.
     */
    private Renderable[]            runs;

    /**
     * Lines in display order, filled only by addLine.
     */
    private Vector       lines = new Vector(10);

    private String            text;

    private int               font;

    /**
     * Total pixel height of all lines, including a 2-pixel gap between neighbouring lines.
     */
    public int      height = 0;

    /**
     * Width of the widest line added so far.
     */
    public int       maxWidth = 0;

    /**
     * When set, addLine mirrors each line's segment positions.
     */
    private boolean           bidi = false;

    /**
     * Line i gets widthsOfLines[i] when present, else defaultLineWidth, and maxLines of zero or
     * below means no limit. appendText must not be null, since its length is read first.
     */
    public static final TextLayout create(
        final String appendText, final int fontType, final int[] widthsOfLines,
        final int defaultLineWidth, final DataProvider[] wrapper, final int maxLines)
    {
        Renderable[] runs = null;
        final int totalText = appendText.length();
        TextLayout textLayout = null;
        int breakLine[] = null;
        int currentLine = 0;
        int currentLineWidth = defaultLineWidth;

        // current run index, next run index, start offset of the next line
        final int[] breakNeedsLine =
        { -1, -1, 0 };

        if (wrapper != null)
        {
            // Runs are built over the whole text, from offset 0 to its length.
            runs = TextWrapper.layout(appendText, wrapper, 0, totalText);
        }

        if ((widthsOfLines != null) && (widthsOfLines.length > 0))
        {
            currentLineWidth = widthsOfLines[0];
        }

        textLayout = new TextLayout(appendText, runs, fontType);

        breakLine = new int[3];

        // Here getWidth serves as a run's start offset in the text. If the first run starts at 0,
        // layout begins inside it with run 1 as the next run; otherwise it begins with plain text
        // and run 0 is next. With no runs the cursor stays at plain text from offset 0.
        if ((runs != null) && (runs.length > 0))
        {
            if (runs[0].getWidth() == 0)
            {
                if (runs.length > 1)
                {
                    breakNeedsLine[1] = 1;
                }
                breakNeedsLine[0] = 0;
            }
            else
            {
                breakNeedsLine[1] = 0;
            }
        }

        // layoutLine sets the start offset to -1 only in its plain-text path, once the text end is
        // reached with no run after it. A layout ending in a run still gets a final plain-text
        // pass over the empty tail, and that pass ends the loop.
        while ((breakNeedsLine[2] >= 0) && ((maxLines <= 0) || (currentLine < maxLines)))
        {
            textLayout.addLine(textLayout.layoutLine(currentLineWidth, breakNeedsLine, breakLine));
            currentLine++;

            // Widths beyond the given array fall back to defaultLineWidth.
            if ((widthsOfLines != null) && (widthsOfLines.length > currentLine))
            {
                currentLineWidth = widthsOfLines[currentLine];
            }
            else
            {
                currentLineWidth = defaultLineWidth;
            }
        }

        return textLayout;
    }

    /**
     * Builds one line from the cursor in startParams and leaves the cursor where the next line
     * begins, using breakLineIndexes as scratch for breakOnWordsIfPossible. Each pass makes one
     * segment at the current x, from the plain text when slot 0 is -1 or from that run otherwise,
     * and the loop stops when something does not fit or a break is found.
     */
    private Line layoutLine(final int wrapWidth, final int[] startParams, final int[] breakLineIndexes)
    {
        final Line paragraphLines = new Line();

        Renderable run = null;

        Renderable nextRun = null;

        Segment segment = null;

        int endIndexOfLine = -1;

        boolean lineBreakTrigger = false;

        boolean segmentCreation = true;

        boolean segmentProcessed = false;

        int availableWidth = wrapWidth;

        int currentLineWidth = 0;

        // Line height starts at the layout font's metric and only grows as text runs or focusable
        // runs are added.
        paragraphLines.height = TextRenderer.glyphWidth(this.font);

        while (lineBreakTrigger == false)
        {
            segmentProcessed = false;

            segmentCreation = true;

            segment = new Segment();

            segment.runIndex = startParams[0];

            // segment.start is an offset into text for plain text and into the run's label for a
            // run, because entering a run resets the offset to 0.
            if (segment.runIndex != -1)
            {
                run = runs[startParams[0]];

                segment.start = startParams[2];
            }
            else
            {
                segment.start = startParams[2];
            }

            segment.x = currentLineWidth;

            nextRun = null;

            if (startParams[1] >= 0)
            {
                nextRun = runs[startParams[1]];
            }

            if (run != null)
            {
                // A focusable run is placed whole. Here getPreferredHeight is its horizontal size
                // and getPreferredWidth its height. If it does not fit and the line is not empty,
                // the line ends and the run opens the next one.
                if (run.isFocusable())
                {

                    int width = run.getPreferredHeight();

                    // availableWidth == wrapWidth means the line is still empty, so a focusable
                    // run wider than the line is still placed, alone on its line.
                    if ((width <= availableWidth) || (availableWidth == wrapWidth))
                    {
                        segmentProcessed = true;

                        availableWidth -= width;
                        paragraphLines.width += width;

                        paragraphLines.height = Math.max(paragraphLines.height, run.getPreferredWidth());

                        currentLineWidth += width;
                    }
                    else
                    {

                        lineBreakTrigger = true;
                        segmentCreation = false;
                    }

                }
                else
                {

                    // A text run wraps its label with its own font, taken from getPaddingLeft,
                    // from the current offset to the label's end.
                    breakOnWordsIfPossible(run.getLabel(), run.getPaddingLeft(), segment.start,
                        (run.getLabel().length() - segment.start), availableWidth, wrapWidth,
                        breakLineIndexes);
                    if (breakLineIndexes[1] >= 0)
                    {

                        segment.length = breakLineIndexes[0] - segment.start;

                        paragraphLines.width += breakLineIndexes[1];

                        // The run raises the line height to its font metric plus getPaddingTop,
                        // and that padding becomes the line's baseline offset, so the last such
                        // run on a line sets it.
                        paragraphLines.height = Math.max(paragraphLines.height,
                            TextRenderer.glyphWidth(run.getPaddingLeft()) + run.getPaddingTop());
                        paragraphLines.baseline = run.getPaddingTop();

                        availableWidth -= breakLineIndexes[1];

                        currentLineWidth += breakLineIndexes[1];

                        // -1 in slot 2 means the rest of the label fits; otherwise the line ends
                        // and the next line resumes inside the same run at that offset.
                        if (breakLineIndexes[2] < 0)
                        {

                            segmentProcessed = true;
                        }
                        else
                        {

                            lineBreakTrigger = true;
                            startParams[2] = breakLineIndexes[2];
                        }

                    }
                    else
                    {

                        // Nothing fits in the remaining width: the line ends without a segment and
                        // the cursor is left as it was, so the next line retries from the same
                        // place.
                        lineBreakTrigger = true;
                        segmentCreation = false;
                    }

                }

                if (segmentProcessed)
                {
                    // getWidth plus getMinWidth gives the text offset just past this run. If the
                    // next run starts exactly there the cursor enters it at offset 0; otherwise it
                    // returns to plain text at that offset and keeps the next run index. Example:
                    // a run at 10 with length 5 gives 15, so a next run at 15 is entered directly.
                    int moveIndex = run.getWidth() + run.getMinWidth();
                    if ((nextRun != null) && (nextRun.getWidth() == moveIndex))
                    {
                        startParams[0]++;
                        startParams[1]++;

                        // -1 marks that no run follows.
                        if (startParams[1] >= runs.length)
                        {
                            startParams[1] = -1;
                        }

                        startParams[2] = 0;

                        run = nextRun;

                    }
                    else
                    {

                        run = null;

                        startParams[0] = -1;

                        startParams[2] = moveIndex;
                    }

                }

            }
            else
            {

                // Plain text extends to the next run's start, or to the end of the text when no
                // run follows.
                endIndexOfLine = text.length();

                if (nextRun != null)
                {
                    endIndexOfLine = nextRun.getWidth();
                }

                breakOnWordsIfPossible(text, font, segment.start, (endIndexOfLine - segment.start), availableWidth,
                    wrapWidth, breakLineIndexes);
                if (breakLineIndexes[1] >= 0)
                {
                    paragraphLines.width += breakLineIndexes[1];

                    availableWidth -= breakLineIndexes[1];

                    currentLineWidth += breakLineIndexes[1];

                    segment.length = breakLineIndexes[0] - segment.start;
                    // When the whole stretch fits, the cursor enters the next run and this line
                    // continues; with no next run the text is finished and slot 2 becomes -1,
                    // which ends create's loop.
                    if (breakLineIndexes[2] < 0)
                    {
                        if (nextRun != null)
                        {
                            startParams[0] = startParams[1];

                            startParams[1]++;

                            if (startParams[1] >= runs.length)
                            {
                                startParams[1] = -1;
                            }

                            startParams[2] = 0;
                        }
                        else
                        {
                            lineBreakTrigger = true;
                            startParams[2] = -1;
                        }
                    }
                    else
                    {
                        // The break offset already skips the blanks or newline at the break, so
                        // the next line starts on its first character.
                        lineBreakTrigger = true;

                        startParams[2] = breakLineIndexes[2];
                    }
                }
                else
                {
                    lineBreakTrigger = true;
                    segmentCreation = false;
                }
            }

            // Segments from a rejected placement are dropped; their content starts the next line
            // instead.
            if (segmentCreation)
            {
                paragraphLines.runs.addElement(segment);
            }

        }

        return paragraphLines;
    }

    // lB receives the break offset, the width up to it and the start of the next line
    // (-1 when the whole range fits); a width of -1 means nothing fits
    private static void breakOnWordsIfPossible(
        final String line, final int fontType, final int start, final int length, final int width,
        final int wrapWidth, final int[] lB)
    {
        // Scans from start, remembering the last space or tab that still fits (breakable, with its
        // width) and the first non-blank character after it (alternateBreakable), which becomes
        // the next line's start so a gap of blanks is skipped. Example: for "ab cd ef" where "ab"
        // fits but "ab cd" does not, the result is {2, width of "ab", 3}.
        char ch = ' ';
        int pos = start;
        final int eol = start + length;
        int lineWidth = 0;

        int breakable = -1;

        int breakableWidth = 0;

        int alternateBreakable = -1;

        while (pos != eol)
        {
            ch = line.charAt(pos);

            // A newline always ends the range: the break goes at the newline when the text before
            // it fits, and the next line starts after it, after both characters of a CR LF pair.
            if ((ch == '\r') || (ch == '\n'))
            {
                lineWidth = TextRenderer.textWidthRange(line, fontType, start, pos - start);
                if (lineWidth <= width)
                {
                    lB[0] = pos;
                    lB[1] = lineWidth;

                    if (((pos + 1) < eol) && (ch == '\r') && (line.charAt(pos + 1) == '\n'))
                    {
                        lB[2] = pos + 2;
                    }
                    else
                    {
                        lB[2] = pos + 1;
                    }
                }
                else if (breakable > -1)
                {
                    // Too wide before the newline, so the break falls back to the last fitting
                    // blank.
                    lB[0] = breakable;
                    lB[1] = breakableWidth;

                    if (alternateBreakable == -1)
                    {
                        alternateBreakable = breakable + 1;
                    }
                    lB[2] = alternateBreakable;
                }
                else
                {
                    // With no blank to break at, a line that already holds content reports that
                    // nothing fits, so the caller starts a new line; only on an empty line (width
                    // == wrapWidth) is the word cut at the longest prefix that fits, measured one
                    // character at a time.
                    if (wrapWidth != width)
                    {
                        lB[1] = -1;
                        lB[0] = start;
                        lB[2] = start;
                    }
                    else
                    {
                        lB[1] = -1;

                        lB[0] = start;

                        lB[2] = start;

                        final int charCount = pos - start;
                        // Prefixes of 1 up to charCount - 1 characters are tried; if not even one
                        // fits, slot 1 stays -1.
                        for (int i = 1; i < charCount; i++)
                        {
                            lineWidth = TextRenderer.textWidthRange(line, fontType, start, i);

                            if (lineWidth <= width)
                            {
                                lB[1] = lineWidth;

                                lB[0] = start + i;
                                lB[2] = start + i;
                            }
                            else
                            {
                                break;
                            }
                        }
                    }
                }
                return;
            }

            if ((ch == ' ') || (ch == '\t'))
            {
                // A blank directly after the recorded break point is not measured, so two adjacent
                // blanks do not move the break; since breakable starts at -1, a blank at index 0
                // of the string is not measured either.
                if ((pos != (breakable + 1)))
                {
                    lineWidth = TextRenderer.textWidthRange(line, fontType, start, pos - start);
                    if (lineWidth <= width)
                    {
                        breakable = pos;
                        breakableWidth = lineWidth;

                        // A new break point drops the old resume position; the next non-blank
                        // character sets it again.
                        alternateBreakable = -1;
                    }
                    else if (breakable > -1)
                    {
                        lB[0] = breakable;
                        lB[1] = breakableWidth;

                        if (alternateBreakable == -1)
                        {
                            alternateBreakable = breakable + 1;
                        }
                        lB[2] = alternateBreakable;
                        return;
                    }
                }
            }
            else if (alternateBreakable == -1)
            {
                // First non-blank character since the last break point, used as the next line's
                // start.
                alternateBreakable = pos;
            }

            pos++;
        }

        // End of range reached: if everything fits, lB[2] = -1 tells the caller the range is
        // finished.
        lineWidth = TextRenderer.textWidthRange(line, fontType, start, pos - start);

        if (lineWidth <= width)
        {
            lB[0] = pos;
            lB[1] = lineWidth;

            lB[2] = -1;

            return;
        }
        if (breakable > -1)
        {
            lB[0] = breakable;
            lB[1] = breakableWidth;

            if (alternateBreakable == -1)
            {
                alternateBreakable = breakable + 1;
            }
            lB[2] = alternateBreakable;
            return;
        }
        // Same fallback as at a newline, but over the whole range length.
        if (wrapWidth != width)
        {
            lB[1] = -1;
            lB[0] = start;
            lB[2] = start;
        }
        else
        {
            lB[1] = -1;

            lB[0] = start;

            lB[2] = start;

            for (int i = 1; i < length; i++)
            {
                lineWidth = TextRenderer.textWidthRange(line, fontType, start, i);

                if (lineWidth <= width)
                {
                    lB[1] = lineWidth;

                    lB[0] = start + i;
                    lB[2] = start + i;
                }
                else
                {
                    break;
                }
            }
        }
    }

    private void addLine(final Line ln)
    {
        lines.addElement(ln);
        // The gap is added before every line once earlier lines have height, matching the +2 steps
        // in painting and hit testing; two lines of 12 give 12 + 12 + 2 = 26.
        height += ln.height;
        if (height > ln.height)
        {
            height += 2;
        }

        maxWidth = Math.max(maxWidth, ln.width);

        if (bidi)
        {
            // mirror the segment positions for right-to-left text
            int size = ln.runs.size();

            // Walking from the last segment, each segment's width is the distance from its x to
            // the following segment's x, or to the line width for the last one, and segments are
            // re-placed from 0 in reverse order. Example: segments at 0 and 30 on a 50-wide line
            // end up at x 20 and 0.
            int xpos = ln.width;

            int newx = 0;

            int oldx = 0;
            Segment r = null;
            for (int i = size - 1; i >= 0; i--)
            {
                r = (Segment) ln.runs.elementAt(i);

                oldx = xpos - r.x;

                xpos = r.x;

                r.x = newx;
                newx += oldx;
            }
        }
    }

    public final int getLineCount()
    {
        return lines.size();
    }

    public final int getRunCount()
    {
        int count = 0;
        if (runs != null)
        {
            // The count is 0 when create got no wrapper.
            count = runs.length;
        }

        return count;
    }

    public final Renderable getRun(final int index)
    {
        Renderable run = null;
        // Returns null when there are no runs or the index is outside the array.
        if ((runs != null) && (index >= 0) && (index < runs.length))
        {
            run = runs[index];
        }

        return run;
    }

    /**
     * Returns the index of the visible run under (x, y) for a layout drawn at (ox, oy) with the
     * given anchor, or -1. Lines stack from oy by their heights plus 2 pixels, and each is shifted
     * left by its width for RIGHT or by half of it for HCENTER.
     */
    public final int findNearestRun(final int ox, final int oy, final int x, final int y, final int anchor)
    {
        final int count = lines.size();

        int runStartX = 0;

        int runEndX = 0;

        int baselineY = oy;

        int newPos = -1;

        // The search stops at the first line that yields a run.
        for (int i = 0; (i < count) && (newPos == -1); i++)
        {
            final Line l = (Line) lines.elementAt(i);

            if ((y >= baselineY) && (y < (baselineY + l.height)))
            {
                final int size = l.runs.size();

                int lineX = ox;

                if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
                {
                    lineX = ox - l.width;
                }
                else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
                {
                    lineX = ox - (l.width / 2);
                }

                for (int j = 0; j < size; j++)
                {
                    final Segment r = (Segment) l.runs.elementAt(j);
                    if (r.runIndex != -1)
                    {
                        runStartX = lineX + r.x;

                        // A segment spans to the next segment's x; the last one spans to the
                        // line's width.
                        if (j == (size - 1))
                        {
                            runEndX = lineX + l.width;
                        }
                        else
                        {
                            runEndX = lineX + ((Segment) l.runs.elementAt(j + 1)).x;
                        }

                        // When string resource 1002 equals "1", x is ignored and every visible run
                        // segment on the matching line is taken in turn, so the last one wins.
                        if (StringResources.getString(1002).equals("1"))
                        {
                            if (runs[r.runIndex].isVisible())
                            {
                                newPos = r.runIndex;
                            }

                        }
                        else
                        {

                            // A hit on an invisible run ends the search in this line without a
                            // result.
                            if ((x >= runStartX) && (x < runEndX))
                            {
                                if (runs[r.runIndex].isVisible())
                                {
                                    newPos = r.runIndex;
                                }

                                break;
                            }

                        }
                    }
                }

            }

            baselineY += l.height + 2;
        }

        return newPos;
    }

    /**
     * Reports whether any segment of run index, laid out from origin with the anchor, intersects
     * bounds. A run split across several lines has several segments, and any one of them is
     * enough.
     */
    public final boolean hitTestRun(final int index, final Point origin, final Rect bounds, final int anchor)
    {
        boolean intersected = false;
        if ((index >= 0) && (index < runs.length))
        {
            final Rect lineBounds = new Rect();
            final Rect runBounds = new Rect();

            final int lineCount = lines.size();

            // Only x is recomputed per line, for right and centred anchors; for left anchors
            // origin.x is kept.
            lineBounds.origin.copyFrom(origin);
            boolean stop = false;
            for (int ilineIndex = 0; (ilineIndex < lineCount) && !stop; ilineIndex++)
            {
                final Line curLine = (Line) lines.elementAt(ilineIndex);

                lineBounds.size.width = curLine.width;
                lineBounds.size.height = curLine.height;

                if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
                {
                    lineBounds.origin.x = origin.x - curLine.width;
                }
                else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
                {
                    lineBounds.origin.x = origin.x - (curLine.width / 2);
                }

                if (bounds.intersects(lineBounds))
                {
                    final int runCount = curLine.runs.size();

                    Segment seg = null;
                    for (int lineRunIndex = 0; lineRunIndex < runCount; lineRunIndex++)
                    {
                        seg = (Segment) curLine.runs.elementAt(lineRunIndex);
                        if (seg.runIndex != -1)
                        {
                            // Segments appear in increasing run order across lines, so a larger
                            // index means the run was already passed and the scan can stop.
                            if (seg.runIndex > index)
                            {
                                stop = true;
                                break;
                            }

                            else if (seg.runIndex == index)
                            {
                                runBounds.set(lineBounds);

                                runBounds.origin.x += seg.x;

                                // The last segment's width runs to the line's end; others end
                                // where the next segment begins.
                                if (lineRunIndex == (runCount - 1))
                                {
                                    runBounds.size.width = curLine.width - seg.x;
                                }
                                else
                                {
                                    runBounds.size.width = ((Segment) curLine.runs.elementAt(lineRunIndex + 1)).x - seg.x;
                                }

                                if (runBounds.intersects(bounds))
                                {
                                    intersected = true;

                                    stop = true;
                                    break;
                                }
                            }
                        }
                    }

                }

                lineBounds.origin.y += curLine.height + 2;
            }

        }

        return intersected;
    }

    /**
     * Moves from index to the previous (direction 1 or 2) or next (direction 0 or 3) visible run
     * and returns it only when hitTestRun finds it inside bounds, otherwise returns index
     * unchanged; any other direction tests index itself. Example: with 5 runs, index 2, direction
     * 0 and runs 3 and 4 hidden, the search runs past the end, index 5 is rejected and 2 is
     * returned.
     */
    public final int findRunAt(int index, int direction, final Point origin, final Rect bounds, final int anchor)
    {
        int newIndex = index;

        if (runs.length == 0)
        {
            // -1 when the layout has no runs.
            return -1;
        }

        if ((direction == 1) || (direction == 2))
        {
            if ((index >= 0) && (index < runs.length))
            {
                // At index 0 the step back stays on 0, so the current run is tested again.
                newIndex = Math.max(0, index - 1);
            }
            else
            {
                // An index outside the range starts from the last run going back, or from the
                // first run going forward.
                newIndex = runs.length - 1;
            }

            while ((newIndex >= 0) && !runs[newIndex].isVisible())
            {
                newIndex--;
            }

        }
        else if ((direction == 0) || (direction == 3))
        {
            if ((index >= 0) && (index < runs.length))
            {
                newIndex = Math.min(runs.length - 1, index + 1);
            }
            else
            {
                newIndex = 0;
            }

            while ((newIndex < runs.length) && !runs[newIndex].isVisible())
            {
                newIndex++;
            }

        }

        if (hitTestRun(newIndex, origin, bounds, anchor))
        {
            index = newIndex;
        }

        return index;
    }

    public final void paint(final Graphics graphics, final int x, final int y, final int fontSize,
        final int anchor)
    {
        // A lineCount equal to the line count paints every line.
        paintLines(graphics, x, y, fontSize, 0, lines.size(), anchor);
    }

    public final void paintLines(
        final Graphics graphics, final int x, final int y, final int fontSize, final int startLine,
        int lineCount, final int anchor)
    {
        final Rect lineBounds = new Rect();

        Line l = null;

        int lineX = 0;

        int lineY = y;

        int size = 0;

        Segment r = null;

        Renderable run = null;

        final int maxHeight = getLineCount() - startLine;

        int segmentX = 0;
        int fontHeight = 0;

        // A negative lineCount means every line from startLine; larger counts are clamped to the
        // lines that remain.
        if (lineCount < 0)
        {
            lineCount = maxHeight;
        }

        if (lineCount > maxHeight)
        {
            lineCount = maxHeight;
        }

        final int lineDiff = startLine + lineCount;

        fontHeight = TextRenderer.glyphWidth(font);

        // Lines outside the current clip are skipped but still advance lineY, so later lines keep
        // their positions.
        final Rect clipBounds = ClipStack.peekClip(graphics);

        for (int i = startLine; i < lineDiff; i++)
        {
            l = (Line) lines.elementAt(i);

            if (l != null)
            {
                lineX = x;
                if ((anchor & Graphics.RIGHT) == Graphics.RIGHT)
                {
                    lineX -= l.width;
                }
                else if ((anchor & Graphics.HCENTER) == Graphics.HCENTER)
                {
                    lineX -= (l.width / 2);
                }

                lineBounds.origin.x = lineX;
                lineBounds.origin.y = lineY;
                lineBounds.size.height = l.height;
                lineBounds.size.width = l.width;

                if (lineBounds.intersects(clipBounds))
                {

                    size = l.runs.size();

                    int hPos = 0;

                    int vPos = 0;
                    for (int j = 0; j < size; j++)
                    {
                        r = (Segment) l.runs.elementAt(j);

                        segmentX = lineX + r.x;
                        if (r.runIndex == -1)
                        {

                            // Plain text sits at the bottom of the line, raised by the line's
                            // baseline offset.
                            vPos = lineY + l.height - fontHeight - l.baseline;

                            // The top-left anchor is passed in drawTextLine's colorMode slot,
                            // which it forwards to drawText as the anchor.
                            TextRenderer.drawTextLine(graphics, text.substring(r.start, r.start + r.length), segmentX, vPos,
                                Graphics.TOP | Graphics.LEFT, font, false, fontSize);

                        }
                        else
                        {
                            run = runs[r.runIndex];
                            if (!run.isFocusable())
                            {

                                // Text runs align the same way, using their own font taken from
                                // getPaddingLeft.
                                hPos = lineY + l.height - TextRenderer.glyphWidth(run.getPaddingLeft()) - l.baseline;

                                run.paintRegion(graphics, segmentX, hPos, r.start, r.length);

                            }
                            else
                            {

                                // Focusable runs draw from the top of the line.
                                run.paintContent(graphics, segmentX, lineY);

                            }
                        }
                    }
                }

                lineY += l.height + 2;
            }
        }

    }

    /**
     * Private: instances come only from create.
     */
    private TextLayout(final String text, final Renderable[] runs, final int font)
    {
        this.text = text;
        this.runs = runs;
        this.font = font;

        // bidi comes from StringUtil.containsRtl and only turns on mirroring in addLine; line
        // breaking is unaffected.
        this.bidi = StringUtil.containsRtl(text);
    }
}
