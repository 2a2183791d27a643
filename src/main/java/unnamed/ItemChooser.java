/*
 * Shows text together with a list of DataProvider items as a TextLayout of selectable runs, and
 * reports the chosen run to a LinkActionListener. Any setter that changes the text, style, columns
 * or items drops the cached layout. ensureLayout then rebuilds it on the next size pass or paint,
 * or when the inner width changes. Selection is a single run index: a touch press picks the
 * nearest run, a release close to the press fires the listener, and direction keys move the index
 * through the layout. Painting, hit-testing and key navigation map alignment to an anchor in the
 * same way, so all three place the layout alike.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class ItemChooser extends ControlItem
{
    private Vector items; // DataProvider items used to build the layout

    private TextLayout layout;
    /**
     * Inner width the current layout was built for; a different inner width forces a rebuild.
     */
    private int layoutWidth;

    public String text;
    public int columns;

    /**
     * Style passed to TextLayout.create; changing it drops the layout.
     */
    private int m_style3;
    /**
     * 0 places the layout at the left padding, 1 centres it and 2 aligns it to the right padding;
     * setAlignment ignores other values.
     */
    private int alignment;

    /**
     * Index of the focused run in the layout, or -1 when nothing is selected.
     */
    private int selectedIndex;
    /**
     * Press point in top-layer coordinates, kept so a release can be checked against it; null when
     * nothing is selected.
     */
    private Point m_selectedItemPosition;

    /**
     * Called with the selected run when a tap or key action fires; touch input is ignored while it
     * is null.
     */
    public LinkActionListener listener;

    public final void setAlignment(int newAlignment)
    {
        if (newAlignment >= 0 && newAlignment <= 2)
            alignment = newAlignment;
    }

    public final void setStyle(int style)
    {
        if (style != m_style3)
        {
            m_style3 = style;
            layout = null;
        }
    }

    public final void setText(String newText)
    {
        // Null is treated as empty text, and the layout is only dropped when the text actually
        // changes.
        if (newText == null)
            newText = "";
        if (!newText.equals(text))
        {
            text = newText;
            layout = null;
        }
    }

    /**
     * Sets the opaque colour for state 0 only, through the superclass.
     */
    public final void setWidth2(int bg)
    {
        super.setOpaqueColor(bg, 0);
    }

    public final void setColor(int color, int os)
    {
        super.setColor(color, os);
    }

    public final void setOpaqueColor(int color, int os)
    {
        super.setOpaqueColor(color, os);
    }

    public final void setColumns(int newColumns)
    {
        if (newColumns != columns)
        {
            columns = newColumns;
            layout = null;
        }
    }

    public final void addItem(DataProvider item)
    {
        // Duplicates are ignored; a new item drops the layout and the selection, since the old
        // index may name a different run after the rebuild.
        if (!items.contains(item))
        {
            items.addElement(item);
            layout = null;
            clearSelection();
        }
    }

    public final void clearItems()
    {
        if (items.size() > 0)
        {
            items.removeAllElements();
            layout = null;
            clearSelection();
        }
    }

    // rebuilds the layout when it was invalidated or the available width changed
    private void ensureLayout()
    {
        int availableWidth = getInnerWidth();
        if (layout == null || layoutWidth != availableWidth)
        {
            int itemCount = items.size();
            // Left null when there are no items, so TextLayout receives no item array rather than
            // an empty one.
            DataProvider[] items_av = (DataProvider[]) null;
            if (itemCount > 0)
            {
                items_av = new DataProvider[itemCount];
                for (int i = 0; i < itemCount; ++i)
                    items_av[i] = (DataProvider) items.elementAt(i);
            }

            layout = TextLayout.create(text, columns, null, availableWidth, items_av, m_style3);
            layoutWidth = availableWidth;

            // After a rebuild, the selected index is reapplied to the new layout's run, but only
            // while the item is showing and that run is visible.
            if (isShowing())
            {
                Object ca = null;
                Renderable run;
                if ((run = layout.getRun(selectedIndex)) != null && run.isVisible())
                {
                    run.setFocused(true);
                    requestRepaint();
                }
            }
        }
    }

    /**
     * Keeps the current width and takes the height from the layout plus the vertical padding.
     */
    public final void onResize()
    {
        ensureLayout();
        if (layout != null)
            setSizeXY(getWidth(), layout.height + paddingTop + paddingBottom);
    }

    /**
     * Sizes the item to the layout's widest line plus padding on both axes.
     */
    public final void onLayoutPass()
    {
        ensureLayout();
        if (layout != null)
        {
            setSizeXY(layout.maxWidth + paddingLeft + paddingRight, layout.height + paddingTop + paddingBottom);
            // Records the inner width after the resize, so the next ensureLayout does not rebuild
            // just because this call changed the width.
            layoutWidth = getInnerWidth();
        }
    }

    public final void paintContent(Graphics g, Rect clipRect)
    {
        ensureLayout();
        super.paintContent(g, clipRect);

        int x = paddingLeft;
        int paddedWidth = getWidth() - (paddingLeft + paddingRight);
        // Anchors are the Graphics LEFT (4), RIGHT (8) and HCENTER (1) constants; with width 100
        // and padding 5 on each side, centred x is 5 + 90 / 2 = 50 and right-aligned x is 95.
        int anchor = 4;
        if (alignment == 2)
        {
            x = getWidth() - paddingRight;
            anchor = 8;
        }
        else if (alignment == 1)
        {
            x += paddedWidth / 2;
            anchor = 1;
        }
        int currentState = state;
        // An idle item whose parent accepts state 3 is painted with the state-3 colour.
        if (currentState == 0 && parentAccepts(3))
            currentState = 3;

        int color = getColorRgb(currentState);
        int a;
        // Nothing is drawn when that state's colour alpha is zero.
        if ((a = getColorAlpha(currentState)) != 0)
            layout.paint(g, x, paddingTop, color, anchor);
    }

    public final boolean consumeEvent(EventMessage chain)
    {
        boolean consumed = false;
        // Touch is handled only when a listener exists and startFlag is 0; at least one touch for
        // this item must be present.
        if (listener != null && chain.startFlag == 0)
        {
            Vector touchEvents = chain.itemsFor(this);
            TouchEvent firstTouch = (TouchEvent) touchEvents.elementAt(0);
            Point localPoint = firstTouch.locationIn(this);

            // Phase 0 selects the run nearest the touch; phase 3 fires the action only if it lands
            // less than 7 pixels from the press on both axes; phase 4 just clears.
            if (firstTouch.phase == 0)
            {
                consumed = selectPoint(localPoint);
            }
            else if (firstTouch.phase == 3)
            {
                Point worldPoint = mapPoint(localPoint, FocusManager.getInstance().topLayer);
                if (m_selectedItemPosition != null
                        && worldPoint.distanceX(m_selectedItemPosition.x) < 7
                        && worldPoint.distanceY(m_selectedItemPosition.y) < 7)
                {
                    consumed = true;
                    notifyItemAction(m_selectedItemPosition);
                }
                // The selection is cleared after any phase-3 touch, whether or not the action
                // fired.
                clearSelection();
            }
            else if (firstTouch.phase == 4)
            {
                clearSelection();
            }
        }
        return consumed;
    }

    private boolean selectPoint(Point p)
    {
        boolean selected = false;
        // Any earlier selection is unfocused first, so a press that misses every run leaves
        // nothing selected.
        clearSelection();
        if (layout != null)
        {
            int startX = paddingLeft;
            int anchor = 4;
            if (alignment == 2)
            {
                startX = getWidth() - paddingRight;
                anchor = 8;
            }
            else if (alignment == 1)
            {
                startX += (getWidth() - (paddingLeft + paddingRight)) / 2;
                anchor = 1;
            }

            selectedIndex = layout.findNearestRun(startX, paddingTop, p.x, p.y, anchor);
            if (selectedIndex != -1)
            {
                selected = true;
                // The press point is stored in top-layer coordinates, so it can be compared with
                // the release point mapped the same way.
                m_selectedItemPosition = mapPoint(p, FocusManager.getInstance().topLayer);
                layout.getRun(selectedIndex).setFocused(true);
                requestRepaint();
            }
        }
        return selected;
    }

    /**
     * Returns true as soon as any run in the layout is visible, and false when there is no layout
     * or no visible run.
     */
    public final boolean hasCheckedItem()
    {
        if (layout != null)
        {
            int runCount = layout.getRunCount();
            Object ca = null;
            for (int i = 0; i < runCount; i++)
                if (layout.getRun(i).isVisible())
                    return true;
            return false;
        }
        return false;
    }

    private boolean notifyItemAction(Point worldPoint)
    {
        boolean notified = false;
        Renderable run;
        // Requires a layout, a selection and a listener; key actions pass a null point.
        if (layout != null && selectedIndex != -1 && listener != null && (run = layout.getRun(selectedIndex)) != null)
        {
            listener.onLinkAction(run, worldPoint);
            notified = true;
        }
        return notified;
    }

    public final void clearSelection()
    {
        deselect(true);
    }

    /**
     * The previous run is always unfocused; b decides whether the index and press point are also
     * forgotten, so onExit(false) keeps the selection for onEnter to refocus.
     */
    private void deselect(boolean b)
    {
        Renderable previous = null;
        if (layout != null)
            previous = layout.getRun(selectedIndex);
        if (previous != null)
        {
            previous.setFocused(false);
            requestRepaint();
        }
        if (b)
        {
            m_selectedItemPosition = null;
            selectedIndex = -1;
        }
    }

    public final Size createTextInfo()
    {
        Size s = new Size();
        // Only the height is set, from the glyph width for the column count; the width stays at
        // Size's default.
        s.height = TextRenderer.glyphWidth(columns);

        return s;
    }

    public final void onEnter()
    {
        Renderable run = null;
        if (layout != null)
            run = layout.getRun(selectedIndex);
        if (run != null)
        {
            run.setFocused(true);
            requestRepaint();
        }
        super.onEnter();
    }

    public final void onStateChanged(int newState)
    {
        super.onStateChanged(newState);
        // State 3 takes focus and state 2 drops it; other states leave focus unchanged.
        if (state == 3)
        {
            if (!focused)
                focus();
        }
        else if (state == 2 && focused)
        {
            unfocus();
        }
    }

    public final void onExit(boolean fl)
    {
        super.onExit(fl);
        deselect(fl);
    }

    public final boolean onKeyEvent(int keyCode, int action, Rect worldRect)
    {
        boolean handled = false;
        if (layout != null)
            if (action == 4 || action == 14)
            {
                handled = notifyItemAction(null);
            }
            else if (action == 5)
            {
                handled = notifyItemAction(null);
            }
            else if (action == 1 || action == 0 || action == 2 || action == 3)
            {
                int selectedIndex_ = selectedIndex;
                int x = paddingLeft;
                int paddedWidth = getWidth() - (paddingLeft + paddingRight);
                int anchor = 4;
                if (alignment == 2)
                {
                    x = getWidth() - paddingRight;
                    anchor = 8;
                }
                else if (alignment == 1)
                {
                    x += paddedWidth / 2;
                    anchor = 1;
                }

                Point localPoint = new Point(x, paddingTop);
                Point worldPoint = mapPoint(localPoint, null);
                int newSelectedIndex = layout.findRunAt(selectedIndex_, action, worldPoint, worldRect, anchor);
                // The key counts as handled only when the selection moves; the old run loses focus
                // before the new one gains it.
                if (newSelectedIndex != selectedIndex_)
                {
                    handled = true;
                    Renderable run;
                    if ((run = layout.getRun(selectedIndex_)) != null)
                        run.setFocused(false);
                    selectedIndex = newSelectedIndex;
                    if ((run = layout.getRun(selectedIndex)) != null)
                        run.setFocused(true);
                    requestRepaint();
                }
            }
        return handled;
    }

    public ItemChooser()
    {
        items = new Vector(3);
        layout = null;
        layoutWidth = 0;
        text = null;
        columns = 1;
        m_style3 = 0;
        alignment = 0;
        selectedIndex = -1;
        m_selectedItemPosition = null;
        listener = null;

        setAllColors(-16777216);
        setColor(-1, 3);

        enabled = true;
        // In compact layout the chooser starts right-aligned.
        if (Config.compactLayout)
            alignment = 2;
    }

    /**
     * Adds the item directly, skipping addItem's duplicate check; there is no layout yet to drop.
     */
    public ItemChooser(DataProvider data)
    {
        this();
        items.addElement(data);
    }
}
