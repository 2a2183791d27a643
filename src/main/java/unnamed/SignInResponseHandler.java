/*
 * Callback run on the initial sign-in reply. The signedIn flag decides between the success path
 * and the logged error code 19, and it must be set, along with client, before execute runs.
 */
package unnamed;

public final class SignInResponseHandler extends Message implements Activatable, Callback
{	
	public boolean signedIn = false;
	public ImClient client;
	
	public SignInResponseHandler()
	{
	}
				
	/**
	 * Runs on the sign-in reply. Success ends the connection's sign-in error reports before
	 * updating status; failure reports error 19.
	 */
	public final void execute()
	{
		System.out.println("--- Initial Sign in response"); 
		if (signedIn) 
		{
			System.out.println("--- Initial Sign in Success");
			client.connection.notifyErrors = false;
			handleSignInSuccess();
		}
		else
		{
			System.out.println("--- Initial Sign Failure");
			showSignInFailure();	
		}
	}
	
	private void showSignInFailure()
	{
		client.statusHandler.submitCodeLogged(19, "Failed to sign-in. Please check user ID and password.");
	}
	
	private void handleSignInSuccess()
	{
		
		System.out.println("----handleSignInSuccess is called");
		
		// The same empty text and presence status are submitted both before and after sync.
		PresenceStatus ps = new PresenceStatus(-1,"",false,1);
		client.statusHandler.submitText("");
		client.statusHandler.submitEz(ps);
		client.statusHandler.sync();
		
		client.statusHandler.submitText("");
		client.statusHandler.submitEz(ps); 			
	}

	public final boolean isReady()
	{
		return true;
	}
}
