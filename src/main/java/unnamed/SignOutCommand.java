/*
 * Signs the client out. It disposes the roster settings if present, disconnects when the
 * connection is open, and prints how long the disconnect took. Exceptions are only printed.
 */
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
      // Both times stay 0 when the connection was not open, so the printed logout time is then 0.
      long startTime = 0L;
      long endTime = 0L;
      RosterManager rosterManager;
      if ((rosterManager = this.client.connection.getSettings()) != null)
        rosterManager.dispose();
      if (this.client.connection.isConnected())
      {
        System.out.println("ssl connection is opened. send logout request");
        startTime = System.currentTimeMillis();
        this.client.connection.disconnect();
        endTime = System.currentTimeMillis();
      }
      System.out.println(new StringBuffer().append("time3 ").append(endTime).toString());
      System.out.println(new StringBuffer().append("time2 ").append(startTime).toString());
      System.out.println(new StringBuffer().append("Logout time =").append(endTime - startTime).toString());
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer().append("Exception in SignOutCommand = ").append(e.getMessage()).toString());
    }
    finally
    {
      // This reset runs even when an earlier step throws.
      this.client.connection.notifyErrors = true;
      client.signedOut = true;
      this.client.statusHandler.finish();
      // signedOut is already true when setSignedIn(false) runs, and closing is cleared last.
      this.client.setSignedIn(false);
      this.client.closing = false;
    }
  }
}
