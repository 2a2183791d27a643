/*
 * Runs a scrolling container driven by touch and keys. consumeEvent decides whether this view
 * claims a touch, and onEvent sends each phase to the press, move, release or scroll-end handler.
 * Moves scroll the children and sample a velocity. A release averages the samples and, if the
 * result is non-zero, puts this Runnable on Config.timer, where run shrinks the velocity by 0.9 on
 * each tick through decelerate and scrollBy. hideScheduled marks the indicators as shown; it is
 * shared with HideIndicatorsTask under hideScrollIndicatorLock and cleared by that task 500 ms
 * after it is scheduled.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Scrolls its children by shifting their bounds against scrollOffset, which is kept between 0 and
 * content size minus bounds size. It is also the Runnable that Config.timer runs every 100 ms
 * while a fling is pending.
 */
public class ScrollView extends Widget2 implements Runnable {
	/**
	 * Minimum travel in pixels, on either axis, before consumeEvent takes a drag over from a
	 * focused descendant; flingMinTime is the matching minimum duration in milliseconds, and
	 * scrollStep is the pixel step for each key press.
	 */
	public int touchSlop = 4;
	public int flingMinTime = 8;
	public int scrollStep = 20;
	
	/**
	 * onPointerMoved ignores moves that stay within this many pixels of touchLast on both axes;
	 * touchLast is not updated then, so small moves add up until one passes the threshold.
	 */
	public int dragThreshold = 6;
	
	/**
	 * A sample against the current velocity's direction replaces that velocity only when its pixel
	 * delta is larger than this.
	 */
	public int velocityEpsilon = 10;
	
	/**
	 * Milliseconds without a move before run computes a velocity while no fling is running.
	 */
	private int holdDelay = 200;

	/**
	 * paintOverlay draws the bars when this or hideScheduled is true; the constructor sets it to
	 * true.
	 */
	public boolean showIndicators = false;

	private Size contentSize = new Size();

	/**
	 * Top-left of the visible area in content coordinates; every method here that changes it calls
	 * clampOffset before moving the children.
	 */
	public Point scrollOffset = new Point();

	/**
	 * True while the indicators count as shown; scrollBy and showScrollIndicators set it, and
	 * HideIndicatorsTask clears it.
	 */
	private boolean hideScheduled = false;

	/**
	 * Latest velocity sample per axis in pixels per second, limited to plus or minus 1000; each
	 * new sample replaces the old one.
	 */
	private double xVel = 0.0f;
	private double yVel = 0.0f;

	private int yValidSamples = 0;

	private int xValidSamples = 0;

	/**
	 * Fling velocities; decelerate multiplies them by 0.9 on each timer tick and scrolls by a
	 * tenth of them.
	 */
	private double xOrigVel = 0.0f;

	private double yOrigVel = 0.0f;

	/**
	 * Times of the last two velocity samples; onPointerReleased compares their gap with the time
	 * since the last sample.
	 */
	private long lastTime = 0;

	private long prevTime = lastTime;

	/**
	 * Pointer position, in this view's coordinates, at which the last scroll step was applied.
	 */
	private Point touchLast = new Point();
	private boolean mouseDown = false;

	/** Set by a subclass when its selection moves. */
	public boolean focusChanged = false;


	private boolean flinging = false;
	/**
	 * Time of the last onPointerMoved call; resetTracking sets it to 0, and run does nothing with
	 * a zero value.
	 */
	private long lastTouchTime = 0;

	/**
	 * Alpha byte of the indicator color; as a signed byte, 128 is stored as -128.
	 */
	public byte alpha = (byte) 128;

	/** RGB part of the scroll indicator color; the alpha byte is held in alpha. */
	public int flags = 0;
	/**
	 * Pixels taken off the view height for the vertical indicator track, unless
	 * Config.fullHeightIndicators is set.
	 */
	public int viewState = 0;
	
	private int headerOffset = 0;

	private int footerOffset = 0;

	private boolean scrollable = true;

	/**
	 * The pending hide task, or null; scheduleHideTask only creates one when this is null, so at
	 * most one is queued from here.
	 */
	private HideIndicatorsTask hideTimerTask = null;

	private Semaphore hideScrollIndicatorLock = new Semaphore("ScrollView.m_hideScrollIndicatorLock");

