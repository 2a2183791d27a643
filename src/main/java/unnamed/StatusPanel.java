/*
 * Builds a table cell that combines an editable status field with a title label and an optional
 * presence label, and keeps focus on the field in step with the cell's state, key presses and
 * touches. The constructor adds the field and title to the background. setPresence creates the
 * presence label the first time it is called and marks the layout dirty. layoutChildren then
 * places the title, fits the presence label at the right of the title row and sizes the field
 * around it.
 */
package unnamed;

public final class StatusPanel extends TableCell {
    public TextFieldEditor statusLabel = null;
    private Label background2 = null;
    private Label presenceLabel = null;

    public StatusPanel(final String t, final EventHandler l) {
	super(t);

	background2 = new Label();
	background2.setFontSize(0);
	background2.setIndent(0xFF);

	statusLabel = new TextFieldEditor();
	statusLabel.setFontSize(0);
	statusLabel.setVerticalPadding(7);
	statusLabel.setWidth(5);
	statusLabel.fieldType = 1;
	if (!Config.simpleTheme) {
	statusLabel.setOpaqueColor(0x21, 0);
	statusLabel.setOpaqueColor(0x21, 1);
	statusLabel.setOpaqueColor(0x21, 3);
	statusLabel.setOpaqueColor(0x21, 2);
	statusLabel.setOpaqueColor(0xAAAAAA, 2);
	} else {
	statusLabel.setOpaqueColor(0x21, 0);
	statusLabel.setOpaqueColor(0x21, 1);
	}
	statusLabel.listener = l;	
	background.addChild(statusLabel);
	background.addChild(background2);
	setMode(3);
    }
    public final void onNavigate() {
	if(statusLabel.canUseNative())
	    focusOn(statusLabel);
	super.onNavigate();
    }

    public final void onStateChanged(final int newState) {
	super.onStateChanged(newState);

	/* the current state decides whether the status field takes focus */
	if (state == 3) {
	    if (!focused) {
		focus();
	    }
	} else if (state == 2 && focused) {
		unfocus();
	}
    }

    public final void layoutChildren() {
	super.layoutChildren();
	Label cell = null;
	Rect bounds = background.getBounds();
	/* 
	 * the title spans the width minus 20 px; the presence label takes at most half of that
	 */
	cell=background2;
	cell.setGeometry(10,2,bounds.size.width-20, TextRenderer.baseline+2);
	// Example: bounds width 220 gives textOffset 200; a presence label 150 wide is capped at
	// min(100, 150) = 100, so it sits at x = 110 and textOffset drops to 100.
	int textOffset = bounds.size.width-20;
	if (presenceLabel != null) {
	    // An empty presence text disables the label and leaves textOffset at its full width.
	    if (StringUtil.isEmpty(presenceLabel.m_text)) {
		presenceLabel.setDisabled(true);
	    } else {
		presenceLabel.setDisabled(false);
		presenceLabel.onLayoutPass();
		final int width = Math.min(textOffset/2, presenceLabel.getWidth());
		textOffset -= width;
		presenceLabel.setGeometry(10+textOffset, TextRenderer.baseline+4, 
		    width, TextRenderer.leading+2+7+5);
	    }
	}
	// Only when resource 1002 is "1" does the field stop where the presence label starts
	// (textOffset + 10); otherwise it spans the whole cell.
	if(StringResources.getString(1002).equals("1")){
	    statusLabel.setGeometry(0,0,(textOffset+10),57);
	} else {
		    statusLabel.setGeometry(0,0,bounds.size.width,57);
	}

    }
    public final void setTitle(final String t) {
	background2.setText(t);
	statusLabel.title = t;
    }
    /*
     * the last parameter indicates alignment. 
     */
    public final void setPresence(final String t, final int i) {
	if (presenceLabel == null) {
	    presenceLabel = new Label();
	    presenceLabel.setFontSize(0);
	    presenceLabel.setIndent(0xAAAAAA);
	    background.addChild(presenceLabel);
	}
	presenceLabel.setAlignment(i);
	presenceLabel.setText(t);
	// Forces layoutChildren to run again, so the new text's width is used when placing the
	// presence label.
	markLayoutDirty();
    }

    public final String getPresenceText() {
	return (presenceLabel != null) ? presenceLabel.m_text : null;
    }

    public final void setText(final String t) {
	statusLabel.setText(t);
    }

    public final String getStatusText() {
	return statusLabel.getText();
    }

    public final boolean onKeyPress(final int s, final int c) {
	switch (c) {
	default:
	    break;

	case 4:
	case 21:
	    if (!statusLabel.focused) {
		// If the field is already next in focus order, it is focused directly instead of through
		// focusOn.
		if (focusNext == statusLabel) {
		    statusLabel.focus();
		} else {
		    focusOn(statusLabel);
		}
	    }
	    break;
	}
	return false;
    }
    public final void onEvent(final EventMessage event) {
	super.onEvent(event);
	TouchEvent peer = null;
	// Expects the event's first item to be a TouchEvent; only phase 3 moves focus to the status
	// field.
	switch ((peer = (TouchEvent)event.items.elementAt(0)).phase) {
	case 3:
	         System.out.println("well i m touching");
	    statusLabel.focus();
	    break;
	default:
	    break;
	}
    }
}
