package unnamed;

import java.io.IOException;

/**
 * Sends a subscribed presence to an address, reporting a failure to the UI.
 */
public final class AcceptContactTask extends ManagerBase
        implements Awaitable
{
    public String address; // Name or address of the remote connection
    public String statusText = ""; // Passed to the UI along with the address when an error is reported.
    public Session session;
    public PresenceManager sender;

    /**
     * Only IOException is reported to the UI, with code 1; other exceptions propagate to the
     * caller.
     */
    public final void await() throws InterruptedException
    {
        try
        {
            accept();
        }
        catch (IOException io)
        {
            // Report the failure to the UI.
            client.statusHandler.notifyDetailed(address, statusText, 1, io.getMessage());
        }
    }

    /**
     * Send the subscribed presence to the address, appending a suffix when it has no "@".
     * @throws IOException 
     */
    public final void accept() throws IOException
    {
            // session and sender are reloaded from the client on every call.
            session = client.connection;
            sender = session.getContactStore();

            // Make sure we create subscription to the right address
            if(address.indexOf("@") == -1)
            {
                // The suffix is written back into address, so the report in await() and later
                // calls see the completed form. address must be non-null.
                address = address + StringResources.getString(70);
            }
            sender.setPresenceOf(PresenceType.SUBSCRIBED, address);
    }
}
