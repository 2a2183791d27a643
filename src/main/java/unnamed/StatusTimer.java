/*
 * Holds one service's status and mode. On each status change it cancels the pending StatusTask and
 * schedules a new one on the shared Config.timer, with a timeout chosen by the status group. When
 * the task fires, it posts a type 3 notification with the service id, but only if the status is
 * still in one of the timed groups.
 */
package unnamed;

import java.util.Hashtable;

public final class StatusTimer
{
  public static long DEFAULT_TIMEOUT = 60000L;

  public static long AWAY_TIMEOUT = 35000L;

  public static long IDLE_TIMEOUT = 35000L;

  private long defaultTimeout = DEFAULT_TIMEOUT;

  private long awayTimeout = AWAY_TIMEOUT;

  private long idleTimeout = IDLE_TIMEOUT;

  public int status = 0;

  public int mode = 0;

  public int serviceId = -1;

  private Runnable task;

  public StatusTimer(int serviceId)
  {
    this.serviceId = serviceId;
  }

  public final void setStatus(int status)
  {
    if (this.status != status)
    {
      // Codes 2, 3 and 1 always restart the default timeout. Codes 5, 6 and 4 restart it unless
      // they follow 2, 3 and 1 respectively; for example, going from 1 to 4 keeps the timer
      // started for 1 running.
      if ((status == 2) || ((status == 5) && (this.status != 2)) || (status == 3) || ((status == 6) && (this.status != 3)) || (status == 1) || ((status == 4) && (this.status != 1)))
      {
        if (task != null)
        {
          Config.timer.cancel(task);
        }
        // With a timeout of 0 or less, the old task is cancelled and nothing new is scheduled.
        if (defaultTimeout > 0L)
        {
          task = new StatusTask();
          Config.timer.schedule(task, defaultTimeout);
        }
      }
      else if ((status == 9) || (status == 10))
      {
        // Codes 9 and 10 use the idle timeout; 13 and 14 below use the away timeout.
        if (task != null)
        {
          Config.timer.cancel(task);
        }
        if (idleTimeout > 0L)
        {
          task = new StatusTask();
          Config.timer.schedule(task, idleTimeout);
        }
      }
      else if ((status == 13) || (status == 14))
      {
        if (task != null)
        {
          Config.timer.cancel(task);
        }
        if (awayTimeout > 0L)
        {
          task = new StatusTask();
          Config.timer.schedule(task, awayTimeout);
        }
      }
      else if ((status != 4) && (status != 5) && (status != 6) && (task != null))
      {
        // Any other code cancels the pending task, while 4, 5 and 6 arriving here leave it
        // running.
        Config.timer.cancel(task);
      }
      this.status = status;
    }
  }

  public final void setMode(int mode)
  {
    if (this.mode != mode)
    {
      this.mode = mode;
    }
  }

  private final class StatusTask implements Runnable
  {
    public final void run()
    {
      try
      {
        sendStatusNotification();
      }
      catch (Exception e)
      {
      }
    }

    private void sendStatusNotification()
    {
      int currentStatus;
      if (((currentStatus = StatusTimer.this.status) == 2) || (currentStatus == 5) || (currentStatus == 3) || (currentStatus == 6) || (currentStatus == 1) || (currentStatus == 4) || (currentStatus == 9) || (currentStatus == 10) || (currentStatus == 13) || (currentStatus == 14))
      {
        Hashtable hashtable = new Hashtable();
        hashtable.put("NOTI_PROP_SERVICE_ID", new Integer(StatusTimer.this.serviceId));
        RequestContext requestContext = new RequestContext(3, null, hashtable);
        NotificationManager.postNotification(requestContext);
      }
    }
  }
}
