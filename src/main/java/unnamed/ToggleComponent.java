package unnamed;

/**
 * simple object with on/off states
 */
public abstract class ToggleComponent extends Widget
{
    /**
     * on or off state
     */
    public boolean active = false;

    /**
     * activation method
     */
    public final void activate() { active = true; }
    
    /**
     * deactivation method
     */
    public final void deactivate() { active = false; }
    /**
     * deactivate the current state if active
     */
    public final void deactivateIfActive() { if(active) deactivate(); }
    
    /**
     * pointer down handler, not handled by default
     * @param x coordinate where the event occurred
     * @param y coordinate where the event occurred
     */
    public boolean onPress(int x, int y) { return false; }
    
    /**
     * pointer up handler, not handled by default
     * @param x coordinate where the event occurred
     * @param y coordinate where the event occurred
     */
    public boolean onRelease(int x, int y) { return false; }
    
    /**
     * long press handler, not handled by default
     * @param x coordinate where the event occurred
     * @param y coordinate where the event occurred
     * @param startTs time of first event
     */
    public boolean onLongPress(int x, int y, long startTs) { return false; }
    
    /**
     * drag start handler, not handled by default
     * @param startPt point where the event occurred
     */
    public boolean onDragStart(Point startPt) { return false; }

    /**
     * drag move handler, not handled by default
     * @param pt point on drag move
     */
    public boolean onDragMove(Point pt) { return false; }

    /**
     * drag end handler, not handled by default
     * @param pt point where drag ends
     */
    public boolean onDragEnd(Point pt) { return false; }
}
