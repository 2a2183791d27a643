/*
 * A widget that serves as its own scene, starts disabled, and on onShown enables itself, repaints
 * and pushes itself as a focus layer. onResult takes the first touch of a batch whose startFlag is
 * 0, hit-tests it, and redispatches a copy with coordinates mapped into the widget hit.
 * paintOverlay draws free and total heap figures at the top right while the static showMemory flag
 * is set. The focus manager stands in as its parent.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MemoryDebugScreen extends Widget2
{
    public int debugLevel = 0;
    /** Whether or not to draw the memory usage overlay */
    private static boolean showMemory = false;
    //--------------
    private Widget2 activeScreen = null;

    //---------------------------------------------------------------------------
    public MemoryDebugScreen()
    {
        super.setDisabled(true);
        // Acts as its own scene and stays disabled until onShown.
        super.scene = this;
    }

    //---------------------------------------------------------------------------
    public final void onShown()
    {
        super.setDisabled(false);
        super.requestRepaint();
        FocusManager.getInstance().pushLayer(this);
    }

    //---------------------------------------------------------------------------
    public final void onResult(EventMessage eventBatch)
    {
        // Only batches with startFlag 0 and at least one item are rerouted, and only the first
        // touch is used.
        if (eventBatch != null && eventBatch.startFlag == 0)
        {
            Vector e = null;
            if ((e = eventBatch.items) != null && e.size() > 0)
            {
                TouchEvent savedEvent = (TouchEvent)e.elementAt(0);
                Point savedPoint = savedEvent.locationIn(null);
                Widget2 savedWidget;
                if ((savedWidget = hitTest(savedPoint, eventBatch)) != null)
                {
                    // The touch is rebuilt with coordinates local to the widget hit, keeping
                    // phase, tap count and time, and sent in a new batch with the original flags
                    // and timestamp.
                    Point mappedPoint = super.mapPoint(savedPoint, savedWidget);
                    TouchEvent mappedEvent = new TouchEvent(savedEvent.phase, savedWidget, this, savedEvent.tapCount, mappedPoint.x, mappedPoint.y, savedEvent.time);
                    savedWidget.dispatchEvent(new EventMessage(eventBatch.startFlag, eventBatch.endFlag, eventBatch.timestamp, mappedEvent));
                }
            }
        }
    }

    //---------------------------------------------------------------------------
    public final Component getParent()
    {
        return FocusManager.getInstance();
    }

    public final void paintOverlay(Graphics g, Rect clip)
    {
        Rect b = null;
        if (showMemory)
        {
            b = getBounds();
            g.setColor(0xffffff);
            String memStats = new StringBuffer(String.valueOf(Runtime.getRuntime().freeMemory()))
              .append("/")
              .append(Runtime.getRuntime().totalMemory())
            .toString();
            int textWidth = TextRenderer.textWidth(memStats, 1);
            // Right-aligned white box and text. Example: width 240 and text width 60 put the box
            // at x 176, 64 wide, and the text at x 178.
            g.fillRoundRect(b.size.width - 4 - textWidth, 0, textWidth + 4, TextRenderer.glyphWidth(1) + 4, 6, 6);
            TextRenderer.drawString(memStats, 1, g, b.size.width - 2 - textWidth, 2);
        }
    }
    //---------------------------------------------------------------------------
    public final boolean hasActiveScreen()
    {
        if (this.activeScreen == null || this.activeScreen.disabled == true)
        {
            return false;
        }
        return true;
    }
    //---------------------------------------------------------------------------
    public final void refreshActive()
    {
        if (hasActiveScreen())
        {
            this.activeScreen.setBounds(getBounds());
        }
    }
    //---------------------------------------------------------------------------
}
