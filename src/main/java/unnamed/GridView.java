/*
 * Lays out one 40-pixel square cell per emoticon image, taken either from the full emoticon table
 * or from one Resources subset, inside a scrolling container, and lets the user pick one by tap or
 * by keys. Taps go through itemListener and the select key through onKeyPress; both report the
 * cell's position in cellContainer and this grid to the ConversationViewController. Cells are
 * added only in the constructor, so that position is the one index shared by layout, navigation
 * and selection. Cells get positions only when the provider's row setting is zero or less.
 */
package unnamed;

import java.util.Vector;

/**
 * Grid of 40 by 40 cells, one per emoticon. The focused index is reported to the
 * listener on selection.
 */
public final class 

GridView extends ScrollView {

    /**
     * Turns a tapped cell into its position in the container and forwards it with the cell's
     * grandparent, this grid.
     */
    private ScreenCallback itemListener = new ScreenCallback() {

        public final void onScreenReady(Widget2 item) {
            if (item != null) {
                // The index is the tapped cell's position among the container's children.
                Vector children = GridView.getCells(GridView.this).children;
                int idx = children.indexOf(item);

                if ((idx >= 0) && (idx < children.size()) &&
                    (GridView.getListener(GridView.this) != null)) {
                	// item.parent is the container and its parent is this grid, so the source
                	// matches what the select key reports.
                	GridView.getListener(GridView.this).onGridItemSelected(item.parent.parent,
                                                                     idx);
                }
            }
        }

    };

    /**
     * Receives selections; while null, selections are dropped.
     */
    private ConversationViewController menuListener = null;

    /**
     * Cell with keyboard focus; stays null until the first up or down key.
     */
    private TextWidget focusedCell = null;

    private Widget2 cellContainer = null;

    private int itemCount = 0;

    /**
     * Provider's column count, used to work out how many cells each line holds.
     */
    private int columns = 1;

    /**
     * Provider's row setting; cell placement and content height are computed only when it is zero
     * or less.
     */
    private int mode = -1;

    public GridView(ConversationViewController listener) {
        this(listener, -1);
    }

    public GridView(ConversationViewController listener, int frequently) {
        super();
        this.menuListener = listener;

        this.columns = ProviderHolder.getProvider().getColumns();
        this.mode = ProviderHolder.getProvider().getRows();

        this.setHorizontalPadding(4);
        this.setPaddingTop(6);
        this.setPaddingBottom(8);

        this.cellContainer = new Widget2();
        TextWidget item;
        int smallest = 0;
        int offset = 0;

        // -1 takes the whole emoticon table. Any other value takes that subset, and each cell's
        // index is the base id plus its position.
        if (frequently == -1) {
            // With -1 each cell's image index counts up from the emoticon table's first image id.
            this.itemCount = Emoticons.getInstance().count;
            offset = Emoticons.getInstance().imageId;
        } else {
            // For a subset, count and base id come from Resources for that subset number.
            this.itemCount = Resources.getInstance().getCount(frequently);
            offset = Resources.getInstance().getBaseId(frequently);
        }

        for (int idx1 = 0; idx1 < this.itemCount; idx1++) {
            item = new TextWidget(this.itemListener);
            item.setSlot(-1, 0);
            item.setSlot(95, 1);
            item.setSlot(95, 3);

            // Image index is the base id plus the cell's position, e.g. base 100 gives 100, 101,
            // 102.
            item.imageIndex = offset + idx1;
            item.borderMode = 2;
            
            // Subset cells get the values of slots 0, 1 and 3 set to 0.
            if(frequently!=-1){
                item.setValue(0, 0);
    	    	item.setValue(0, 1);
    	    	item.setValue(0, 3);
            }
            
            this.cellContainer.addChild(item);
        }

        this.addChild(this.cellContainer);
        this.showIndicators = true;
    }

    public final boolean hasFocus() {
        // Only a focused cell in state 3 counts as focus.
        if ((this.focusedCell != null) && (this.focusedCell.state == 3)) {
            return true;
        }

        return false;
    }

    public final void layoutChildren() {
        this.cellContainer.setSizeXY(this.getContentWidth(),
                                     this.getContentHeight());

        int x = 0;
        // rows is itemCount / columns rounded up: 10 items and 3 columns give 4.
        int rows = this.itemCount / this.columns;

        if ((this.itemCount % this.columns) > 0) {
            rows += 1;
        }

        int rowWidth = 0;

        // Walks the characters offered by the provider and measures the widest one
        if (ProviderHolder.getProvider().hasMore()) {
            int value = 0;

            // Reads provider characters until nextChar returns zero or less, keeping the widest
            // glyph width.
            while ((value = ProviderHolder.getProvider().nextChar(0)) >
                   0) {
                	rowWidth = Math.max(rowWidth,
                                    TextRenderer.charWidth2((char)value, 1));
            }
        }

        Vector children = this.cellContainer.children;

        // x comes from idx % rows and y from idx / rows, so each line holds rows cells: with rows
        // 4, cell 5 goes to (40, 40).
        if (this.mode <= 0) {
            for (int idx = 0; idx < this.itemCount; idx++) {
                ((Widget2)children.elementAt(idx)).setGeometry(x +
                                                           ((idx % rows) *
                                                            40), x +
                                                           ((idx / rows) *
                                                            40),
                                                            40,
                                                            40);
            }
        }

        super.layoutChildren();
    }

    public final int getContentHeight2() {
        int height = 0;

        // Same rounding as layout: 10 items and 3 columns give 4 * 40 = 160 pixels; other modes
        // give 0.
        if (this.mode <= 0) {
            height = this.itemCount / this.columns;

            if ((this.itemCount % this.columns) > 0) {
                height += 1;
            }

            height *= 40;
        }

        return height;
    }

    public final boolean onKeyPress(int keyMask, int key) {
        boolean defaultOk = false;

        int idx = 0;

        // Keys are ignored while the grid is not showing.
        if (this.isShowing()) {
            switch (key) {
            // Key 0 moves down one line by adding the line length, capped at the last cell: with
            // 10 items and 3 columns the step is 4, so 5 goes to 9 and 7 also stops at 9.
            case 0:
                if (this.focusedCell != null) {
                    int count = this.cellContainer.children.size();
                    idx = this.cellContainer.children.indexOf(this.focusedCell);

                    if (idx < (count - 1)) {
                        idx += this.itemCount / this.columns;

                        if ((this.itemCount % this.columns) > 0) {
                            idx += 1;
                        }

                        idx = Math.min(idx, count - 1);
                        this.focusedCell = (TextWidget)this.cellContainer.children.elementAt(idx);
                        this.focusedCell.refresh();
                        this.focusCell(this.focusedCell);
                        defaultOk = true;
                    }
                } else {
                    // With no focus yet, the first up or down key focuses cell 0 without
                    // scrolling.
                    this.focusedCell = (TextWidget)this.cellContainer.children.elementAt(0);
                    this.focusedCell.refresh();
                    defaultOk = true;
                }

                break;
            // Key 1 moves up one line, clamped at 0: 5 goes to 1 and 2 goes to 0; nothing moves
            // from cell 0.
            case 1:
                if (this.focusedCell != null) {
                    idx = this.cellContainer.children.indexOf(this.focusedCell);

                    if (idx > 0) {
                        idx -= this.itemCount / this.columns;

                        if ((this.itemCount % this.columns) > 0) {
                            idx -= 1;
                        }

                        idx = Math.max(0, idx);
                        this.focusedCell = (TextWidget)this.cellContainer.children.elementAt(idx);
                        this.focusedCell.refresh();
                        this.focusCell(this.focusedCell);
                        defaultOk = true;
                    }
                } else {
                    this.focusedCell = (TextWidget)this.cellContainer.children.elementAt(0);
                    this.focusedCell.refresh();
                    defaultOk = true;
                }

                break;
            // Key 2 steps to the previous cell and key 3 to the next; both stop at the ends and do
            // nothing without focus.
            case 2:
                if (this.focusedCell != null) {
                    int count = this.cellContainer.children.size();
                    idx = this.cellContainer.children.indexOf(this.focusedCell);

                    if ((idx >= 1) && (idx < count)) {
                        this.focusedCell = (TextWidget)this.cellContainer.children.elementAt(idx -
                                                                                          1);
                        this.focusedCell.refresh();
                        this.focusCell(this.focusedCell);
                        defaultOk = true;
                    }
                }

                break;

            case 3:
                if (this.focusedCell != null) {
                    int count = this.cellContainer.children.size();
                    idx = this.cellContainer.children.indexOf(this.focusedCell);

                    if ((idx >= 0) && (idx < (count - 1))) {
                        this.focusedCell = (TextWidget)this.cellContainer.children.elementAt(idx +
                                                                                          1);
                        this.focusedCell.refresh();
                        this.focusCell(this.focusedCell);
                        defaultOk = true;
                    }
                }

                break;

            // Key 4 reports the focused cell's index with this grid as source.
            case 4:
                if (this.focusedCell != null) {
                    int count = this.cellContainer.children.size();
                    idx = this.cellContainer.children.indexOf(this.focusedCell);

                    if ((idx >= 0) && (idx < count)) {
                        if (this.menuListener != null) {
                        	this.menuListener.onGridItemSelected(this, idx);
                        }

                        defaultOk = true;
                    }
                }

                break;
            }
        }

        // Repaint only when a key was handled.
        if (defaultOk) {
            this.requestRepaint();
        }

        return defaultOk;
    }

    /**
     * centerOn gets the cell's bounds with the vertical origin set to 0.
     */
    private void focusCell(Widget2 item) {
        Rect bounds = item.getBounds();
        bounds.origin.y = 0;
        this.centerOn(bounds);
    }

    /**
     * These accessors let the anonymous tap listener reach the private fields.
     */
    public static final Widget2 getCells(GridView grid) {
        return grid.cellContainer;
    }

    public static final ConversationViewController getListener(GridView grid) {
        return grid.menuListener;
    }

}
