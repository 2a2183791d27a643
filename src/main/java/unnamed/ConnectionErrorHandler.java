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
            if (stream.session.notifyErrors)
            {
                System.out.println("Connection Lost Handler : Sign in Failed");

                stream.setOnline(false);
                stream.session.forceClose();

                // Just double check the error haven't been reported already
                if (!stream.errorNotified)
                {
                    // Skipped when errorNotified is already set, so no second message is shown for
                    // a reported error.
                    stream.ui.showMessage(1, "Connection error occured");
                }
            }
            else
            {
                System.out.println("Connection Lost Handler : Error in communication");

                stream.setOnline(false);
                stream.session.forceClose();
                stream.ui.clearState();
            }
        }
        catch (final Exception exception)
        {
            // Failures here are only logged; nothing reaches the caller.
            System.out.println("<<< " + stream.userName + ": ConnectionErrorHandler: ERROR PROCESSING: ");
            DebugLog.logErrorWithMessage(exception.getMessage(), exception);
        }
    }
}