	/**
	 * One-shot timer task that clears hideScheduled and repaints, holding the owner's indicator
	 * lock while it runs.
	 */
	private final static class HideIndicatorsTask implements Runnable {
		private final ScrollView owner;
		
		private HideIndicatorsTask(final ScrollView owner) {
			super();
			
		    this.owner = owner;
		}
		
		public final void run() {
			ScrollView.getHideLock(owner).lock();
			try {
		    	hideIndicators();
		    } catch(final Exception e) {
		    	// The exception is logged and not rethrown; the finally block still releases the
		    	// lock.
		    	DebugLog.logErrorWithMessage("Exception in ScrollView.HideScrollIndicatorTimerTask.run", e);
		    } finally {
		    	ScrollView.getHideLock(owner).unlock();
		    }
		}
		
		private final void hideIndicators() {
			// Clears the owner's reference only if it still points at this task, so a newer task
			// scheduled meanwhile stays referenced.
			if (owner.hideTimerTask == this) {
				owner.hideTimerTask = null;
			}
			if (isIndicatorVisible(owner)) {
				setIndicatorVisible(owner, false);
				owner.requestRepaint();
			}
		}
	}
	
	public ScrollView() {
        super();
        
        this.showIndicators = true;
        this.viewState = 49;
        this.clipped = true;
    }

	public final void setHeaderOffset(final int h) {
        // Negative values are ignored and the old offset is kept.
        if (h >= 0) {
		    this.headerOffset = h;
		}
    }

	/** Sets the footer offset, the height at the bottom kept clear by ensureVisible/centerOn. */
	public final void setBottomMargin(final int h) {
        if (h >= 0) {
		    this.footerOffset = h;
		}
    }

	/**
	 * Called after the children were rebuilt, scrolled or the selection moved. Nothing to do for a
	 * plain scroll view.
	 */
	public void placeFocus() {
	}
	
	private int argbColor() {
        // The mask stops sign extension of the byte: with alpha (byte) 128 and flags 0x000000 the
        // result is 0x80000000, where a plain shift of -128 would also be 0x80000000 only by
        // chance of the shift, and other bits of flags must stay below bit 24.
        return this.flags | ((this.alpha & 0xFF) << 24);
    }
	

    public final boolean consumeEvent(final EventMessage batch) {
    	boolean consumed = false;
    	final TouchEvent event = (TouchEvent) batch.items.elementAt(0);
    	final int phase = event.phase;

        // Phases 3 and 4 are claimed only when hasEventType(0) or hasEventType(1) is true; phase 0
        // is always claimed and sets mouseDown.
        switch (phase) {
        case 3:
        case 4: {
        	if(hasEventType(0) || hasEventType(1)) {
        		consumed = true;
        	}
        	break;
        }

        case 0: {
            consumed = true;
            this.mouseDown = true;
        	break;
        }

        case 1: {
        	final Rect bounds = getBounds();
        	// When the content fits in both dimensions there is nothing to scroll, so the move is
        	// left to others.
        	if (bounds.size.width >= this.contentSize.width && bounds.size.height >= this.contentSize.height) {
            	break;
            }

            if (hasEventType(0) || hasEventType(1)) {
                consumed = true;
                break;
            }

            // Otherwise a drag that began on a focused descendant may be taken over from that
            // widget.
            final Widget2 focus = FocusManager.getInstance().getFocusedWidget();
            if (focus != null && isAncestorOf(focus)) {
                final EventMessage batchFocusPress = focus.findEvent(0);
    	    	
            	// The focused widget's press batch must hold exactly one item, or the move is not
            	// claimed.
            	if(batchFocusPress.items.size() != 1) {
            		break;
            	}

            	final TouchEvent eventFocusPress = (TouchEvent) batchFocusPress.items.elementAt(0);
                
    	    	// Take over the drag only if it moved far enough from the focused
    	    	// widget's press and lasted long enough.
            	final Point lastEventLocation = eventFocusPress.locationIn(this);
    	    	final Point currEventLocation = event.locationIn(this);
    	    	
    	    	// Example: press at t=1000, this move at t=1012 and 5 px lower; 5 >= touchSlop 4
    	    	// and 12 > flingMinTime 8, so the drag is claimed if the press point lies inside
    	    	// this view.
    	    	final int duration = (int)(batch.timestamp - batchFocusPress.timestamp);
    	    	if (lastEventLocation != null && currEventLocation != null
    				&& (lastEventLocation.distanceY(currEventLocation.y) >= this.touchSlop
    					|| lastEventLocation.distanceX(currEventLocation.x) >= this.touchSlop)
    				&& duration > flingMinTime) {
    	    		if (containsPoint(lastEventLocation, batchFocusPress)) {
        	            consumed = true;
        	            this.mouseDown = true;
    					// Tracking restarts at the press timestamp, so the first velocity sample
    					// is measured from the original press.
    					resetTracking(currEventLocation, batchFocusPress.timestamp);
    	    		}
                }
            }
            
        	break;
        }

        } // switch

        return consumed;
    }

