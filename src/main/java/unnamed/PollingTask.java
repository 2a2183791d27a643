/*
 * Background loop that every three seconds resets the status handler, flushes presence, then
 * clears and flushes the status handler on the shared client. It stops when running is set false
 * or when the thread is interrupted.
 */
package unnamed;

public final class PollingTask implements Runnable {
    private ImClient app;
    public volatile boolean running = false;

    public final void run() {
        // Set here, so clearing the flag before run starts has no effect.
        this.running = true;

        while(this.running) {
            try {
                Thread.sleep(3000L);
                this.refresh();
            } catch (InterruptedException e) {
                this.running = false;
                break;
            } catch (Exception e) {
                e.printStackTrace();
                DebugLog.logException(e);
            }
        }

    }

    private void refresh() throws InterruptedException {
        this.app.statusHandler.reset();
        this.app.presence.flush();
        this.app.statusHandler.clearAll();
        this.app.statusHandler.flush();
    }

    public PollingTask(ImClient app) {
        this.app = app;
    }
}
