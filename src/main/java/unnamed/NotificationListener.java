package unnamed;

/**
 * Registered with NotificationManager.addListener per id. Each id must be removed with
 * removeListener.
 */
public interface NotificationListener
{

	/**
	 * Called when a notification this listener is registered for is posted.
	 */
	void onNotification(RequestContext notifyObj);
}