    public void onEvent(final EventMessage batch) {
    	final TouchEvent event = (TouchEvent) batch.items.elementAt(0);
    	final int phase = event.phase;

        // Phase 0 is a press, 1 a move, 3 a release and 4 a scroll end, as dispatched below.
        switch (phase) {
        case 4: {
        	this.onScrollEnd(event);
        	break;
        }

        case 0: {
        	this.onPointerPressed(event);
            break;
        }

        case 3: {
            this.onPointerReleased(event);
        	break;
        }

        case 1: {
        	this.onPointerMoved(event);
        	break;
        }

        } // switch
    }

	public final void onPointerPressed(final TouchEvent event) {
        resetTracking(event.locationIn(this), System.currentTimeMillis());

        requestRepaint();
    }
	
	/**
	 * Clears all velocity state and sets prevTime equal to lastTime, so the sample gap starts at
	 * zero; cancelHideTask stops any running fling.
	 */
	private void resetTracking(final Point pt, final long time) {
		this.touchLast.copyFrom(pt);
        this.lastTime = time;
        this.prevTime = this.lastTime;
        this.xVel = 0.0f;
        this.xValidSamples = 0;
        this.yVel = 0.0f;
        this.yValidSamples = 0;
		this.lastTouchTime = 0;
        this.xOrigVel = 0.0f;
        this.yOrigVel = 0.0f;
        this.flinging = false;
		cancelHideTask();
	}

    public void onPointerReleased(final TouchEvent event) {
        final Point touchCurrent = event.locationIn(this);

        final long elapsed = System.currentTimeMillis() - this.lastTime;
        
        // An axis is sampled if the pointer moved on it, or if the time since the last sample
        // exceeds the gap between the last two; a release after resting 800 ms or more therefore
        // zeroes that axis's velocity.
        trackVelocity(touchCurrent, (this.touchLast.x - touchCurrent.x != 0 || elapsed > this.lastTime - this.prevTime),
            (this.touchLast.y - touchCurrent.y != 0 || elapsed > this.lastTime - this.prevTime));

        computeVelocity();
        
        // With no velocity on either axis, all tracking is cleared and any fling runnable is
        // cancelled.
        if (this.xOrigVel == 0.0 && this.yOrigVel == 0.0) {
        	this.xOrigVel = 0.0;
            this.xVel = 0.0f;
            this.xValidSamples = 0;
            this.yOrigVel = 0.0;
            this.yVel = 0.0f;
            this.yValidSamples = 0;
            this.flinging = false;
            cancelHideTask();
        } else {
            this.flinging = true;
            
            // Only schedule the fling if it is not scheduled already.
            if (!isHideScheduled()) {
            	scheduleFling();
            }
        }
        
        // Starts the 500 ms countdown to hide the indicators if they are shown and no hide task is
        // pending.
        scheduleHideTask();
        
        this.mouseDown = false;
    }
    
    /**
	 * Sets the fling velocities to the average of each respective set of
	 * recorded samples.
	 */
	private void computeVelocity() {
		// The divisor is at least 1, so zero samples never divide by zero; with no samples the
		// average is the latest sample.
		final double xOrigVelTmp = this.xVel / Math.max(1, this.xValidSamples);
		final double yOrigVelTmp = this.yVel / Math.max(1, this.yValidSamples);

		if (xOrigVelTmp == 0.0 && yOrigVelTmp == 0.0) {
			this.xOrigVel = 0.0;
			this.yOrigVel = 0.0;
			return;
		}

		this.xOrigVel = xOrigVelTmp;
		this.yOrigVel = yOrigVelTmp;
	}
    
