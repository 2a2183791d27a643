/*
 * Renames a roster contact by id through the client's connection settings while the command is
 * active. renameContact prints any exception it catches, and await swallows every other one, so
 * callers get no failure signal.
 */
package unnamed;

public final class RenameContactCommand extends ManagerBase
  implements Awaitable
{
  public String newName;
  public String contactId;

  public final void await()
    throws InterruptedException
  {
    try
    {
      // When the command is inactive, only a message is printed and no rename is sent.
      if (!isActive())
        System.out.println("RenameContactCommand : Can not send request");
      else
        renameContact();
    }
    catch (Exception e)
    {
    }
  }

  public final void renameContact()
    throws InterruptedException
  {
    try
    {
      System.out.println(new StringBuffer().append("RenameContactCommand contactId newName ").append(this.contactId).append(" ").append(this.newName).toString());
      Session session;
      RosterManager rosterManager = (session = this.client.connection).getSettings();
      rosterManager.renameContact(this.contactId, this.newName);
    }
    catch (Exception e)
    {
      System.out.println(new StringBuffer().append("RenameContactCommand ").append(e).toString());
      e.printStackTrace();
    }
  }
}
