package unnamed;

import java.util.Vector;

/**
 * Bounded FIFO shared by a producer and the command or response thread. put waits while the queue
 * is full, take waits while it is empty.
 */
public final class BlockingQueue {
    private final Vector items = new Vector();
    private final int capacity;

    public BlockingQueue(int capacity) {
        this.capacity = capacity;
    }

    public final synchronized void put(Object item) throws InterruptedException {
        while (this.items.size() >= this.capacity) {
            wait();
        }
        this.items.addElement(item);
        notifyAll();
    }

    /** Puts the item ahead of everything already waiting. */
    public final synchronized void putFirst(Object item) throws InterruptedException {
        while (this.items.size() >= this.capacity) {
            wait();
        }
        this.items.insertElementAt(item, 0);
        notifyAll();
    }

    public final synchronized Object take() throws InterruptedException {
        while (this.items.isEmpty()) {
            wait();
        }
        Object item = this.items.elementAt(0);
        this.items.removeElementAt(0);
        notifyAll();
        return item;
    }

    public final synchronized int size() throws InterruptedException {
        return this.items.size();
    }
}