    private void trackVelocity(final Point touchCurrent, final boolean trackX, final boolean trackY) {
    	// Samples are only taken between a claimed press and its release.
    	if (!this.mouseDown) {
    		return;
    	}
    	
    	// A movement against the current direction only replaces the velocity
    	// once it is larger than velocityEpsilon.
        final long currentTime = System.currentTimeMillis();
    	// Example: touchLast.x 100, current x 70, 15 ms since the last sample; the delta is 30 and
    	// 1000 * 30 / 15 = 2000, limited to 1000 px/s. A positive value means the finger moved
    	// left or up, which is the same direction scrollBy moves the offset.
    	if ((currentTime - this.lastTime < 800)) {
            double maxVel = 0.0f;
            if (trackX) {
            	final double xClamp = this.touchLast.x - touchCurrent.x;

            	// The sample is accepted when there is no velocity yet, when it has the same sign,
            	// or when it reverses direction by more than velocityEpsilon pixels.
            	if (this.xVel == 0.0f || (xClamp < 0.0f && this.xVel < 0.0f) || (xClamp > 0.0f && this.xVel > 0.0f)
            			|| (((xClamp < 0.0f && this.xVel > 0.0f) || (xClamp > 0.0f && this.xVel < 0.0f))
            				&& Math.abs(xClamp) > this.velocityEpsilon)) {
            		final double currentXVel = 1000.0f * (xClamp / ((double) (currentTime - this.lastTime)));
            		
            		if (currentXVel > 1000.0f) {
            			maxVel = 1000.0f;
            		} else if (currentXVel < -1000.0f) {
            			maxVel = -1000.0f;
            		} else {
            			maxVel = currentXVel;
            		}
            		
        			this.xVel = maxVel;
            	}
            }
            
            maxVel = 0.0f;
            if (trackY) {
            	final double yClamp = this.touchLast.y - touchCurrent.y;
            	
            	if (this.yVel == 0.0f || (yClamp < 0 && this.yVel < 0.0f) || (yClamp > 0 && this.yVel > 0.0f)
            			|| (((yClamp < 0 && this.yVel > 0.0f) || (yClamp > 0 && this.yVel < 0.0f))
            				&& Math.abs(yClamp) > this.velocityEpsilon)) {
            		final double currentYVel = 1000.0f * ((this.touchLast.y - touchCurrent.y) / ((double) (currentTime - this.lastTime)));
            		
            		if (currentYVel > 1000.0f) {
            			maxVel = 1000.0f;
            		} else if (currentYVel < -1000.0f) {
            			maxVel = -1000.0f;
            		} else {
            			maxVel = currentYVel;
            		}
            		
            		this.yVel = maxVel;
            	}
            }
        } else {
        	// A gap of 800 ms or more since the last sample discards the velocity on each tracked
        	// axis.
        	if (trackX) {
        		this.xVel = 0.0;
        		this.xValidSamples = 0;
        	}
        	
        	if (trackY) {
        		this.yVel = 0.0;
        		this.yValidSamples = 0;
        	}
        }
    }

	public final void onScrollEnd(final TouchEvent event) {
    	scheduleHideTask();
	}

	public final void onPointerMoved(final TouchEvent event) {
        final Point touchCurrent = event.locationIn(this);
        
        if ((Math.abs(touchCurrent.y - this.touchLast.y) > this.dragThreshold)
    	        || (Math.abs(touchCurrent.x - this.touchLast.x) > this.dragThreshold)) {
            final long currentTime = System.currentTimeMillis();

        	// compute velocity of trackers
            if (this.xValidSamples > 0 || this.yValidSamples > 0 || (currentTime - this.lastTime > 11)) {
                trackVelocity(touchCurrent, this.xValidSamples > 0 || (this.touchLast.x - touchCurrent.x != 0),
                    this.yValidSamples > 0 || (this.touchLast.y - touchCurrent.y != 0));

                // Only schedule the fling if it is not scheduled already.
				if ((this.xVel != 0.0f || this.yVel != 0.0f) && !isHideScheduled()) {
					scheduleFling();
				}
	            this.prevTime = this.lastTime;
	            this.lastTime = currentTime;
	        }
            
	        // The offset moves by the finger's travel the other way round: a finger moving up 20
	        // px raises scrollOffset.y by 20.
	        scrollBy(this.touchLast.x - touchCurrent.x, this.touchLast.y - touchCurrent.y);
	        this.touchLast.copyFrom(touchCurrent);
        }
        
        // Updated even for moves within dragThreshold, so jitter still counts as movement for
        // run's holdDelay check.
        this.lastTouchTime = System.currentTimeMillis();
    }

