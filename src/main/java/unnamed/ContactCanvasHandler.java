package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Forwards painting, size changes and input to the shared ScreenManager2. Every input handler
 * returns true, so input never goes further.
 */
public final class ContactCanvasHandler extends BaseListItem
{
    
    private FocusManager canvas = FocusManager.getInstance();

    public final void paint(Graphics g, Rect clipRect)
    {
        canvas.paint(g);
    }

    public final void dispatch(Size size)
    {
        canvas.sizeChanged(size.width, size.height);
    }

    public final boolean onPress(int x, int y)
    {
        // Press, release and long-press are the key hooks (Widget passes (action, key)) and go on
        // as (key, action); the drag handlers are the pointer hooks and pass (x, y).
        canvas.pointerPressed(y, x);
        return true;
    }

    public final boolean onRelease(int x, int y)
    {
        canvas.pointerDragged(y, x);
        return true;
    }

    public final boolean onLongPress(int x, int y, long held)
    {
        canvas.pointerReleased(y, x);
        return true;
    }

    public final boolean onDragStart(Point fromPoint)
    {
        canvas.pressKey(fromPoint.x, fromPoint.y);
        return true;
    }

    public final boolean onDragEnd(Point toPoint)
    {
        canvas.tapKey(toPoint.x, toPoint.y);
        return true;
    }

    public final boolean onDragMove(Point toPoint)
    {
    	canvas.moveTo(toPoint.x, toPoint.y);
    	return true;
    }
}
