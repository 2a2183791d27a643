/*
 * A reentrant read/write lock keyed by Thread. readers and readerCounts are parallel lists of
 * reading threads and their hold counts, writer is the exclusive owner with writeHoldCount holds,
 * and pendingWriter marks a thread waiting for readers to drain, which keeps new readers out.
 * Every lock and unlock method is synchronized on this object; waiting happens in slices (2 s by
 * default), and before each check the claims of dead threads are dropped. A thread that is the
 * only reader may upgrade to writing, and each lock must be matched by an unlock from the same
 * thread.
 */
package unnamed;

import java.util.Vector;

public final class ReadWriteLock
{
    /**
     * Index i of readers and index i of readerCounts describe the same thread, so every removal
     * takes the same index from both.
     */
    public Vector readers;
    public IntList readerCounts;
    public Thread pendingWriter;
    public Thread writer;
    public int writeHoldCount;
    
    public ReadWriteLock(final String name) {
        this.readers = new Vector(5);
        this.readerCounts = new IntList(5, 5, false);
        this.pendingWriter = null;
        this.writer = null;
        this.writeHoldCount = 0;
    }
    
    /**
     * Threads that died while holding or awaiting the lock lose their claim, so they cannot block
     * others forever. The loop runs backwards so that removing an entry does not shift indices
     * still to be visited.
     */
    private void cleanupDeadThreads() {
        if (this.writer != null && !this.writer.isAlive()) {
            this.writer = null;
            this.writeHoldCount = 0;
        }
        if (this.pendingWriter != null && !this.pendingWriter.isAlive()) {
            this.pendingWriter = null;
            this.writeHoldCount = 0;
        }
        for (int size = this.readers.size(), i = size - 1; i >= 0; --i) {
            if (!((Thread)this.readers.elementAt(i)).isAlive()) {
                this.readers.removeElementAt(i);
                this.readerCounts.removeAt(i);
            }
        }
    }
    
    public final synchronized boolean lockWrite() {
        return this.lockWriteWithTimeout(false, 0L);
    }
    
    /**
     * The timeout bounds each wait slice, not the total wait: the loop retries until the lock is
     * taken, and interrupts are swallowed. The only false result comes with noWait while other
     * readers hold the lock.
     */
    public final synchronized boolean lockWriteWithTimeout(final boolean noWait, long timeout) {
        final Thread currentThread = Thread.currentThread();
        boolean waiting = true;
        Object blocker = null;
        if (timeout <= 0L) {
            timeout = 2000L;
        }
        while (waiting) {
            this.cleanupDeadThreads();
            final int size = this.readers.size();
            // Reentrant write: the owner just adds a hold, even if readers exist.
            if (this.writer == currentThread) {
                waiting = false;
                ++this.writeHoldCount;
            }
            else if (size != 0 && (size != 1 || this.readers.firstElement() != currentThread)) {
                if (noWait) {
                    return false;
                }
                // The first blocked writer claims pendingWriter, which stops new readers from
                // entering in lockReadWithTimeout, so the current readers can drain.
                if (this.pendingWriter == null || this.pendingWriter == currentThread) {
                    this.pendingWriter = currentThread;
                    for (int i = 0; i < size; ++i) {
                        if (this.readers.elementAt(i) != currentThread) {
                            if (blocker != this.readers.elementAt(i)) {
                                blocker = this.readers.elementAt(i);
                            }
                            break;
                        }
                    }
                }
                else {
                    // Another writer is already pending and waits for all readers to leave, this
                    // thread included, so a reader here would never get through and fails fast
                    // instead.
                    if (this.readers.contains(currentThread)) {
                        throw new IllegalArgumentException("Thread cannot acquire write lock while holding a non-exclusive read lock.");
                    }
                    if (this.pendingWriter != blocker) {
                        blocker = this.pendingWriter;
                    }
                }
            }
            else {
                // No other readers remain. The caller drops its pending mark, and it takes the
                // lock only if no other thread writes; otherwise it keeps waiting.
                if (this.pendingWriter == currentThread) {
                    this.pendingWriter = null;
                }
                if (this.writer == null || this.writer == currentThread) {
                    waiting = false;
                    this.writer = currentThread;
                    ++this.writeHoldCount;
                }
            }
            // The wait releases the monitor. It ends on notifyAll from an unlock, on the interrupt
            // sent from unlockRead, or when the slice runs out, and the loop then checks again.
            if (waiting) {
                try {
                    this.wait(timeout);
                }
                catch (InterruptedException ex) {}
            }
        }
        return true;
    }
    
    /**
     * Calls from threads other than the writer are ignored. Waiters are notified only when the
     * last hold is released; for example, two lockWrite calls need two unlockWrite calls.
     */
    public final synchronized void unlockWrite() {
        final Thread currentThread;
        if ((currentThread = Thread.currentThread()) == this.writer) {
            if (this.writeHoldCount > 0) {
                --this.writeHoldCount;
            }
            if (this.writeHoldCount == 0) {
                this.writer = null;
                this.notifyAll();
            }
        }
    }
    
    public final synchronized boolean lockRead() {
        return this.lockReadWithTimeout(false, 0L);
    }
    
    /**
     * A thread that already reads always gets another hold, even with a writer pending, so
     * reentrant reads cannot deadlock. A new reader is admitted only when no other thread writes
     * and no writer is pending; the writer itself may also read.
     */
    public final synchronized boolean lockReadWithTimeout(final boolean noWait, long timeout) {
        final Thread currentThread = Thread.currentThread();
        boolean waiting = true;
        if (timeout <= 0L) {
            timeout = 2000L;
        }
        while (waiting) {
            this.cleanupDeadThreads();
            final int index;
            if ((index = this.readers.indexOf(currentThread)) >= 0) {
                this.readerCounts.replaceAt(this.readerCounts.get(index) + 1, index);
                waiting = false;
            }
            else if ((this.writer == null || this.writer == currentThread) && this.pendingWriter == null) {
                this.readers.addElement(currentThread);
                this.readerCounts.append2(1);
                waiting = false;
            }
            if (waiting) {
                if (noWait) {
                    return false;
                }
                try {
                    this.wait(timeout);
                }
                catch (InterruptedException ex) {}
            }
        }
        return true;
    }
    
    /**
     * Releasing the last hold removes the entry. Unless the releaser is also the writer, a pending
     * writer left facing no readers, or only itself, is interrupted out of its wait to retry at
     * once, while other remaining readers mean it keeps waiting; with no pending writer, waiters
     * are notified once no readers remain.
     */
    public final synchronized void unlockRead() {
        final Thread currentThread;
        final int index;
        if ((index = this.readers.indexOf(currentThread = Thread.currentThread())) >= 0) {
            final int value;
            if ((value = this.readerCounts.get(index)) == 1) {
                this.readerCounts.removeAt(index);
                this.readers.removeElementAt(index);
                if (currentThread != this.writer) {
                    final int size = this.readers.size();
                    if (this.pendingWriter != null) {
                        if (size != 0 && (size != 1 || this.readers.firstElement() != this.pendingWriter)) {
                            return;
                        }
                        this.pendingWriter.interrupt();
                        this.pendingWriter = null;
                    }
                    else if (size == 0) {
                        this.notifyAll();
                    }
                }
            }
            else {
                // Holds remain, so only the count drops; for example, 3 becomes 2.
                this.readerCounts.replaceAt(value - 1, index);
            }
        }
    }
}
