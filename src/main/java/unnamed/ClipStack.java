package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Graphics;

public final class ClipStack {
    /**
     * Entries are shifted by the Graphics translation in effect when pushed, so they stay
     * comparable across translations.
     */
    private static Stack clipStack = new Stack();

    /**
     * Pushes a rectangle representing the new clip.
     * Make sure the rect is valid before using this.
     * @param g Graphics
     * @param r Clip
     */
    public static final void pushClip(Graphics g, Rect r) {
        int x = g.getTranslateX();
        int y = g.getTranslateY();
        // Allowing only one clip
        clipStack.removeAllElements();
        Rect newClip = new Rect(r);
        newClip.setPosition(x, y);
        clipStack.push(newClip);
        // Now for the native implementation instance!
        g.setClip(r.origin.x, r.origin.y, r.size.width, r.size.height);
    }

    /**
     * Pushes a rectangle representing the intersection of the given rectangle
     * with the current clip.
     * @param g Graphics
     * @param r Clip
     */
    public static final void intersectClip(Graphics g, Rect r) {
        int x = g.getTranslateX();
        int y = g.getTranslateY();
        // Needs a prior pushClip; peek on an empty stack throws EmptyStackException.
        Rect clip = (Rect) clipStack.peek();
        Rect newClip = new Rect(r);
        newClip.setPosition(x, y);

        // Set current clip to the intersection of the given clip rectangle.
        clip = clip.intersection(newClip);
        clipStack.push(clip);
        // Now for the native implementation instance!
        g.setClip(clip.origin.x - x, clip.origin.y - y, clip.size.width, clip.size.height);
    }

    public static final Rect peekClip(Graphics g) {
        int x = g.getTranslateX();
        int y = g.getTranslateY();

        Rect peekClip = null;
        if (clipStack.size() > 0) {
            // A copy is returned, so callers cannot alter the stored entry.
            peekClip = new Rect((Rect) clipStack.peek());
        }

        if (peekClip != null) {
            peekClip.setPosition(-x, -y);
        }

        return peekClip;
    }

    public static final Rect popClip(Graphics g) {
        int sz = clipStack.size();
        int x = g.getTranslateX();
        int y = g.getTranslateY();
        Rect popClip = null;
        // Restores the previous entry as the Graphics clip.
        if (sz > 1) {
            popClip = (Rect) clipStack.pop();
            Rect oldClip = (Rect) clipStack.peek();
            g.setClip(oldClip.origin.x - x, oldClip.origin.y - y, oldClip.size.width, oldClip.size.height);
        } else if (sz == 1) {
            // Removed clip should be set to the last entry but left in the stack.
            popClip = new Rect((Rect) clipStack.peek());
        }

        if (popClip != null) {
            popClip.setPosition(-x, -y);
        }

        return popClip;
    }
}
