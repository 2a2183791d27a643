/*
 * Delivers numbered notifications to registered listeners. Entries are kept per id in a table of
 * vectors, and every change and lookup happens under one lock. postNotification collects matches
 * under that lock but calls them after releasing it, so a listener may register or unregister from
 * inside its callback.
 */
package unnamed;

import java.util.Hashtable;
import java.util.Vector;

public final class NotificationManager
{
  private static final Semaphore listenerLock = new Semaphore("NotificationManager.m_notificationsSemaphore");

  private static Hashtable listeners = new Hashtable(10);

  public static final void addListener(NotificationListener listener, int index, Object key)
  {
    // Null listeners and id 0 are ignored; postNotification skips id 0 as well.
    if ((listener == null) || (index == 0)) {
      return;
    }
    listenerLock.lock();
    try
    {
      Integer i = new Integer(index);
      
      Vector indexedListeners = (Vector)listeners.get(i);
      if (indexedListeners == null)
      {
        indexedListeners = new Vector(1);
        listeners.put(i, indexedListeners);
      }
      // An entry equal to an existing ViewKey is not added again.
      ViewKey dupCheckKey = new ViewKey(listener, index, key);
      if (!indexedListeners.contains(dupCheckKey)) {
        indexedListeners.addElement(dupCheckKey);
      }
    }
    finally
    {
      listenerLock.unlock(); } } 
  public static final void removeListener(NotificationListener listener, int index, Object key) { listenerLock.lock();
    try
    {
      Integer i = new Integer(index);
      
      Vector indexedListeners = (Vector)listeners.get(i);
      if (indexedListeners != null)
      {
        // Removal matches a freshly built ViewKey by equality; an emptied vector stays in the
        // table.
        indexedListeners.removeElement(new ViewKey(listener, index, key));
      }
    } finally {
      listenerLock.unlock(); } } 
  public static final void postNotification(RequestContext context) {
    if ((context == null) || (context.id == 0)) {
      return;
    }
    Vector listenersToNotify = new Vector();
    listenerLock.lock();
    try
    {
      Integer i = new Integer(context.id);
      
      Vector indexedListeners = (Vector)listeners.get(i);
      ViewKey nextListener;
      if (indexedListeners != null) {
        // The vector is walked from the end, so the newest registrations are notified first.
        for (int count = indexedListeners.size() - 1; count >= 0; count--)
        {
          nextListener = (ViewKey)indexedListeners.elementAt(count);
          
          if ((nextListener.index != 0) && (nextListener.index == context.id)) {
            // A listener registered with a key receives only contexts whose payload is that same
            // object; one without a key receives every context for its id.
            if (nextListener.key != null) {
              if ((nextListener.key == context.payload) && (nextListener.owner != null) && (nextListener.owner instanceof NotificationListener)) {
                listenersToNotify.addElement(nextListener);
              }
            }
            else if ((nextListener.owner != null) && (nextListener.owner instanceof NotificationListener)) {
              listenersToNotify.addElement(nextListener);
            }
          }
        }
      }
    }
    catch (Exception ex)
    {
      // An exception while collecting is logged, and the listeners already collected are still
      // notified.
      DebugLog.logErrorWithMessage("NotificationManager.postNotification exception = ", ex);
    }
    finally {
      listenerLock.unlock();
    }

    int size = listenersToNotify.size();
    for (int i = 0; i < size; i++) {
      ViewKey listener = (ViewKey)listenersToNotify.elementAt(i);
      // An exception thrown by a listener propagates and skips the remaining listeners.
      listener.owner.onNotification(context);
    }
  }
}
