package unnamed;

/**
 * synchronization object, blocking until condition
 */
public interface Awaitable {
    /**
     * blocks until the condition is met
     * @throws InterruptedException
     */
    void await() throws InterruptedException;
};
