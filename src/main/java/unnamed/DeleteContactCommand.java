/*
 * Removes a contact, given by address, from the session's roster settings, but only when the part
 * of the address before '@' matches no record in the client's contact store. A match instead
 * reports code 31 with a text resource to the status handler. await does nothing while the command
 * is inactive, and reports an IOException as a flagged status with code 1.
 */
package unnamed;

import java.io.IOException;

public final class DeleteContactCommand extends ManagerBase
  implements Awaitable
{
  public Contact item;
  public Session session;
  public ImChatData contact;

  public final void await()
    throws InterruptedException
  {
    System.out.println("----DeleteContactCommand.executeCommand");
    try
    {
      if (!isActive())
        System.out.println("DeleteContactCommand : Can not send request");
      else
        deleteContact();
    }
    catch (IOException e)
    {
      this.client.statusHandler.submitCmFlagged(this.item, false, 1, e.getMessage());
      DebugLog.logErrorWithMessage(e.getMessage(), e);
    }
  }

  public final void deleteContact()
    throws IOException
  {
    this.session = this.client.connection;
    System.out.println(new StringBuffer().append("id is").append(this.item.address).toString());
    // The address must contain '@': indexOf returns -1 otherwise, and substring(0, -1) throws,
    // which the IOException handler in await does not catch.
    this.contact = this.client.contactStore.findRecordByName(this.item.address.substring(0, this.item.address.indexOf("@")));
    if (this.contact == null)
    {
      System.out.println(new StringBuffer().append("--Deleting the contact=").append(this.item.address).toString());
      this.session.getSettings().removeContact(this.item.address);
    }
    else
    {
      System.out.println("Contact cannot be blocked");
      this.client.statusHandler.submitCmFlagged(this.item, false, 31, StringResources.getString(1186));
    }
  }
}
