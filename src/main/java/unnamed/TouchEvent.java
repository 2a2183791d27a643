package unnamed;

/**
 * Encapsulates the data for a touch event: its phase, tap count, time, target widget and location.
 * <P>
 * For efficiency, the <code>{@link Point}</code> encapsulating the location of the touch is
 * re-initialised instead of recreated.
 */
public final class TouchEvent {
    public int phase = 0;

    public int tapCount = 1;

    /**
     * This default is replaced by the time passed to the constructor.
     */
    public long time = System.currentTimeMillis();

    public Widget2 target = null;

    private MemoryDebugScreen origin = null;

    private Point location = null;

    /**
     * Construct a new touch object relative to the specified target. The location of the event is
     * not translated relative to another widget until requested -- see
     * {@link #locationIn(Widget2)}.
     * 
     * @param phase the touch phase, 0 to 4; other values leave the default phase.
     * @param target the component that is the target of this event.
     * @param origin the screen the location is relative to when no widget is given.
     * @param tapCount the number of taps.
     * @param x co-ordinate of the event relative to target.
     * @param y co-ordinate of the event relative to target.
     * @param time the time of the event.
     */
    public TouchEvent(int phase, Widget2 target, MemoryDebugScreen origin, int tapCount, int x,
            int y, long time) {
        this.tapCount = tapCount;
        // A phase outside 0 to 4 leaves the default 0.
        this.setPhase(phase);
        this.target = target;
        this.origin = origin;
        this.setLocation(x, y);
        this.time = time;
    }

    /**
     * Allows the init of the location Point using x and y.
     * 
     * @param x -- the x-coordinate of the event.
     * @param y -- the y-coordinate of the event.
     */
    private void setLocation(int x, int y) {
        // The Point is created once and then updated in place on later calls.
        if (this.location == null) {
            this.location = new Point(x, y);
        }
        this.location.x = x;
        this.location.y = y;
    }

    /**
     * Allows the init of the phase and prevents an invalid phase being set.
     * 
     * @param p -- the touch/tap event state of the <code>TouchEvent</code>.
     */
    private void setPhase(int p) {
        if (p < 0 || p > 4)
            // bail if the phase is invalid
            return;

        this.phase = p;
    }

    /**
     * Get the location of the event relative to <code>o</code>. If <code>o == target</code>, a
     * copy of the location is returned; otherwise the location is translated by the target into
     * <code>o</code>'s coordinates.
     * <P>
     * If <code>o == null</code>, the location is translated by the target relative to the origin
     * screen, or copied if there is no target.
     * <P>
     * 
     * @param o the object relative to which the event's location is to be calculated.
     * @return the location relative to o, or null if <code>o</code> and the origin are both null.
     */
    public final Point locationIn(Widget2 o) {
        // This returns null only when o and origin are both null and target is not; with no target
        // and o null, the location is copied.
        Point inv = null;
        // inv Point is always new.
        if (o == this.target) {
            // A copy is returned so callers cannot change the stored location.
            inv = new Point(this.location);
        } else if (o != null) {
            // translated to o coords; without a target the location is relative to the origin
            inv = (this.target != null ? this.target : this.origin).mapPoint(this.location, o);
        } else if (this.origin != null) {
            if (this.target != null) {
                // With an origin, the target maps the location relative to that screen; without a
                // target the location is already in device coordinates.
                inv = this.target.mapPoint(this.location, this.origin);
            } else {
                // not translated (device coords)
                inv = new Point(this.location);
            }

        }
        return inv;
    }

    public final String toString() {
        StringBuffer sb = new StringBuffer();
        sb.append("Touch[");
        sb.append(", phase=").append(this.phase);
        sb.append(", tapCount=").append(this.tapCount);
        sb.append(", time=").append(this.time);
        if (this.location != null) {
            sb.append(", loc.x=").append(this.location.x);
            sb.append(", loc.y=").append(this.location.y);
        }
        sb.append("]");
        return sb.toString();
    }
}
