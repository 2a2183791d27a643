package unnamed;

/**
 * Lock object that implements not just locking, but require balanced recursive locking/unlocking by the owner thread.
 */
public final class Semaphore
{
    /**
     * owner is null while the lock is free. holdCount counts the owner's nested holds and is 0
     * whenever owner is null.
     */
    private Thread owner = null;
    private int holdCount = 0;
    private String name = "";

    /**
     * Create a named lock.
     */
    public Semaphore(final String name)
    {
        this.name = name;
    }

    /**
     * A string representation of the lock.
     *
     * @return The name of the lock.
     */
    public final String toString()
    {
        return "Semaphore \"" + name + "\"";
    }

    /**
     * Try to lock.  Doesn't block.
     *
     * @return If the lock was acquired successfully, returns <code>true</code>, otherwise <code>false</code>.
     */
    public final synchronized boolean tryLock()
    {
        // A zero timeout never waits: the lock is taken only if it is free, already held by the
        // caller, or held by a dead thread.
        return tryLock(0);
    }

    /**
     * Try to lock, with a timeout.
     *
     * @param timeout the maximum amount of time to spend waiting for the lock before returning.
     * @return If the lock was acquired successfully, returns <code>true</code>, otherwise <code>false</code>.
     */
    public final synchronized boolean tryLock(long timeout)
    {
        return this.acquire(true, timeout);
    }

    /**
     * Lock.  Returns only when successfully locked.  Logs a deadlock warning while blocked for a long time.
     */
    public final synchronized void lock()
    {
        this.acquire(false, 0);
    }


    /**
     * Acquires the lock, waiting while another live thread owns it and logging a
     * warning when the contention persists.
     *
     * @param useTimeout whether to enforce the use of the given timeout limit.
     * @param timeout the maximum number of milliseconds to spend waiting when <code>useTimeout</code> is set; zero or less doesn't wait.
     * @return <code>true</code> if the lock is acquired, otherwise <code>false</code>.
     */
    private boolean acquire(boolean useTimeout, long timeout)
    {
        // Every caller is synchronized, so this runs under the object's monitor; wait() below
        // releases it so unlock() can run.
        boolean result = false;
        Thread currentThread = Thread.currentThread();
        int retryCount = 0;
        int contention = 0;

        // Retry up to 5 times in the case of any exception being thrown
        while (retryCount >= 0 && retryCount < 6)
        {
            // Six attempts in all: the first plus up to five after an exception. A pass that ends
            // without an exception leaves at 396.
            try
            {
                // Detect an abandoned lock: if the owner thread is no longer
                // alive, discard it so the lock can be claimed.

                if (null != owner && // Someone owns the semaphore.
                        !owner.isAlive()) // But it's not a real thread.
                {
                    // Discard the invalid locker info.
                    owner = null;
                    holdCount = 0;
                }

                if (owner == currentThread)  // we already have the lock.
                {
                    // Each extra hold needs its own unlock() before another thread can take the
                    // lock.
                    ++holdCount;
                    result = true;
                }
                else
                {
                    // Waiting happens for lock() and for a positive timeout. tryLock with a
                    // timeout of zero or less goes straight to the single check at 388.
                    if (!useTimeout || (useTimeout && timeout > 0))
                    {
                        // Already locked by someone else.
                        long startTime = System.currentTimeMillis();

                        // These objects are unused.
                        Object spinTimer = null;
                        Object startTimer = null;

                        // unlock() calls notify(), which wakes one waiter; owner is re-checked
                        // because another thread may take the lock first.
                        while (null != owner) // While still locked.
                        {
                            // contention counts finished waits, so warnings start on the third
                            // pass: about 4 s into lock() and about 2 s into a timed tryLock.
                            // After that one is logged per pass.
                            if (contention > 1) // Waited more than once already: complain.
                            {
                                // This is very likely to indicate a deadlock.
                                String currentThreadName = currentThreadName();
                                String ownerName = ownerName();
                                DebugLog.log(
                                        "Deadlock Warning: Thread \"" + currentThreadName + "\" trying to acquire Semaphore \"" + name +
                                                "\".  Currently owned by Thread \"" + ownerName +
                                                "\"");
                            }

                            try
                            {
                                // The timeout is only checked after each wait. Example:
                                // tryLock(1500) checks at about 1000 ms, then gives up at about
                                // 2000 ms unless woken sooner.
                                if (timeout <= 0) // No timeout given
                                {
                                    wait(2000);
                                }
                                else // There is a timeout to wait for
                                {
                                    wait(1000);
                                }
                            }
                            catch (InterruptedException wakeEarly)
                            {
                                // Woken early; try again.
                            }

                            contention++;

                            if (null != owner && !owner.isAlive()) // Owner ended without unlocking.
                            {
                                owner = null;
                                holdCount = 0;
                            }

                            // If we've got a timeout to comply with,
                            // then repeat until the timeout has expired.
                            if (useTimeout)
                            {
                                if (null != owner && (System.currentTimeMillis() - startTime) >= timeout)
                                {
                                    // The timeout has expired, our thread
                                    // can't wait any longer for the lock.
                                    String currentThreadName = currentThreadName();
                                    String ownerName = ownerName();
                                    DebugLog.log("TryLock expired: Thread \"" + currentThreadName + "\" trying to acquire Semaphore \"" + name + "\".  Currently owned by Thread \"" + ownerName + "\"");
                                    break;
                                }
                            }
                        }
                    }

                    // After a timed-out wait owner is still set, so result stays false.
                    if (null == owner) // We got the lock
                    {
                        owner = Thread.currentThread();
                        holdCount = 1;
                        result = true;
                    }
                }

                break;
            } // Try Block
            catch (Exception ex) // Unexpected Exception
            {
                DebugLog.logErrorWithMessage("Semaphore.lock sleeping for 500ms and then trying again up to 5 times. exception = ", ex);
                ++retryCount;

                // Pause for a moment, then retry
                try
                {
                    Thread.sleep(500);
                }
                catch (InterruptedException iex)
                {
                    // Do nothing...
                }
            } // Catch
        }
        return result;
    }

    /**
     * Get the name of the current thread or it's thread object's string representation (When <code>name</code> is blank).
     *
     * @return The name (or default string representation) of the current thread.
     */
    private String currentThreadName()
    {
        Thread currentThread = Thread.currentThread();
        String currentName = currentThread.getName();
        if (null == currentName || currentName.length() == 0)
            currentName = currentThread.toString();

        return currentName;
    }

    /**
     * Get the name of the owner thread or it's thread object's string representation (When <code>name</code> is blank).
     *
     * @return The name (or default string representation) of the owner thread.
     */
    private String ownerName()
    {

        // Requires a non-null owner; it is called only inside the wait loop, where owner was
        // non-null under the monitor.
        String currentName = owner.getName();
        if (null == currentName || currentName.length() == 0)
            currentName = owner.toString();

        return currentName;
    }

    /**
     * Unlock the lock.  The owner thread must call this method the same number of times that it has called any <code>lock</code> method, otherwise the lock stays held.
     */
    public final synchronized void unlock()
    {
        // Only the owner thread may unlock.
        if (owner == Thread.currentThread())
        {
            // Calls from a thread that does not own the lock change nothing and report nothing.
            if (holdCount > 0) // Safety against unbalancing unlock calls.
                --holdCount;

            if (holdCount == 0) // Have fully unlocked the Semaphore.
            {
                owner = null;
                notify(); // Any waiting thread can now own.
            }
        }
    }
}
