package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Widget2 extends Component {
	/**
	 * Static, so one widget holds focus across every widget tree at a time; it is the tail of the
	 * active focus chain.
	 */
	private static Widget2 focused2 = null; // Our focused widget.
    
    public static final int DRAW_RECT 	= 0x00;
    public static final int DRAW_RR 	= 0x01;
    public static final int DRAW_IMAGE  = 0x02;

    private int drawMode = DRAW_RECT;

    public ViewController style = null;
    private boolean styleActive = false;
    
    // Properties.
    public boolean clipped = false;
    public boolean disabled = false;
	public boolean active = false;
	public Widget2 focusNext = null;
	public boolean focusable = true;
	private Rect bounds = new Rect();
	public int tag = 0;
	/** Int payload a screen attaches to the widget, e.g. the value a menu entry returns. */
	public int value = 0;
	public Vector children = new Vector();
	public Widget2 parent = null;
	private Vector events = new Vector(3, 3);
	public final Point pressPoint = new Point(), lastPoint = new Point(), delta = new Point(), dragOffset = new Point();

	public int borderColor = 0x000000; // Black.
	public byte borderAlpha = 0x00; // Fully transparent.
	public int backgroundColor = 0xffffff; // White.
	public byte backgroundAlpha = 0x00; // Fully invisible.

    public int imageIndex = -1;

	public int paddingTop = 0;
    public int paddingBottom = 0;
    public int paddingLeft = 0;
    public int paddingRight = 0;

	public MemoryDebugScreen scene = null;
	
	public boolean keepFocus = true;

    
    public ScreenCallback handler = null;

    // Called when the widget is activated.
    public void onEnter() {
    }

    // Called when the widget is deactivated.
    public void onExit(boolean removed) {
    }
    
    // Activates this widget and causes the focus to move to it as soon as possible.
    public final void refresh() {
		activate(false);
	}
    
    // Moves the focus chain so that it ends at this widget.
    public final void activate(boolean exiting) {
		// An already active widget is left alone, so calling this twice has no effect.
		if (active == false) {
			Widget2 ancestor = null;
			
			// Deactivate all widgets down to the matching ancestor.
			if (focused2 != null) {
				// Only the part of the old chain below the shared ancestor is deactivated; the
				// shared part stays active and gets no second onEnter.
				ancestor = findCommonAncestor(focused2);
				if (ancestor != null) {
					
					// Deactivate all components below that ancestor.
					if (ancestor.focusNext != null) {
						ancestor.focusNext.deactivate(exiting);
					}
				} else {

					// No ancestor. We must deactivate from the focus
					// root.
					focused2.getRoot().deactivate(false);
				}
			}

			// Link the focus chain up to the ancestor.
			Widget2 search = this;
			// Rebuilds focusNext links from this widget upward, stopping at the shared ancestor,
			// whose chain above is still valid.
			while ((search != null) && (search.parent != null)) {

				// Tell up the chain about our new active child.
				search.parent.focusNext = search;
				search = search.parent;
				if (search == ancestor) {
					break;
				}
			}

			// Set the focused.
            search = ancestor != null ? ancestor : getRoot();
			// Walks down from the ancestor (or root), entering each inactive widget. The walk
			// continues past this widget along any focusNext links it kept, so focus lands on its
			// deepest remembered descendant.
			while (true) {
				if (search.active == false) {
					search.onEnter();
					search.active = true;
				}
				if (search.focusNext == null) {
					break;
				}
				search = search.focusNext;
			}
			focused2 = search;
		}
	}

    // Focus to a specific child.
	public final void focusOn(Widget2 widget) {
		// Anything that is not a descendant is treated as null, which just clears this widget's
		// next focus.
		if (isAncestorOf(widget) == false) {
			widget = null;
		}

		// Set each component to focus its next item.
		while ((widget != null) && (widget.parent != this)) {
			widget.parent.setNextFocus(widget);
			widget = widget.parent;
		}

		setNextFocus(widget);
	}

	// Sets the next active widget.
	private void setNextFocus(Widget2 widget) {
        
		// If there is an active component, deactivate it before proceeding.
		if (widget != focusNext) {
			// The old branch is deactivated before the link changes, so its onExit calls run while
			// it is still reachable from this widget.
			if ((focusNext != null) && (active == true)) {
				focusNext.deactivate(false);
			}
			focusNext = widget;

			// Newly focused.
			if ((focusNext != null) && (active == true)) {
				widget.refresh();
			}
		}
	}

    // Returns the last activated child item.
	public final Widget2 getFocusTail() {
		Widget2 widget = focusNext;
		Widget2 focusLast = null;
		while (widget != null) {
			focusLast = widget;
			widget = widget.focusNext;
		}
		return focusLast;
	}
    
    // Deactivates this widget.
	public final void deactivate(boolean exiting) {
		// Calling this on an inactive widget does nothing, including on the focus chain below it.
		if (active == false) {
            return;
        }

		// Return the focus up.
		if (parent != null) {
			// Focus moves to the parent, which stays active; clearing its link keeps it from
			// pointing into the shut-down branch.
			parent.focusNext = null;
			focused2 = parent;
		} else {
			focused2 = null;
		}

		// Deactivate everything down the focus chain.
		Widget2 widget = this;
		while (widget != null) {
			// The next link is read first because exiting clears it below.
			Widget2 next = widget.focusNext;
			widget.active = false;
			// When not exiting, links are kept so a later activate resumes focus at the same
			// descendant.
			if (exiting == true) {
				widget.focusNext = null;
			}
			widget.onExit(exiting);
			widget = next;
		}
	}

    public void onEvent(EventMessage ev) {
    }

    public boolean consumeEvent(EventMessage ev) {
        return false;
    }

    // If a child receives an inbound event, then we may be informed via the
    // notify parent method.
    public void onChildEvent(Widget2 child, EventMessage event) {
    }

    /**
     * Values outside DRAW_RECT..DRAW_IMAGE are ignored and the current mode is kept.
     */
    public final void setDrawMode(int mode) {
        if ((mode < DRAW_RECT) || (mode > DRAW_IMAGE)) {
            return;
        }
        drawMode = mode;
        return;
    }

    // Requests that the view be fully repainted.
	public final void requestRepaint() {
        if (isShowing() == false) {
            return;
        }

		// Bleed out to outermost rectangle.
		Rect clip = getBounds();
		clip.origin.x = 0;
		clip.origin.y = 0;
		repaintArea(clip, true);
	}

    // Returns the root element of the active component hierarchy.
	public final Widget2 getRoot() {
		Widget2 root = this;
		while (root.parent != null) {
			root = root.parent;
		}
		return root;
	}

    // Finds the common ancestor to this element and another.
	public final Widget2 findCommonAncestor(Widget2 widget) {
		// Both paths run from the widget up to its root. Comparing from the root end, the last
		// equal entry is the deepest shared ancestor. Different roots give null.
		Vector podsEnd = new Vector();
		Vector podsNew = new Vector();
		if (widget != null) {
			if (widget == this) {
				return this;
			} else {

				// Populate path information.
				Widget2 search = widget;
				while (search != null) {
					podsEnd.addElement(search);
					search = search.parent;
				}
				search = this;
				while (search != null) {
					podsNew.addElement(search);
					search = search.parent;
				}

				// Find the matching element.
				int endIndex, newIndex, lastIndex;
				endIndex = podsEnd.size() - 1;
				newIndex = podsNew.size() - 1;

				lastIndex = -1;
				while ((endIndex >= 0) && (newIndex >= 0)) {
					if (podsEnd.elementAt(endIndex) != podsNew
							.elementAt(newIndex)) {
						break;
					} else {
						lastIndex = endIndex;
						endIndex--;
						newIndex--;
					}
				}

				if (lastIndex != -1) {
					return (Widget2) podsEnd.elementAt(lastIndex);
				} else {
					return null;
				}
			}
		} else {
			return null;
		}
	}

    // Repaint a given area of the current widget.
	public final void repaintArea(Rect area, boolean force) {
		if (area != null) {
			if (force) {
				// force skips the isShowing check, so an area can be invalidated while the widget
				// is hidden.
				Rect repaint = new Rect(area);

				// Converts from this widget's coordinates to scene coordinates before
				// invalidating.
				Point adjustedOffset = Widget2.offsetOf(this);
				repaint.origin.x += adjustedOffset.x;
				repaint.origin.y += adjustedOffset.y;
                FocusManager.getTheme().repaintRegion(repaint);
			} else {
				if (isShowing()) {
					Rect repaint = new Rect(area);

					Point adjustedOffset = Widget2.offsetOf(this);
					repaint.origin.x += adjustedOffset.x;
					repaint.origin.y += adjustedOffset.y;
					FocusManager.getTheme().repaintRegion(repaint);
				}
			}
		}
	}
    
    private final boolean isRenderable() {
		if ((disabled) || (scene == null) || (getWidth() < 1) || (getHeight() < 1)) {
			return false;
		} else {
			return true;
		}
	}
    
    // Returns whether or not this is showing in its parent controller.
	public final boolean isShowing() {
        
        // Perform initial validation.
		if (isRenderable() == false) {
			return false;
		}

		MemoryDebugScreen debugScreen = scene;
		if (debugScreen == null) {
			return debugScreen != null;
		} else {
			Widget2 search = parent;
			while (search != null) {
				if (search.disabled) {
					return false;
				}
				if (search == debugScreen) {
					break;
				}
				search = search.parent;
			}
			return true;
		}
	}
    
    // Sets the color for the background.
	public final void setBackgroundRgb(int color) {
		backgroundColor = (color & 0xffffff);
	}
    
    // Sets the background color and alpha.
	public final void setBackground(int color, byte alpha) {
		setBackgroundRgb(color);
		backgroundAlpha = alpha;
	}

    // Sets the background color via a full ARGB value.
	public final void setBackgroundArgb(int color) {
		backgroundColor = (0xffffff & color);
		backgroundAlpha = (byte) (color >> 24);
	}

    // Gets the background color as an ARGB value.
	public final int getBackgroundArgb() {
		// Masking with 0xff turns the signed byte back into 0..255 before shifting, so alpha 0x80
		// comes back as 0x80000000.
		return backgroundColor | ((backgroundAlpha & 0xff) << 24);
	}

    // Gets the alpha used for the background.
	public final int getBackgroundAlpha() {
		return backgroundAlpha & 0xff;
	}
    
    // Sets the border color of the item as an argb value.
	public final void setBorderArgb(int color) {
		borderColor = (0xffffff & color);
		borderAlpha = (byte) (color >> 24);
	}
    
    // Sets the border color and alpha.
	public final void setBorder(int color, byte alpha) {
		borderColor = (color & 0xffffff);
		borderAlpha = alpha;
	}

    // Gets the border color.
	public final int getBorderArgb() {
		return borderColor | ((borderAlpha & 0xff) << 24);
	}

    // Gets the border alpha as an int.
	public final int getBorderAlpha() {
		return borderAlpha & 0xff;
	}
    
    // Disables the widget, indicating that it'll be untouchable.
	public final void setDisabled(boolean flag) {
		// Turning on: the repaint runs before disabled is set, so isShowing still passes and the
		// old area is invalidated. Turning off: disabled is cleared first, so the repaint is not
		// skipped.
		if (flag != disabled) {
			if (flag == true) {
				deactivate(false);
			} else {
				disabled = flag;
			}
			requestRepaint();
			disabled = flag;
		}
	}

	// Sets the bounds of the component.
	public boolean setGeometry(int x, int y, int width, int height) {
		// Both internal setters skip their own repaint, so moving and resizing together costs a
		// single repaint.
		boolean update1 = setSizeInternal(width, height, true);
		boolean update2 = setPositionInternal(x, y, true);
		if ((update1 == true) || (update2 == true)) {
			requestRepaint();
			return true;
		} else {
			return false;
		}
	}

    // Gets the bounds as a rect.
	public final Rect getBounds() {
		return new Rect(bounds);
	}
    
    // Sets the bounds of a particular component.
	public boolean setBounds(Rect bounds) {
		if (bounds != null) {
			return setGeometry(
					bounds.origin.x, 
					bounds.origin.y,
					bounds.size.width, 
					bounds.size.height);
		} else {
			return false;
		}
	}

    // Gets the size of the widget.
	public final Size getSize() {
		return new Size(bounds.size);
	}
    
    // Set the size of the widget.
	public final boolean setSize(Size size) {
		if (size == null) {
			return false;
		}
		return setSizeInternal(size.width, size.height, false);
	}
    
    // Sets the size from a width and a height.
	public final boolean setSizeXY(int x, int y) {
		return setSizeInternal(x, y, false);
	}
    
    // Performs the underlying operation to set the size.
	private final boolean setSizeInternal(int x, int y, boolean ignoreRepaint) {
		boolean updated = false;

		// Returns true only when the size actually changed. An unchanged size neither marks the
		// layout dirty nor repaints.
		if ((x != bounds.size.width) || (y != bounds.size.height)) {
			updated = true;

			bounds.size.width = x;
			bounds.size.height = y;
            markLayoutDirty();
			if (ignoreRepaint == false) {
				requestRepaint();
			}
		}
		return updated;
	}

    // Sets the location of the widget. This is relative to the parent.
	public final boolean setPosition(int x, int y) {
		return setPositionInternal(x, y, false);
	}

    // Performs the underlying operation to set the position.
	private final boolean setPositionInternal(int x, int y, boolean ignoreRepaint) {
		boolean update1 = false;

		if ((x != bounds.origin.x) || (y != bounds.origin.y)) {
			update1 = true;
			bounds.origin.x = x;
			bounds.origin.y = y;

			if (ignoreRepaint == false) {
				requestRepaint();
			}
		}
		return update1;
	}
    
    // Gets the height of the widget.
	public final int getHeight() { return bounds.size.height; }
    // Gets the width of the widget.
	public final int getWidth() {return bounds.size.width; }
    // Gets the x position of the widget.
	public final int getX() { return bounds.origin.x; }
    // Gets the y position of the widget.
    public final int getY() { return bounds.origin.y; }
    // Gets the rightmost position of the widget.
	public final int getRight() { return bounds.origin.x + bounds.size.width; }
    
    // Gets the bottommost position of the widget.
	public final int getBottom() {
		return bounds.origin.y + bounds.size.height;
	}

	// Paints this widget and its children.
	public final void paint(Graphics graphics) {
		paintAt(graphics, 0, 0);
	}

	// Canvas rendering using a Graphics context. Maintains the graphics
	// context inside the bounds of the current canvas. Paints the canvas
	// in the following order:
	// 
	// Background
	// Content
	// Children
	// Overlay
	private final void paintAt(Graphics graphics, int x, int y) {
		// Ensure we're in a showing context.
        if ((isRenderable() == false)) {
			return;
		}

        // Calculate the layout of the item.
        layoutIfNeeded();

        // Backup some state.
        int oldColor = graphics.getColor();

        // Determine how the item should be displayed.
		boolean visible = bounds.intersects(ClipStack.peekClip(graphics));

        // Determine if we're clipping.
		if (clipped == true) {
			// An invisible clipped widget returns before pushing a clip, which keeps the push and
			// pop below balanced. Unclipped widgets still paint their children even when their own
			// box is off the clip.
			if (visible == false) {
				endStyle();
				return;
			} else {
				ClipStack.intersectClip(graphics, bounds);
			}
		}

		// Shift down to the correct location.
		graphics.translate(bounds.origin.x, bounds.origin.y);
		Rect activeClip = ClipStack.peekClip(graphics);

		if (visible == true) {
			paintContent(graphics, activeClip);
		}

        // START -- Paint child content.
		graphics.setColor(oldColor);
        int childSize = children.size();
        for (int i = 0; i < childSize; ++i) {
            Widget2 child = (Widget2) children.elementAt(i);
            child.paintAt(graphics, 0, 0);
        }

        // OVERLAY -- Overlay content, such as event-based drawings such as a visual
        // cue for a button being pressed.
        paintOverlay(graphics, activeClip);

    
        // Revert context to how it was before.
		endStyle();
		graphics.translate(bounds.origin.x * -1, bounds.origin.y * -1);
		if (clipped == true) {
			ClipStack.popClip(graphics);
		}
	}

    // Lets the child's controller know it appears; returns whether its modal
    // state stayed the same.
    private final boolean prepareStyle(Widget2 child) {
        ViewController style = child.style;
        if ((child.styleActive == false) &&
            (style != null)) {
            boolean result1 = (style.modalController != null);
            style.onAppear();
            child.styleActive = true;

            boolean result2 = (style.modalController != null);
            return (result1 == false) && (result2 == false) ||
                   (result1 == true) && (result2 == true);
        }
        return true;
    }
    
    private final void endStyle() {
        if (styleActive == true) {
            styleActive = false;
            if (style != null) style.onDisappear();
        }
    }
    
    // Overlay content, such as event-based drawings such as a visual
    // cue for a button being pressed.
    public void paintOverlay(Graphics graphics, Rect clip) {
    }

    // Content drawing for the widgets: background, border and image.
    public void paintContent(Graphics graphics, Rect clip) {
		int x = 0, y = 0;
		int width = bounds.size.width;
		int height = bounds.size.height;

        // Draw the background and border of the large box. This will take
        // care of the drawing operation behind the image.
        int argbBackColor = getBackgroundArgb();
        int argbBorderColor = getBorderArgb();
        if (drawMode == DRAW_RECT) {
			fillRectArgb(graphics, argbBackColor, x, y, width, height);
			drawRectArgb(graphics, argbBorderColor, x, y, width, height);
        } else if (drawMode == DRAW_RR) {
            // Rounded mode treats alpha as on or off: any nonzero alpha draws the plain RGB color
            // fully opaque. The 6x6 arc is fixed.
            if (getBackgroundAlpha() != 0) {
                graphics.setColor(backgroundColor);
                graphics.fillRoundRect(x, y, width, height, 6, 6);
            }
            if (getBorderAlpha() != 0) {
                graphics.setColor(borderColor);
                graphics.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
            }
        }
        
        // IMAGE -- Our image, if one is specified.
        if (imageIndex != -1) {
            BorderedImage bi = Resources.getInstance().getImage(imageIndex);
            if (bi != null) {
                // Only DRAW_IMAGE stretches the image to the bounds; other modes paint it at its
                // own size at the origin.
                if (drawMode == DRAW_IMAGE) {
                    bi.paintAt(graphics, x, y, width, height);
                } else {
                    bi.paint(graphics, x, y);
                }
            }
        }
    }
    
    /**
     * Draw a filled rectangle with an alpha channel support.
     */
	public static final void fillRectArgb(Graphics graphics, int colorArgb, int x, int y,
			int width, int height) {
		
        // Check if we're drawing transparent.
        int alpha = colorArgb & 0xff000000;
		// Opaque colors use the fast fill; alpha zero draws nothing. Partial alpha, e.g.
		// 0x80ff0000, blends one row at a time with drawRGB.
		if (alpha == 0xff000000) {
			graphics.setColor(colorArgb & 0x00ffffff);
			graphics.fillRect(x, y, width, height);
		} else if (alpha != 0x00000000) {
			
            // Draw full width line for the color.
            int[] rgbData = new int[width];
			int rgbLength = rgbData.length;
			
			for (int i = 0; i < rgbLength; ++i) {
				rgbData[i] = colorArgb; 
            }

            // Draw the aggregate.
            for (int i = 0; i < height; ++i) {
                graphics.drawRGB(rgbData, 0,
                        width, x, y + i, width, 1, true);
            }
		}
	}
    
    /**
     * Draws an argb-compatible rectangle.
     */
	public static final void drawRectArgb(Graphics graphics, int colorArgb, int x, int y,
			int width, int height) {

        int alpha = colorArgb & 0xff000000;
        if (alpha == 0xff000000) {
			graphics.setColor(colorArgb & 0x00ffffff);
			// drawRect covers width+1 by height+1 pixels, hence the minus one.
			graphics.drawRect(x, y, width - 1, height - 1);
		} else if (alpha != 0x00000000) {
			int requiredSize = width;
			
			// Get the color data up top.
            int[] rgbData = new int[requiredSize];
			int rgbLength = rgbData.length;
			for (int i = 0; i < rgbLength; ++i) {
				rgbData[i] = colorArgb;
            }

            // TOP -- Draw top horizontal.
            graphics.drawRGB(rgbData, 0, width, x, y, width, 1, true);
            
            // Draw each of the vertical portions.
            int row;
            // Sides fill rows 1..height-2, and the loop leaves row at height-1 for the bottom
            // line. Example: height 5 puts sides on rows 1 to 3 and the bottom on row 4.
            for (row = 1; row < height - 1; ++row) {
                
                // Left
                graphics.drawRGB(rgbData, 0, width, x, y + row, 1, 1, true);

                // Right
                graphics.drawRGB(rgbData, 0, width, x + width - 1, y + row, 1, 1, true);
            }

            // BOTTOM -- Draw bottom horizontal.
            graphics.drawRGB(rgbData, 0, width, x, y + row, width, 1, true);
		}
	}
	
    
    
    /**
     * Alters the z order of a child view.
     */
	public final void raiseChild(Widget2 child) {
		if (child != null) {
			// Moving a child to the end makes it paint last and be hit-tested first.
			int index = children.indexOf(child);
			if (index < children.size() - 1) {
				children.removeElement(child);
				children.addElement(child);
			}
		}
	}
	
	// Adds a child widget.
	public final void addChild(Widget2 child) {
        if ((child == null) || (child == this)) {
            return;
        }
        
        if (children.contains(child) == false) {
            // A child whose controller changes modal state during onAppear is not added.
            if (prepareStyle(child) == true) {
            	children.addElement(child);
                attachChild(child);
            }
        }
    }

	// Informs the children of changes to the scene.
    private final void setScene(MemoryDebugScreen scene, Widget2 component) {
		// This recurses only while the scene differs, so subtrees already in this scene are
		// skipped. Every descendant gets the caller's scene.
		if (component.scene != this.scene) {
			component.scene = this.scene;
            prepareStyle(component);
			
			int childSize = component.children.size();
			for (int i = 0; i < childSize; ++i) {
				setScene(scene, (Widget2) component.children.elementAt(i));
			}
			if (this.scene != null) {
				component.requestRepaint();
			}
		}
	}

    // Performs the hookup for the child.
	private final void attachChild(Widget2 component) {		
		component.parent = this;
		setScene(this.scene, component);
		
		// An active child joining an inactive parent marks every ancestor active and points their
		// focus at it. No onEnter is called on them.
		if (this.active == false) {
			if (component.active == true) {

				// Inform up the chain.
				Widget2 search = component;
				while (search.parent != null) {
					search.parent.active = true;
					search.parent.focusNext = search;
					
					search = search.parent;
				}
			}
		}
		requestRepaint();
	}

    // Inserts the given child into the widget at a particular
    // position in the list of children.
	public final void insertChild(Widget2 child, int index) {
		if (child == this) {
			return;
		}
		if (children.contains(child) == false) {
			// Only indices 0..size-1 are accepted, so appending at the end must go through
			// addChild.
			if ((index >= 0) && (index < children.size())) {
                if (prepareStyle(child) == true) {
 				   children.insertElementAt(child, index);
 				   attachChild(child);
                }
			}
		}
	}
    
    // Removes the given child from the current widget.
	public final void removeChild(Widget2 child) {
		if (children.contains(child) == true) {
            // The order matters. Focus is taken off the child's subtree and the child is
            // deactivated while it is still attached. isShowing is read before the parent and
            // scene are cleared, since it would be false afterwards.
            ViewController style = child.style;
            if (style != null) style.onDestroy();

            Component component = FocusManager.getInstance().getActiveScreen();
            if (component instanceof Widget2) {
                Widget2 widgetComponent = (Widget2) component;
                if ((child.isAncestorOf(widgetComponent) == true) &&
                    (widgetComponent.keepFocus == true))  {
                    widgetComponent.unfocus();
                }
            }

			if ((child == focusNext) && (active == true)) {
				child.deactivate(false);
			}

			// Fetch our previous status.
            boolean validScene = child.isShowing();
			
			children.removeElement(child);
			
			child.parent = null;
            
            clearScene(child);
			if (validScene == true) {
				FocusManager.getTheme().repaintRegion(child.getBounds());
			}

            // Clearing the flag lets onAppear run again if the child is added back later.
            if (style != null) {
                child.styleActive = false;
            }
		}
	}

    // Clears a widget from the current scene recursively.
	private final void clearScene(Widget2 component) {
		if (component != null) {
			component.scene = null;
            
			int childSize = component.children.size();
			for (int i = 0; i < childSize; ++i) {
                clearScene((Widget2) component.children.elementAt(i));
			}
		}
	}

    // Removes this canvas from its parent.
	public final void detach() {
		if (parent != null) {
			parent.removeChild(this);
			scene = null;
			parent = null;
		}
	}
		
    // Locates a child with a given tag, recursively.
	public final Widget2 findById(int tagId) {
        // Depth-first: children and their subtrees are searched before this widget, so a
        // descendant with a matching tag wins over this one.
        int childSize = children.size();
        for (int i = 0; i < childSize; ++i) {
            Widget2 child = (Widget2) children.elementAt(i);
            if (child.tag == tagId) {
                return child;
            } else {
                child = child.findById(tagId);
                if (child != null) {
                    return child;
                }
            }
        }
        
        // No child matched; check this widget itself.
		if (this.tag == tagId) {
			return this;
		} else {
			return null;
		}
        
	}

    /**
     * Same order as findById: the first showing child with a controller wins over this widget's
     * own.
     */
    public final ViewController findStyle() {
        int childSize = children.size();
        for (int i = 0; i < childSize; ++i) {
            Widget2 widgetChild = (Widget2) children.elementAt(i);
            if ((widgetChild.style != null) && (widgetChild.isShowing())) {
                return widgetChild.style;
            } else {
                ViewController result = widgetChild.findStyle();
                if (result != null) {
                    return result;
                }
            }
        }

        if ((style != null) && (isShowing())) {
            return style;
        } else {
            return null;
        }
    }

	// Dispatches an event message.
	public final boolean dispatchEvent(EventMessage ev) {
		// If this widget doesn't consume the event, it bubbles up to the
		// first parent that does.
		boolean result = consumeEvent(ev);
		// An event not consumed here bubbles up until some ancestor consumes it; only the consumer
		// runs processEvent.
		if (result == false) {
			// Notify our parents.
			Widget2 object = parent;
			
			while ((object != null) && (result == false)) {
				result = object.consumeEvent(ev);
				if (result == true) {
					object.processEvent(ev);
				}
				object = object.parent;
			}
		} else {
			processEvent(ev);
		}
		
		return result;
	}

    private final void processEvent(EventMessage message) {
        Vector items = message.items;
		// Only the first item of the message is read, so items must not be empty.
		TouchEvent event = (TouchEvent) items.elementAt(0);
		int phase = event.phase;
		
		switch (phase) {
			// Phase 0 starts a new sequence: history is cleared and the press point is set in this
			// widget's coordinates.
			case 0: {
				// A new event sequence starts here.
				this.events.removeAllElements();
				pressPoint.copyFrom(event.locationIn(this));
				lastPoint.copyFrom(pressPoint);
                
                // Set this as the active widget.
                FocusManager.getInstance().setFocusedWidget(this);
            }
            break;
            
            case 1: {
                // Take the start point from the widget that got the sequence's first event.
                Widget2 focus = FocusManager.getInstance().getFocusedWidget();
                // When a phase 1 event reaches a different widget than the one that saw phase 0,
                // the press point is rebuilt from that widget's recorded phase 0 event.
                if ((focus != null) && (focus != this)) {
                    EventMessage message2 = focus.findEvent(0);
                	TouchEvent startEvent = (TouchEvent) message2.items.elementAt(0);
                    Point start = startEvent.locationIn(this);
        			pressPoint.copyFrom(start);
        			lastPoint.copyFrom(pressPoint);
                }

        		// Store our deltas.
    			Point p = event.locationIn(this);
    			// Delta is measured from the previous move. Example: last (10,10) and now (14,7)
    			// give delta (4,-3).
    			delta.x = p.x - lastPoint.x;
    			delta.y = p.y - lastPoint.y;
    			lastPoint.copyFrom(p);
                FocusManager.getInstance().setHighlightedWidget(this);
            }
            break;
            
            case 3: {
    			Point p = event.locationIn(this);
                dragOffset.copyFrom(p);
            }
            break;

            default:
            break;
		}
		
		// The message is recorded before listeners run, so hasEventType and findEvent already see
		// it. A phase 4 message is cleared only after every listener has seen it.
		events.addElement(message);
        onEvent(message);
		notifyParents(message);
		broadcastEvent(message, this);
		
		// The sequence ends here.
		if (phase == 4) {
			events.removeAllElements();
		}
    }

    // Informs all the parents of this widget about an event it processed.
    private final void notifyParents(EventMessage message) {
        Widget2 target = this.parent;
        while (target != null) {
            target.onChildEvent(this, message);
            target = target.parent;
        }
    }

    // Broadcasts a particular message to this widget and all of its
    // descendants.
    private final void broadcastEvent(EventMessage ev, Widget2 initialTarget) {

        // Broadcast to all children.
        int size = children.size();
        // Descendants are notified depth-first; the widget that handled the event is skipped.
        for (int i = 0; i < size; ++i) {
            Widget2 child = (Widget2) children.elementAt(i);
            child.broadcastEvent(ev, initialTarget);
        }
        
        if (initialTarget != this) {
            onEventFrom(initialTarget, ev);
        }
    }

    // Invoked on the descendants of a widget that processed an event.
    public void onEventFrom(Widget2 from, EventMessage message) {
    }
    
    
    /**
     * Returns true if an event occurred on this widget.
     */
    public final boolean hasEventType(int type) {
        boolean occurred = false;
        int eventSize = events.size();
        for (int i = 0; i < eventSize; ++i) {
            EventMessage message = (EventMessage) events.elementAt(i);
    		TouchEvent e = (TouchEvent) message.items.elementAt(0);
            if (type == e.phase) {
                occurred = true;
                break;
            }
        }
        return occurred;
    }
    
    /**
     * Returns the time of an event as extracted from the messaging object,
     * or zero if the event didn't occur.
     */
    public final long getEventLong(int type) {
        long longTime = 0;
        int eventSize = events.size();
        for (int i = 0; i < eventSize; ++i) {
            EventMessage message = (EventMessage) events.elementAt(i);
    		TouchEvent e = (TouchEvent) message.items.elementAt(0);
            if (type == e.phase) {
                longTime = e.time;
                break;
            }
        }
        return longTime;
    }
    
    /**
     * Returns the first recorded message whose event has the given type,
     * or null if there is none.
     */
    public final EventMessage findEvent(int type) {
        int eventSize = events.size();
        for (int i = 0; i < eventSize; ++i) {
            EventMessage message = (EventMessage) events.elementAt(i);
    		TouchEvent e = (TouchEvent) message.items.elementAt(0);
            if (type == e.phase) {
                return message;
            }
        }
        return null;
    }
    
    // Hit test the point to see what widget it is encoded upon. Returns
    // null on a miss.
    public final Widget2 hitTest(Point p, EventMessage message) {
        if ((disabled == true) || (focusable == false)) {
            return null;
        }

        // Validate the point.
		if (this.containsPoint(p, message) == false) {
			return null;
		}

        // Hit test children first.
        Widget2 result = null;
        int childSize = children.size();
        // Children are hit-tested from last to first to match paint order, so the child drawn on
        // top wins.
        for (int i = childSize - 1; i >= 0; --i) {
            Widget2 child = (Widget2) children.elementAt(i);
            // Converts the point into the child's coordinates by subtracting the child's origin.
            Point childPoint = mapPoint(p, child);
            result = child.hitTest(childPoint, message);
            if (result != null) break;
        }
        
        // If we found a child who claimed the point, then we return that one.
        // Otherwise, we return this widget.
		if (result == null) {
			return this;
		} else {
			return result;
        }
    }
    
	// Determines if we contain a widget in our parent hierarchy.
	public final boolean isAncestorOf(Widget2 widget) {
		// A widget is not its own ancestor; the search starts at its parent.
		if (widget == null) {
			return false;
		}

		// Look for the matching area.
		Widget2 probe = widget.parent;
		while (probe != null) {

			if (probe == this) {
				return true;
			}
			probe = probe.parent;
		}
		return false;
	}

    // Returns whether or not the given point is valid.
	public final boolean containsPoint(Point p, EventMessage m) {
		// Half-open range in local coordinates: x from 0 to width-1 and y from 0 to height-1.
		if ((p.x >= 0) && (p.x < bounds.size.width) && 
			(p.y >= 0) && (p.y < bounds.size.height)) {
			return true;
		} else {
			return false;
		}
	}

	// A coordinate map between the two objects. This allows objects
	// to be easily converted into their respective co-ordinates
	// between two different sets of objects.
	public final Point convertPoint(Point p, Widget2 parentScreen) {
		Point point = new Point(p);
		Widget2 widget = null;
		int x = 0, y = 0;
		
		if (p != null) {
			
			// Can't convert the screen coordinates to us if we're
			// not in the same debug screen context.
			if ((parentScreen != this) && (this.scene == parentScreen.scene)) {
				
				// Find the first common ancestor.
				widget = findCommonAncestor(parentScreen);
				
				// Travel from this.
				Widget2 searchScreen = this;
				while (searchScreen != widget) {
					x -= searchScreen.bounds.origin.x;
					y -= searchScreen.bounds.origin.y;
					searchScreen = searchScreen.parent;
				}
	
				// Travel to this.
				searchScreen = parentScreen;
				while (searchScreen != widget) {
					x += searchScreen.bounds.origin.x;
					y += searchScreen.bounds.origin.y;
					searchScreen = searchScreen.parent;
				}	
	
				// Add the result.
				point.x += x;
				point.y += y;
			}
		}
		
		return point;
	}
	
    // Maps a point from the current coordinate set to that
	// of another widget, the scene by default.
	public final Point mapPoint(Point p, Widget2 parentScreen) {
		if (parentScreen == null) {
			parentScreen = this.scene;
		}
		if (parentScreen != null) {
			return parentScreen.convertPoint(p, this);
		} else {
			return new Point(p);
		}
	}

    // Accumulates the offset for a positional difference between
	// this object and the parent coordinate set.
	private static Point accumulateOffset(Point p, Widget2 component) {
		Point currentPoint = new Point(p);
		MemoryDebugScreen ancestor = null;

		if (component != null) {
			ancestor = component.scene;
			if (ancestor != null) {
				// Adds origins from the component up to, but not including, the scene. Example:
				// (5,5) inside a parent at (10,20) gives (15,25). Without a scene the result is
				// (0,0).
				while ((component != ancestor) && (component != null)) {
					currentPoint.x += component.bounds.origin.x;
					currentPoint.y += component.bounds.origin.y;
					component = component.parent;
				}
			
			}
		}
		

		return currentPoint;
	}

    // Accumulates the offset relative to one's container view.
	private static Point offsetOf(Widget2 widget) {
        Point p = new Point();
		return accumulateOffset(p, widget);
	}

    private boolean layoutPending = false;
	private boolean layingOut = false;

    public final void markLayoutDirty() {
        // Changes made during a layout pass do not mark the widget dirty again, which avoids
        // endless relayout. The repaint lets the next paint pick up the pending layout.
        if ((layoutPending == false) && (layingOut == false)) {
            layoutPending = true;
            requestRepaint();
        }
    }

    private final void layoutIfNeeded() {
        if (layoutPending == false) {
            return;
        }

        // Climbs to the highest consecutive dirty ancestor, so one pass covers all of them instead
        // of each relaying out separately.
        Widget2 target = this;
        Widget2 probe = parent;
        if (probe != null) {
            if (probe.layoutPending == true) {
                while ((probe != null) && (probe.layoutPending == true)) {
                    target = probe;
                    probe = probe.parent;
                }
            }
        }

        target.layout();
    }
    
    // Layout method to handle widget updates with dirty layout.
	public final void layout() {
		layoutPending = false;
		layingOut = true;
		// finally keeps layingOut from sticking if a subclass layout throws, which would otherwise
		// block all later dirty marks.
		try {
			layoutChildren();
		} finally {
			layingOut = false;
		}
	}

	// Lays out all children.
	public void layoutChildren() {
		layoutPending = false;
		if (children != null) {
			int childSize = children.size();
			for (int i = 0; i < childSize; ++i) {
				Widget2 widgetChild = (Widget2) children.elementAt(i);
				widgetChild.layout();
			}
		}
	}
    
    public void onResize() {
    }
    
    public void setPaddingTop(int value) {
        paddingTop = value;
    }
    
    public void setPaddingBottom(int value) {
        paddingBottom = value;
    }
    
    public void setVerticalPadding(int value) {
        paddingTop = value;
        paddingBottom = value;
    }
    
    public void setPaddingLeft(int value) {
        paddingLeft = value;
    }
    
    public void setPaddingRight(int value) {
        paddingRight = value;
    }
    
    public final int getInnerWidth() {
        // There is no clamping: padding larger than the size gives a negative value.
        return bounds.size.width - paddingLeft - paddingRight;
    }
    
    public final int getInnerHeight() {
        return bounds.size.height - paddingTop - paddingBottom;
    }
    
    public void setHorizontalPadding(int value) {
        paddingLeft = value;
        paddingRight = value;
    }
    
    public void setPadding(int value) {
        paddingLeft = value;
        paddingRight = value;
        paddingTop = value;
        paddingBottom = value;
    }
    
    public void onLayoutPass() {
    }

    public final void setWidth(int width) {
        setSizeXY(width, bounds.size.height);
        onResize();
    }

    public Component getParent() {
        // A widget with a controller reports the controller as its parent instead of the parent
        // widget.
        if (style != null) {
            return style;
        } else {
            return parent;
        }
    }
}