    /**
     * Returns true only when clamping leaves the offset changed; decelerate treats false as having
     * reached an edge.
     */
    public final boolean scrollBy(int dx, int dy) {
    	boolean ret = false;
    	
    	 if(this.scrollable){
    		 if (dx != 0 || dy != 0) {
    			 final int xScrollOffsetOld = this.scrollOffset.x;
    			 final int yScrollOffsetOld = this.scrollOffset.y;

    			 this.scrollOffset.x += dx;
    			 this.scrollOffset.y += dy;

    			 clampOffset();
    			 
    			 if (xScrollOffsetOld != this.scrollOffset.x || yScrollOffsetOld != this.scrollOffset.y) {
    				 // Show the indicators and drop any pending hide task under the indicator lock.
    				 this.hideScrollIndicatorLock.lock();
    				 try {
    					 this.hideScheduled = true;

    					 if (this.hideTimerTask != null) {
    						 Config.timer.cancel(this.hideTimerTask);
    						 this.hideTimerTask = null;
    					 }
    				 } finally {
    					 this.hideScrollIndicatorLock.unlock();
    				 }
    				 
    				 // Children move opposite to the offset: an offset gain of 20 moves each child
    				 // up 20.
    				 moveChildren(xScrollOffsetOld - this.scrollOffset.x, yScrollOffsetOld - this.scrollOffset.y);
    				 
    				 ret = true;
    			 }
    		    }
    	 }
 
	    return ret;
    }

    public final void showScrollIndicators() {
    	this.hideScrollIndicatorLock.lock();
    	try {
    		// Only acts while the indicators are hidden; the hide task is scheduled while the lock
    		// is held.
    		if (!this.hideScheduled) {
                // Set that we should show the indicators, and (re)schedule a task to hide them after a delay
                this.hideScheduled = true;
            	scheduleHideTask();
            	requestRepaint();
    		}
    	} finally {
    		this.hideScrollIndicatorLock.unlock();
    	}
    }

    /**
	 * Attempts to scroll to position the view at the specified absolute
	 * position. Note: you cannot scroll beyond the boundaries of the bounds
	 * dimension.
	 */
	public final void scrollTo(int x, int y) {
		// Unlike scrollBy, this ignores scrollable and leaves the indicator state alone.
		final int yScrollOffsetOld = this.scrollOffset.y;
		final int xScrollOffsetOld = this.scrollOffset.x;
		
		final int dy = y - yScrollOffsetOld;
		final int dx = x - xScrollOffsetOld;
		
		this.scrollOffset.y += dy;
		this.scrollOffset.x += dx;

		clampOffset();
		
		moveChildren(xScrollOffsetOld - this.scrollOffset.x, yScrollOffsetOld - this.scrollOffset.y);
	}

	/**
	 * Tells whether the specified rectangle lies within the viewport, less the
	 * header and footer offsets.
	 * 
	 * @param r
	 *            Rect to test
	 * @return boolean indicating whether the viewport contains the rectangle
	 */
	public final boolean ensureVisible(final Rect r) {
		boolean result = false;

		final Rect viewBnds = getViewport();
		// The height loses header and footer while the origin stays at scrollOffset, so r must be
		// in content coordinates. Example: height 100, header 10, footer 20 gives a tested height
		// of 70.
		viewBnds.size.height -= (this.footerOffset + this.headerOffset);

		result = viewBnds.containsRect(r);

		return result;
	}

