package unnamed;

public final class SignOutCommand extends ManagerBase
  implements Awaitable
{
  public final void await()
    throws InterruptedException
  {
    try
    {
      System.out.println("Signout command called");
      System.currentTimeMillis();
      long startTime = 0L;
      long endTime = 0L;
      RosterManager rosterManager;
      if ((rosterManager = this.application.session.getSettings()) != null)
        rosterManager.disconnect();
      // When the session is not connected, both times stay 0 and the logged logout time is 0.
      if (this.application.session.isConnected())
      {
        System.out.println("ssl connection is opened. send logout request");
        startTime = System.currentTimeMillis();
        this.application.session.disconnect();
        endTime = System.currentTimeMillis();
      }
      System.out.println(new StringBuffer().append("time3 ").append(endTime).toString());
      System.out.println(new StringBuffer().append("time2 ").append(startTime).toString());
      System.out.println(new StringBuffer().append("Logout time =").append(endTime - startTime).toString());
      // An exception earlier in the method skips this whole reset and is only logged.
      this.application.session.notifyErrors = true;
      Application.signedOut = true;
      this.application.store.clear();
      this.application.setSignedIn(false);
      this.application.closing = false;
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer().append("Exception in SignOutCommand = ").append(e.getMessage()).toString());
    }
  }
}
