/*
 * When the command is active, await sends status through the presence manager of the client's
 * current connection, choosing the call by presenceStatus. 2 sets do-not-disturb with the custom
 * message, 0 sets the default status with it, and -1 or -2 sets hidden; any other value sends
 * nothing. Any exception is reported to client.statusHandler with code Integer.MAX_VALUE and
 * logged.
 */
package unnamed;

/**
 * Command that sends the selected presence status over the current connection.
 */
public final class SetPresenceCommand extends ManagerBase implements Awaitable
{	
	public PresenceStatus status;
	public Session session;

	public final void await()
	{
		if (!isActive())
		{	
			System.out.println("SetPresenceCommand : Can not send request");
			return;
		}
	
		sendStatus();	
	}
	 
	public final void sendStatus()
	{
		try{
			
			// Refreshed from client.connection on every send.
			session = client.connection;
			
			PresenceManager presenceMgr = session.getContactStore();
			// busy status
			if(status.presenceStatus == 2)
			{
				
				System.out.println(" sending the setBusy Status");
				presenceMgr.setDndStatus(status.customPresenceStatusMessage);
			}
			// online status
			else if(status.presenceStatus == 0)
			{
				
				System.out.println(" sending the setOnlineStatus Status");
				presenceMgr.setDefaultStatus(status.customPresenceStatusMessage);
			}
			// Invisible status
			else if(status.presenceStatus == -2 ||status.presenceStatus == -1)
			{
				
				System.out.println(" Dana sending the setInvisible Status"+status.presenceStatus);
				presenceMgr.setHidden(true);
				
			}		
				
		}catch (Exception e)
		{
			System.out.println("Exception in SetPresenceCommand");
			e.printStackTrace();
			client.statusHandler.submitEzWithCode(status, Integer.MAX_VALUE, "Failed to setPresence because: " + e.getMessage());
			DebugLog.logErrorWithMessage(e.getMessage(), e);
		}
	}	
}