	public final void scrollVisible(final Rect r) {
		if (r != null) {
			if (ensureVisible(r)) {
				// already visible
				return;
			}

			int snapDy = 0;
			int snapDx = 0;

			final Rect viewBnds = getViewport();
			final int xScrollOffsetOld = this.scrollOffset.x;
			final int yScrollOffsetOld = this.scrollOffset.y;
			
			final int dx = r.origin.x - xScrollOffsetOld;
			final int dy = r.origin.y - yScrollOffsetOld;

			// Scrolling down goes only as far as r's bottom overflows, plus headerOffset, and
			// never past r's top. Example: offset 0, height 100, r at y 150 with height 30, header
			// 0: bottomDy is 80, so the offset becomes 80.
			if (dy > 0) {
				final int amount = dy;
				snapDy = 0;

				int bottomDy = r.getBottom() - viewBnds.getBottom();
				
				// only apply the offset when it is smaller than the view height
				if(this.headerOffset < getHeight()) {
					bottomDy += this.headerOffset;
				}

				if (bottomDy > 0) {
					snapDy = Math.min(amount, bottomDy);
				}
			} else {
				// only apply the offset when it is smaller than the view height
				if (this.footerOffset < getHeight()){
					snapDy = dy - this.footerOffset;
				} else {
					snapDy = dy;
				}
			}

			if (dx > 0) {
				final int amount = dx;
				snapDx = 0;

				int rightDx = r.getRight() - viewBnds.getRight();

				if (rightDx > 0) {
					snapDx = Math.min(amount, rightDx);
				}
			} else {
				// Horizontally, content to the left snaps the viewport's left edge to r's left
				// edge, with no offsets.
				snapDx = dx;
			}

			if (snapDx != 0 || snapDy != 0) {
				this.scrollOffset.x += snapDx;
				this.scrollOffset.y += snapDy;

				clampOffset();
				
				moveChildren(xScrollOffsetOld - this.scrollOffset.x, yScrollOffsetOld - this.scrollOffset.y);
			}
		}
	}

    public final void scrollToComponent(final Widget2 component) {
        if (component != null) {
            final Rect r = component.getBounds();
            r.origin.x = 0;
            r.origin.y = 0;

            // Maps the component's origin into this view's coordinates; for descendants the scroll
            // offset is added back, because moveChildren has shifted them by its negative.
            r.origin = component.mapPoint(r.origin, this);

            if (isAncestorOf(component)) {
                final Point scrollOff = getScrollOffset();
                r.origin.y += scrollOff.y;
                r.origin.x += scrollOff.x;
            }

			centerOn(r);
        }
    }

    public final void centerOn(final Rect r) {
        if (r != null) {
            int dx = 0;
            int dy = 0;

           final int xScrollOffsetOld = this.scrollOffset.x;
           final int yScrollOffsetOld = this.scrollOffset.y;
           
            final Rect vr = getBounds();

            // to account for offset fields
            int y = 0;
            // Header and footer are only subtracted when each is smaller than the view height.
            if (this.footerOffset < getHeight()) {
                vr.size.height -= this.footerOffset;
                y += this.footerOffset;
            }

            if (this.headerOffset < getHeight()) {
                vr.size.height -= this.headerOffset;
            }

            // Example: height 200, header 20, footer 30 gives 150 usable pixels starting at 30; r
            // 50 tall centers at 30 + 50 = 80, so r at y 500 with offset 0 needs dy 420, before
            // clamping.
            final int snapToY = y + ((vr.size.height - r.size.height) / 2);
            dy = r.origin.y - snapToY - yScrollOffsetOld;
			this.scrollOffset.y += dy;

			final int snapToX = (vr.size.width - r.size.width) / 2;
            dx = r.origin.x - snapToX - xScrollOffsetOld;
            this.scrollOffset.x += dx;

            clampOffset();

            moveChildren(xScrollOffsetOld - this.scrollOffset.x, yScrollOffsetOld - this.scrollOffset.y);
        }
    }

	/**
	 * Sets the bounds of this component, then clamps the scroll offset and
	 * moves the children to match.
	 * 
	 * @param bounds
	 *            a Rect containing the bounds
	 * @return the result of the superclass call
	 */
	public final boolean setBounds(final Rect bounds) {
		// The superclass runs first so clampOffset sees the new size, which sets the maximum
		// offset.
		final boolean ret = super.setBounds(bounds);
		
		final int xScrollOffsetOld = this.scrollOffset.x;
		final int yScrollOffsetOld = this.scrollOffset.y;
		
		clampOffset();
		
		moveChildren(xScrollOffsetOld - this.scrollOffset.x, yScrollOffsetOld - this.scrollOffset.y);
		
		return ret;
	}

