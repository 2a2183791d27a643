/*
 * Keeps a static list of StatusTimer entries, one per service id, and maps named presence changes
 * and queries onto numeric status codes in them. Each setter takes a mode flag. With false it
 * changes the timer's status and, only when the value differs, posts a type 1 notification
 * carrying the service id. With true it only sets the timer's mode. Queries read status or mode
 * under the same flag, and several of them count two codes as one state.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class ServiceRegistry
{
  /**
   * Shared by every caller; entries are added here and never removed.
   */
  private static final Vector services = new Vector();

  public static final void addService(int serviceId)
  {
    // A repeated id is ignored, so each id has at most one timer.
    if (!hasService(serviceId))
      services.addElement(new StatusTimer(serviceId));
  }

  private static boolean hasService(int serviceId)
  {
    if (findService(serviceId) != null)
      return true;
    return false;
  }

  private static StatusTimer findService(int serviceId)
  {
    int i = 0;
    while (i < services.size())
    {
      StatusTimer timer;
      if ((timer = (StatusTimer)services.elementAt(i)).serviceId == serviceId)
        return timer;
      i++;
    }
    return null;
  }

  /**
   * Returns -1 for an unknown id. That value matches none of the codes the queries test, so they
   * all report false.
   */
  private static int getStatus(int serviceId, boolean mode)
  {
    StatusTimer timer;
    if ((timer = findService(serviceId)) != null)
    {
      if (mode)
        return timer.mode;
      return timer.status;
    }
    return -1;
  }

  private static void applyStatus(int serviceId, int value, boolean mode)
  {
    StatusTimer timer;
    if ((timer = findService(serviceId)) != null)
    {
      // Status changes go through StatusTimer.setStatus, which may schedule a timeout. Mode
      // changes are stored without a notification.
      if ((!mode) && (timer.status != value))
      {
        timer.setStatus(value);
        notifyStatus(serviceId, value);
      }
      else if (mode)
        timer.setMode(value);
    }
  }

  private static void notifyStatus(int serviceId, int status)
  {
    Hashtable hashtable;
    (hashtable = new Hashtable()).put("NOTI_PROP_SERVICE_ID", new Integer(serviceId));
    RequestContext requestContext = new RequestContext(1, null, hashtable);
    NotificationManager.postNotification(requestContext);
  }

  /**
   * Stores status 0, the same value setNormal writes.
   */
  public static final void setIdle(int serviceId)
  {
    setNormal(serviceId, false);
  }

  public static final void setNormal(int serviceId, boolean mode)
  {
    applyStatus(serviceId, 0, mode);
  }

  /**
   * Stores status 1 through setAway, and isOnline counts that code as online.
   */
  public static final void clearAway(int serviceId)
  {
    setAway(serviceId, false);
  }

  public static final void setAway(int serviceId, boolean mode)
  {
    applyStatus(serviceId, 1, mode);
  }

  public static final boolean isOnline(int serviceId)
  {
    return isOnlineState(serviceId, false);
  }

  /**
   * Online means status 1 or 4; for example, after setAway stores 1, isOnline returns true.
   */
  public static final boolean isOnlineState(int serviceId, boolean mode)
  {
    int status;
    if (((status = getStatus(serviceId, mode)) == 1) || (status == 4))
      return true;
    return false;
  }

  public static final boolean isBusy(int serviceId)
  {
    return isBusyState(serviceId, false);
  }

  public static final boolean isBusyState(int serviceId, boolean mode)
  {
    int status;
    if ((status = getStatus(serviceId, mode)) == 7)
      return true;
    return false;
  }

  public static final void setBusy(int serviceId)
  {
    setBusyState(serviceId, false);
  }

  public static final void setBusyState(int serviceId, boolean mode)
  {
    applyStatus(serviceId, 7, mode);
  }

  public static final void setDnd(int serviceId)
  {
    setDndState(serviceId, false);
  }

  public static final void setDndState(int serviceId, boolean mode)
  {
    // setDnd stores 10, and isDndState accepts either 9 or 10.
    applyStatus(serviceId, 10, mode);
  }

  public static final boolean isDnd(int serviceId)
  {
    return isDndState(serviceId, false);
  }

  public static final boolean isDndState(int serviceId, boolean mode)
  {
    int status;
    if (((status = getStatus(serviceId, mode)) == 9) || (status == 10))
      return true;
    return false;
  }

  public static final boolean isInvisible(int serviceId)
  {
    return isInvisibleState(serviceId, false);
  }

  public static final boolean isInvisibleState(int serviceId, boolean mode)
  {
    int status;
    if ((status = getStatus(serviceId, mode)) == 11)
      return true;
    return false;
  }

  public static final void setInvisible(int serviceId)
  {
    setInvisibleState(serviceId, false);
  }

  public static final void setInvisibleState(int serviceId, boolean mode)
  {
    applyStatus(serviceId, 11, mode);
  }

  public static final void setOffline(int serviceId)
  {
    setOfflineState(serviceId, false);
  }

  public static final void setOfflineState(int serviceId, boolean mode)
  {
    // Offline is stored as 14, and isOfflineState also accepts 13.
    applyStatus(serviceId, 14, mode);
  }

  public static final boolean isOffline(int serviceId)
  {
    return isOfflineState(serviceId, false);
  }

  public static final boolean isOfflineState(int serviceId, boolean mode)
  {
    int status;
    if (((status = getStatus(serviceId, mode)) == 13) || (status == 14))
      return true;
    return false;
  }
}
