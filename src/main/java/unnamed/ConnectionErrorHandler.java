package unnamed;

/**
 * Handles a lost connection: takes the stream offline, closes the session and informs the UI.
 */
public final class ConnectionErrorHandler extends PacketHandler
{
    public final void handle(final Message packet)
    {
        try
        {
            // Both branches take the stream offline and force-close the session; they differ only
            // in how the UI is told.
            if (client.connection.notifyErrors)
            {
                System.out.println("Connection Lost Handler : Sign in Failed");

                client.setOnline(false);
                client.connection.forceClose();

                // Just double check the error haven't been reported already
                if (!client.errorNotified)
                {
                    // Skipped when errorNotified is already set, so no second message is shown for
                    // a reported error.
                    client.statusHandler.submitCodeLogged(1, "Connection error occured");
                }
            }
            else
            {
                System.out.println("Connection Lost Handler : Error in communication");

                client.setOnline(false);
                client.connection.forceClose();
                client.statusHandler.pause();
            }
        }
        catch (final Exception exception)
        {
            // Failures here are only logged; nothing reaches the caller.
            System.out.println("<<< " + client.userName + ": ConnectionErrorHandler: ERROR PROCESSING: ");
            DebugLog.logErrorWithMessage(exception.getMessage(), exception);
        }
    }
}