    private void clampOffset() {
		final Rect bounds = getBounds();
		
        this.scrollOffset.x = Math.max(0, this.scrollOffset.x);
        // Example: content 500 wide and bounds 200 allow offsets 0 to 300; content narrower than
        // the bounds allows only 0.
        this.scrollOffset.x = Math.min(this.scrollOffset.x, Math.max(0, this.contentSize.width - bounds.size.width));

        this.scrollOffset.y = Math.max(0, this.scrollOffset.y);
        this.scrollOffset.y = Math.min(this.scrollOffset.y, Math.max(0, this.contentSize.height - bounds.size.height));
    }

    public final void setViewSizeFrom(final Size sz) {
        setViewSize(sz.width, sz.height);
    }
	
	public final void setViewSize(final int w, final int h) {
	    boolean changed = false;

	    // Unchanged sizes are a no-op, so no relayout or repaint is requested.
	    if((w != this.contentSize.width) || (h != this.contentSize.height)) {
            changed = true;
        }

	    if(changed){
			this.contentSize.width = w;
			this.contentSize.height = h;

			final int xScrollOffsetOld = this.scrollOffset.x;
		    final int yScrollOffsetOld = this.scrollOffset.y;
			
			clampOffset();
			
			moveChildren(xScrollOffsetOld - this.scrollOffset.x, yScrollOffsetOld - this.scrollOffset.y);
		    markLayoutDirty();
			requestRepaint();
	    }
	}

	public final Size getContentSize() {
		return new Size(this.contentSize);
	}
	
	public final int getContentHeight() {
		return this.contentSize.height;
	}
	
	public final int getContentWidth() {
		return this.contentSize.width;
	}

	public final Point getScrollOffset() {
		return new Point(this.scrollOffset);
	}

	public final Rect getViewport() {
		// The bounds' size placed at scrollOffset, giving the visible region in content
		// coordinates.
		final Rect vp = getBounds();

		vp.origin.copyFrom(this.scrollOffset);

		return vp;
	}

    public final void paintOverlay(final Graphics g, final Rect clip) {
    	if(this.hideScheduled || this.showIndicators){
    		final Rect bounds = getBounds();
    		
    		if (bounds.size.width < this.contentSize.width || bounds.size.height < this.contentSize.height) {
    			final int color = argbColor();

    			int diff = 0;
    			int barPos = 0;
    			int barDim = 0;
    			double lengthOfBar = 0;
    			
    			// length of the vertical indicator track
    			int top = bounds.size.height - this.viewState;

    			if(Config.fullHeightIndicators) {
    			    top = bounds.size.height;
    			}

    			// calculate and paint vertical scroll indicator
    			if (bounds.size.height < this.contentSize.height) {
    				final double ratio = ((double) top) / this.contentSize.height;
    			    lengthOfBar = (int) (top * ratio);

    			    // Bars are at least 10 px long and 2 px thick, drawn 4 px in from the right or
    			    // bottom edge.
    			    lengthOfBar = Math.max(10.0, lengthOfBar);

    			    diff = top - (int) lengthOfBar;

    			    final double denominator = this.contentSize.height - bounds.size.height;
    			    barPos = (int) (diff * (this.scrollOffset.y / denominator));
    			    barDim = (int) lengthOfBar;

    			    Widget2.fillRectArgb(g, color, bounds.size.width - 4, barPos, 2, barDim);
    			}

    			// calculate and paint horizontal indicator
			    if (bounds.size.width < this.contentSize.width) {
			        // The horizontal track uses the full width, without viewState.
			        final double ratio = (double) bounds.size.width / (double) this.contentSize.width;
                   
				    lengthOfBar = (int) (bounds.size.width * ratio);
				    lengthOfBar = Math.max(10.0, lengthOfBar);

				    diff = bounds.size.width - (int) lengthOfBar;

				    final double denominator = this.contentSize.width - bounds.size.width;
				    barPos = (int) (diff * (this.scrollOffset.x / denominator));
				    barDim = (int) lengthOfBar;

				    Widget2.fillRectArgb(g, color, barPos, bounds.size.height - 4, barDim, 2);
			    }
            }
        }
    }
    
	/**
	 * Change the position of all child widgets relative to this one by
	 * <code>dx,dy</code>.
	 * 
	 * @param dx
	 *            amount to move all children horizontally
	 * @param dy
	 *            amount to move all children vertically
	 */
	public void moveChildren(final int dx, final int dy) {
        // A zero move skips both the child updates and the repaint.
        if (dx != 0 || dy != 0) {
			final Vector childVec = this.children;
			final int numChildren = childVec.size();

			for (int i = 0; i < numChildren; ++i) {
				final Widget2 child = (Widget2) childVec.elementAt(i);
				final Rect childBounds = child.getBounds();

				childBounds.origin.x += dx;
				childBounds.origin.y += dy;

				child.setBounds(childBounds);
			}

			requestRepaint();
		}
	}

