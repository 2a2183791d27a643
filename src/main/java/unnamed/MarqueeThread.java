package unnamed;

/**
 * Thread that advances a Label's marquee offset every 60 ms while the marquee
 * is active and this thread is the label's current one. Its state is read and
 * changed under the label's marquee lock.
 */
public final class MarqueeThread extends Thread {
    private final Label label;

    MarqueeThread(final Label label) {
        super();

        this.label = label;
    }
    
    public final void run() {
        // Checked unlocked only to decide whether to sleep; checked again under the lock
        // afterwards, since stopMarquee may run during the sleep.
        while (Label.getMarqueeTextWidth(this.label) > 0 && Label.getMarqueeThread(this.label) == this && Label.isMarqueeActive(this.label)) {
            try {
                Thread.sleep(60);
            } catch (InterruptedException ie) {
                // keep scrolling
            }

            Label.getMarqueeLock(this.label).lock();

            try {
                if (Label.getMarqueeTextWidth(this.label) > 0 && Label.getMarqueeThread(this.label) == this && Label.isMarqueeActive(this.label)) {
                    // 3 px every 60 ms, leftwards; below 0 the offset wraps by one cycle. Example:
                    // width 200, gap 30, offset 1 becomes -2, then 228.
                    Label.setMarqueeOffset(this.label, Label.getMarqueeOffset(this.label) - 3);
                    if (Label.getMarqueeOffset(this.label) < 0) {
                        final int cycle = Label.getMarqueeTextWidth(this.label) + Label.getMarqueeGap(this.label);
                        
                        Label.setMarqueeOffset(this.label, cycle + Label.getMarqueeOffset(this.label));
                    }

                    this.label.requestRepaint();
                    continue;
                }

                // Once stopped, one last repaint draws the plain text, then the thread ends.
                this.label.requestRepaint();
            } finally {                  
                Label.getMarqueeLock(this.label).unlock();
            }

            return;
        }
    }
}
