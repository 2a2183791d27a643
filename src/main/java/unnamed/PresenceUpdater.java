/*
 * Waits in await() until the client connection is ready, then sends the connection address through
 * its state store. When the address has no "@", string resource 70 is added to it first.
 */
package unnamed;

public final class PresenceUpdater extends ManagerBase implements Awaitable 
{
	public final void await() throws InterruptedException 
	{
		client.connection.awaitReady();
		updateStatus();
	}

	public final void updateStatus() 
	{
		MessageSender sender = client.connection.getStateStore();
		String username = client.connection.address;
		if (username != null && username.indexOf("@") == -1) 
		{
			username = (new StringBuffer(String.valueOf(username))).append(StringResources.getString(70)).toString();
		}
		sender.sendText(username);
	}
}
