/*
 * Marquee ticker: every 100 ms it moves the owner's scrollOffset left by 3 pixels and requests a
 * repaint. It runs while the owner has textWidth above 0, is scrolling and still holds this
 * thread.
 */
package unnamed;

public final class ScrollThread extends Thread {
    public final ContactListItem owner;

    ScrollThread(ContactListItem contactListItem) {
        this.owner = contactListItem;
    }

    public final void run() {
        while ((ContactListItem.getTextWidth(this.owner) > 0) && (ContactListItem.getScrollThread(this.owner) == this) && ContactListItem.isScrolling(this.owner)) {
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
            }
            ContactListItem.getScrollLock(this.owner).lock();
            try {
                // The conditions are checked again under the lock, so a stop during the sleep ends
                // the loop after one last repaint.
                if (ContactListItem.getTextWidth(this.owner) > 0
                        && ContactListItem.getScrollThread(this.owner) == this
                        && ContactListItem.isScrolling(this.owner)) {
                    ContactListItem.setScrollOffset(this.owner,
                            ContactListItem.getScrollOffset(this.owner) - 3);
                    if (ContactListItem.getScrollOffset(this.owner) < 0) {
                        // Wraps within one period: with textWidth 200, spacerWidth 10 and offset
                        // 1, the step gives -2, which becomes 208.
                        ContactListItem.setScrollOffset(this.owner,
                                ContactListItem.getTextWidth(this.owner)
                                        + ContactListItem.getSpacerWidth(this.owner)
                                        + ContactListItem.getScrollOffset(this.owner));
                    }
                    this.owner.requestRepaint();
                } else {
                    this.owner.requestRepaint();
                    return;
                }
            } finally {
                ContactListItem.getScrollLock(this.owner).unlock();
            }
        }
    }
}
