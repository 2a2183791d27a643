package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Canvas scene component: the one object ScreenManager hosts (its scene). It keeps its bounds,
 * forwards paint and size changes, and turns the raw key and pointer calls of the canvas into
 * the ToggleComponent hooks: key pressed/released/repeated (action, key) become
 * onPress/onRelease/onLongPress, pointer pressed/dragged/released become
 * onDragStart/onDragMove/onDragEnd.
 */
public abstract class Widget
{
    public Rect bounds = new Rect();

    public abstract void paint(Graphics g, Rect clipRect);

    public abstract boolean onPress(int x, int y);

    public abstract boolean onRelease(int x, int y);

    public abstract boolean onLongPress(int x, int y, long startTs);

    public abstract boolean onDragStart(Point startPt);

    public abstract boolean onDragMove(Point pt);

    public abstract boolean onDragEnd(Point pt);

    /** Size change hook. */
    public void dispatch(Size size)
    {
    }

    public void attach()
    {
    }

    public void detach()
    {
    }

    public final void setSize(Size size)
    {
        bounds.size.copyFrom(size);
        dispatch(bounds.size);
    }

    public final void setPosition(Point position)
    {
        bounds.origin.copyFrom(position);
    }

    public final void paintContent(Graphics g, Rect clipRect)
    {
        paint(g, clipRect);
    }

    public final void onPointerPressed(Point pt)
    {
        onDragStart(pt);
    }

    public final void onPointerDragged(Point pt)
    {
        onDragMove(pt);
    }

    public final void onPointerReleased(Point pt)
    {
        onDragEnd(pt);
    }

    public final void keyPressed(int action, int key)
    {
        onPress(action, key);
    }

    public final void keyReleased(int action, int key)
    {
        onRelease(action, key);
    }

    public final void keyRepeated(int action, int key, long timeStamp)
    {
        onLongPress(action, key, timeStamp);
    }
}
