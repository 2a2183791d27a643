/*
 * Runs as a worker loop that takes requests from queue one at a time and awaits each before taking
 * the next. queue must be set before the thread starts. While Config.paused is set, it sleeps
 * instead of taking requests.
 */
package unnamed;

public final class RequestProcessor implements Runnable
{
   public BlockingQueue queue;
//---------------------------------------------------------------------------
   public void run()
   {
      if (queue == null) {
         throw new RuntimeException("queue must be set before starting processor");
      }
      while (true)
      {
         try
         {
            while (true)
            {
               if (! Config.paused) {
                  processNext();
               } else {
                  // While paused, checks the flag again every 5.5 seconds.
                  Thread.sleep(5500);
               }
            }
         } catch (InterruptedException e) {
            // Restores the interrupt flag and leaves the loop; any other exception is logged and
            // the loop goes on.
            Thread.currentThread().interrupt();
            break;
         } catch (Exception e) {
            DebugLog.logAt("Oops! exception caught in RequestProcessor::runLoop", 21);
            DebugLog.logException(e);
         }
      }
   }
//---------------------------------------------------------------------------
   private void processNext()
      throws InterruptedException
   {
      Awaitable request = (Awaitable)queue.take();
      request.await();
   }
//---------------------------------------------------------------------------
}
