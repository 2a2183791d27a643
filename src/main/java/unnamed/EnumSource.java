/*
 * Pops up a list of choices, each a label paired with an int value, over the current screen and
 * reports the chosen value, or -1 on cancel, to a ResultListener. The object is both delegate and
 * data source of its TableView, so the row count, cells and row heights all come from the parallel
 * labels and values2 vectors. style2 picks the variant: 0 and 3 add a tappable header cell, 2 adds
 * a two-button command bar, 1 uses a narrower image-backed box, and 3 packs two labels per row.
 * onAttach shows the popup and onDismiss removes it and notifies the listener.
 */
package unnamed;

import java.util.Vector;

public final class 

EnumSource extends ControlItem implements TableDelegate, ItemSource, ScreenCallback {

    /**
     * The table that draws and navigates the rows; it calls back into this object for its data and
     * row geometry.
     */
    private TableView menu = null;

    private String caption = null;

    /**
     * labels and values2 are parallel: index i of each belongs to the same choice, and both grow
     * only through addItem.
     */
    private Vector labels = null;

    private Vector values2 = null;

    public ResultListener listener = null;

    private int cellWidth = 0;

    private int cellType = 1;

    /**
     * Vertical position of the attaching item in top-layer coordinates, set by onAttach and read
     * by layoutChildren to place the popup.
     */
    private int anchorY = 0;

    /**
     * Focus target restored by onDismiss; onAttach captures it only when custom soft keys are off.
     */
    private Widget2 savedFocus = null;

    private int style2 = 0;

    private TextWidget headerCell = null;

    private CommandBar optionsItem = null;

    public boolean flag;

    /**
     * Backdrop sized to the whole top layer; the popup is added as its child, so detaching the
     * frame removes both from the screen.
     */
    private TextWidget frame = new TextWidget(this);

    public EnumSource(String caption, ResultListener listener, int[] values,
                      String[] labels, int menuStyle2) {
        this.frame.imageIndex = 9;
        this.frame.setDrawMode(2);

        this.frame.borderMode = 2;
        this.frame.setSlot( -1, 0);
        this.frame.setSlot( -1, 1);
        
        // Without custom soft keys the command-bar variant is used, whatever style the caller
        // passed.
        if(!Config.customSoftKeys) menuStyle2 = 2;

        int sWidth = 0;
        this.style2 = menuStyle2;

        this.listener = listener;

        this.menu = new TableView(this, this, true);
        if(this.style2==2){
        	System.out.println("style options meny style required");
        	menu.enumSource=this;
        }
        this.menu.flags = 0;
        this.menu.alpha       = -128;
        this.menu.viewState=0;
        this.addChild(this.menu);

        // The header's listener is this object, so its events reach onScreenReady, which treats
        // them as a cancel.
        if (this.style2 == 0 || this.style2 == 3) {
            this.headerCell = new TextWidget();
            this.headerCell.setListener((ScreenCallback)this);
            this.headerCell.borderMode = 2;
            this.headerCell.setSlot(20, 0);
            this.headerCell.setSlot(20, 1);
            this.headerCell.onLayoutPass();
            this.addChild(this.headerCell);
            this.cellType = 1;
            
        }else if(this.style2 == 2){
        	 this.menu.setBackground(0xFFFFFF, (byte)255);
        	 this.optionsItem = new CommandBar(this);
        	 optionsItem.setLeftLabel(1011);
        	 optionsItem.setRightLabel(1012);
        	 this.addChild(this.optionsItem);
        	 this.cellType = 1;
        } else if (this.style2 == 1) {
            this.setDrawMode(2);
            this.imageIndex = 26;
        }

        int size = 0;

        // A null values array gives an empty menu; a non-null labels array is indexed alongside
        // values and must be at least as long.
        if (values != null) {
            size = values.length;
        }

        this.labels = new Vector(size);
        this.values2 = new Vector(size);

        // Null or empty labels are passed on as null, so addItem looks up a string resource for
        // them.
        for (int idx1 = 0; idx1 < size; idx1++) {
            if ((labels != null) && (labels[idx1] != null) &&
                (labels[idx1].length() > 0)) {
                addItem(labels[idx1], values[idx1], false);
            } else {
                addItem(null, values[idx1], false);
            }
        }
    }

    /**
     * Appends the choice at the end and returns its index; begin only decides whether the table
     * reloads now. A null label becomes the string resource whose id is value2.
     */
    private int addItem(String label, int value2, boolean begin) {
        if (label == null) {
            label = StringResources.getString(value2);
        }

        int index = 0;

            this.labels.addElement(label);
            this.values2.addElement(new Integer(value2));
            index = this.labels.size() - 1;

        if (begin && (this.menu != null)) {
            this.menu.reloadAll();
        }

        // The item count feeds the popup height, so layout must be redone.
        this.markLayoutDirty();

        return index;
    }

    /**
     * Sizes and places the popup inside the full-screen frame. Row height is 46 for styles 0 and
     * 3, 42 for style 1 and 30 for style 2, matching getRowHeight.
     */
    public final void layoutChildren() {
        super.layoutChildren();

        Rect bounds = FocusManager.getInstance().topLayer.getBounds();

        this.frame.setBounds(bounds);

        Rect pBounds = this.frame.getBounds();
        int width = pBounds.size.width;
        int height = 42;

        if ((this.style2 == 0) || (this.style2 == 3)) {
            height = 46;
        } else if (this.style2 == 1) {
            width = 227;
        } else if(this.style2==2){
        	height=30;
        	System.out.println("Height of opions menu is :: "+height);
        	
        	// The command bar is sized before its height is added to the popup height below.
        	optionsItem.setSizeXY(width, 49);
        }

        // At most five rows are sized for; more rows stay reachable inside the table.
        int count = Math.min(5, this.getItemCount());
        int tHeight = height * count;

        if (this.headerCell != null) {
            tHeight += this.headerCell.getHeight();
        }

        if (this.optionsItem != null) {
            tHeight += this.optionsItem.getHeight();
        }

        // Example: style 0, three items, a 20-pixel header and a 320-pixel frame give 46*3+20 =
        // 158, which fits and is kept.
        tHeight = Math.min(tHeight, pBounds.size.height);

        int x = 0;

        int y = 0;

        // Style 1 sits 12 pixels above the anchor, or is centered (also 12 up) when it would
        // overflow the bottom.
        if (this.style2 == 1) {
            if ((this.anchorY + tHeight) > pBounds.size.height) {
                y = (pBounds.size.height - tHeight) / 2;
                y -= 12;
            } else {
                y = this.anchorY - 12;
            }
        } else {
            // Other styles sit anchorY above the bottom edge: with 158 tall, a 320 frame and
            // anchorY 0, y = 162; the result is never negative.
            y = Math.max(0, (pBounds.size.height - tHeight) - this.anchorY);
        }

        x = (pBounds.size.width - width) / 2;

        int offset1 = 0;

        if ((this.style2 == 0) || (this.style2 == 3)) {
            this.headerCell.setPosition(0, 0);
            this.headerCell.setSizeXY(width, this.headerCell.getHeight());
            offset1 = this.headerCell.getHeight();
        } else if (this.style2 == 2) {
            // The command bar is pinned to the bottom of the popup, after the rows.
            this.optionsItem.setPosition(0,tHeight - this.optionsItem.getHeight());
        } else if (this.style2 == 1) {
            // Style 1 gets 6 extra pixels of height and starts the table 2 pixels down.
            tHeight += 6;
            offset1 = 2;
        }

        this.setGeometry(x, y, width, tHeight);
        this.menu.setGeometry(0, offset1, width, height * count);
    }

    public final void onAttach(Widget2 item, int layout_speed) {
        if (item == null) {
            return;
        }

        // Only style 1 uses the caller's offset; other styles anchor on the item's own top.
        if (this.style2 != 1) {
            layout_speed = 0;
        }

        Point offset = new Point(0, layout_speed);
        Widget2 currentScreen = FocusManager.getInstance().topLayer;
        Point point = currentScreen.convertPoint(offset, item);
        this.anchorY = point.y;
        // The frame is detached from any earlier parent before it is added to the current top
        // layer.
        this.frame.detach();
        this.frame.addChild(this);
        currentScreen.addChild(this.frame);

        this.focus();
        
        if(!Config.customSoftKeys){
        	this.savedFocus=currentScreen.focusNext;
        	this.menu.refresh();
        }
        
        // Layout runs after anchorY is set, since the popup position depends on it.
        this.layoutChildren();
        this.menu.reloadAll();
    }

    /**
     * Style 3 shows two labels per row, rounding up: 5 labels give 2 + 1 = 3 rows.
     */
    public final int getItemCount() {
        int cnt = this.labels.size();

        if (this.style2 == 3) {
            cnt = (cnt / 2) + (cnt % 2);
        }

        return cnt;
    }

    /**
     * Focus is restored and the popup removed before the listener runs, so the listener sees the
     * screen without it.
     */
    public final void onDismiss(int result) {

        FocusManager.getInstance().topLayer.focusOn(this.savedFocus);

        this.frame.detach();

        this.unfocus();

        if (this.listener != null) {
            this.listener.onResult(this, result);
        }
    }

    public final boolean focus() {
        return super.focus();
    }

    public final boolean onKeyPress(int keyMask, int key) {
        boolean defaultOk = false;

        switch (key) {
        case 0:
        case 1:
        case 4:
        case 5:
        case 21:
            if (this.menu != null) {            	
                // Key 5 is passed to the table as key 4.
                if (key == 5) {
                    key = 4;
                }

                defaultOk = this.menu.onKeyPress(keyMask, key);
            }

            break;
        // Keys 6 to 9 close the menu as a cancel.
        case 6:
        case 7:
        case 8:
        case 9:
            defaultOk = true;
            this.onDismiss(-1);
            break;
        default:
            break;
        }

        if (defaultOk) {
            this.requestRepaint();
        }

        return defaultOk;
    }

    /**
     * Ends the popup with the value stored on the given cell.
     */
    public final void configureCell(TableCell cell, TableView menu, int row,
                                    int column) {
        this.onDismiss(cell.value);
    }

    public final int getColumns(TableView menu) {
        return 1;
    }

    public final int getPadding() {
        return 0;
    }

    /**
     * A non-empty caption reserves 20 pixels; otherwise no height.
     */
    public final int getCellHeight(TableView menu, int row) {
        if ((this.caption != null) && (this.caption.length() > 0)) {
            return 20;
        }

        return 0;
    }

    /**
     * Header, frame and right button cancel with -1; a cell inside a TwoModeTextBox reports its
     * own value.
     */
    public final void onScreenReady(Widget2 item) {
        if (item == this.headerCell) {
            this.onDismiss(-1);
        } else if (item.parent.parent instanceof TwoModeTextBox) {
            this.onDismiss(item.value);
        } else if (item == this.frame) {
            this.onDismiss(-1);
        } else if((this.optionsItem!=null) && (item==this.optionsItem.leftItem)){
        	if(menu!=null){
        		this.menu.onKeyPress(0, 4);
        	}
        } else if((this.optionsItem!=null) && (item==this.optionsItem.rightItem)){
        	this.onDismiss(-1);
        }
    }

    public final boolean isSelectable(TableView menu, int row) {
        return false;
    }

    public final void onCellClicked(TableView menu, int row, int column) {
    }

    public final int getRowSpan(TableView menu, int row, int column) {
        int height = -1;

        if (this.style2 == 1) {
            // column is used as the item index, as in getCell. The cell background image: the
            // first item with value 1056 gets 88, the last item 7, the others 8 (-1 is none).
            if ((column == 0) &&
                ((Integer)this.values2.elementAt(column)).intValue() == 1056) {
                height = 88;
            } else if (column == (this.labels.size() - 1)) {
                height = 7;
            } else {
                height = 8;
            }
        } else if ((this.style2 == 0) || (this.style2 == 3)) {
            // Style 2 falls through with -1.
            height = 21;
        }

        return height;
    }

    public final int getRowCount(TableView menu, int section) {
        return this.getItemCount();
    }

    public final String getTitle(TableView menu, int section) {
        return this.caption;
    }

    public final TableCell getCell(TableView menu, int row, int column) {
        TableCell cell = null;

        if (this.style2 == 3) {
            // One cell object is reused by name for every row and only refilled with that row's
            // texts and values.
            TwoModeTextBox item = (TwoModeTextBox)menu.findItemByName("CenterMenuTableViewCell");

            if (item == null) {
                item = new TwoModeTextBox("CenterMenuTableViewCell", this,
                                                       this);
            }
            // Widget2 n holds labels 2n and 2n+1. With an odd count, the last row (n = size/2) holds
            // one label. E.g. 5 labels give pairs (0,1), (2,3), then 4 alone.
            int idx = column * 2;

            // This branch is reached only with an odd count: 4 labels give rows 0 and 1, and
            // size/2 = 2 never occurs.
            if (column == (this.labels.size() / 2)) {
                item.setPrimaryText((String)this.labels.elementAt(idx));
                item.setPrimaryLimit(
                                     ( ( Integer ) this.values2.elementAt( idx ) ).intValue( ));
            } else {
                item.setTexts((String)this.labels.elementAt(idx),
                                           (String)this.labels.elementAt(idx +
                                                                         1));
                item.setLimits(((Integer)this.values2.elementAt(idx)).intValue(),
            	  
            	  			   ((Integer)this.values2.elementAt(idx +1)).intValue());
            	  
            	  
            }

            cell = item;
        } else {
            // The cell is reused by name, so the setup below runs once, when the cell is first
            // created.
            TableCell item = menu.findItemByName("menuItemCell");

            if (item == null) {
                item = new TableCell("menuItemCell");
                if(Config.boldText){
                	item.setColor(2);
                }else{
                	item.setColor(0);
                }

                	// cellWidth keeps its initial 0 in this class.
                	item.setIcon(this.cellWidth);
                
                item.setAlpha(this.cellType);
                item.setPadding(8);
                item.background.setPaddingTop( -2);
                if (this.style2 == 0) {
                    item.iconBackground = 24;
                    item.setMode(3);
                    item.setLines(2);
                } else {
                    item.setMode(1);
                    item.setIcon(0);
                    item.setPadding(10);
                }
            }

            // Style 1 sets mode and background on every call because the reused cell must be
            // adjusted per row.
            if (this.style2 == 1) {
                item.setMode(3);

                if ((column == 0) && ((Integer)this.values2.elementAt(column)).intValue() == 1056) {
                    item.iconBackground = 89;
                } else if (column == (this.labels.size() - 1)) {
                    item.iconBackground = 18;
                } else {
                    item.iconBackground = 19;
                }
            }

            // column is the item index here, as in getRowSpan.
            item.setText((String)this.labels.elementAt(column));
            item.value = ((Integer)this.values2.elementAt(column)).intValue();
            cell = item;
        }

        return cell;
    }

    /**
     * These heights must match the per-row height used in layoutChildren, or the table would not
     * fit its area.
     */
    public final int getRowHeight(TableView menu, int section, int row) {
        if (this.style2 == 1) {
            return 42;
        } else if ((this.style2 == 0) || (this.style2 == 3)) {
            return 46;
        }

        return 30;
    }

    public final boolean isCellSelectable(TableView table, int row, int section) {
        return true;
    }

    public final boolean isRowVisible(TableView table, int row, int section) {
        return true;
    }
}