    public void layoutChildren() {
        super.layoutChildren();

        moveChildren(0, 0);
    }

	private void scheduleHideTask() {
        if (this.hideScheduled && this.hideTimerTask == null) {
			this.hideTimerTask = new HideIndicatorsTask(this);
			// Indicators hide 500 ms after this; the task is kept so scrollBy can cancel it.
			Config.timer.schedule(this.hideTimerTask, 500);
		}
	}

	private boolean isHideScheduled() {
		return Config.timer.isScheduled(this);
	}

	private void cancelHideTask() {
		// Cancels this view's fling runnable; only if that cancel reports true is the hide
		// countdown started.
		if (Config.timer.cancel(this)) {
			scheduleHideTask();
		}
	}

	private void stopOrDecelerate() {
		// The fling ends once both velocities are below 10 px/s; from 1000 at 0.9 per tick that
		// takes about 44 ticks, roughly 4.4 s at 100 ms each.
		if (Math.abs(this.xOrigVel) < 10.0f && Math.abs(this.yOrigVel) < 10.0f) {
            cancelHideTask();
		} else {
            decelerate();
		}
	}
	
	public final void run() {
		// While no fling is running, a pointer that has rested for holdDelay since its last move
		// gets a velocity; a non-zero one starts the fling, otherwise the runnable is cancelled.
		if (!this.flinging && this.lastTouchTime > 0 && System.currentTimeMillis() - this.lastTouchTime >= this.holdDelay) {
			computeVelocity();
			
			if (this.xOrigVel != 0 || this.yOrigVel != 0) {
				this.flinging = true;
			} else {
				cancelHideTask();
			}
		}

		if (this.flinging) {
			stopOrDecelerate();
		}
	}

    private void scheduleFling() {
        cancelHideTask();
        Config.timer.scheduleRepeating(this, 0, 100);
    }
    
	private void decelerate() {
		// Runs holding FocusManager's lock B monitor and lock A around the scroll.
		synchronized(FocusManager.getLockB()) {
			// A view that is not showing gets zero velocity, so the next tick stops the fling.
			if (!this.isShowing()) {
				this.xOrigVel = 0.0;
				this.yOrigVel = 0.0;
			} else {
				// Example: 1000 becomes 900, so this tick scrolls 90 px; the int cast truncates,
				// so velocities under 10 px/s scroll 0 px.
				xOrigVel *= 0.9f;
				yOrigVel *= 0.9f;
				
				FocusManager.getLockA().lock();
				try {
					// A scroll that changes nothing, at an edge or after truncation to zero,
					// starts the hide countdown while the velocity keeps decaying.
					if (!scrollBy((int) (xOrigVel / 10.0), (int) (yOrigVel / 10.0))) {
						if (this.hideScheduled) {
							scheduleHideTask();
						}
					}
				} finally {
					FocusManager.getLockA().unlock();
				}
			}
		}
	}

    public boolean onKeyPress(final int source, final int key) {
    	boolean ret = false;
    	
        int dx = 0;
        int dy = 0;

        // Key 0 scrolls down, 1 up, 2 left and 3 right by scrollStep; other keys return false.
        switch (key) {
        case 0:
        	dy = this.scrollStep;
        	break;

        case 1:
            dy = -1 * this.scrollStep;
            break;

        case 2:
            dx = -1 * this.scrollStep;
            break;
            
        case 3:
            dx = this.scrollStep;
            break;
        }
        
        if (dx != 0 || dy != 0) {
        	ret = this.scrollBy(dx, dy);
        }

        return ret;
    }

    /**
     * Static accessors that let HideIndicatorsTask read and change the indicator state and lock.
     */
    public final static Semaphore getHideLock(final ScrollView view) {
    	return view.hideScrollIndicatorLock;
    }

    public final static boolean isIndicatorVisible(final ScrollView view) {
        return view.hideScheduled;
    }

    public final static void setIndicatorVisible(final ScrollView view, final boolean isVisible) {
        view.hideScheduled = isVisible;
    }
}
