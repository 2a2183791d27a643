/*
 * Sends a contact subscription request for username through the client's connection settings,
 * adding a resource suffix to a bare name first. await rejects a null username, prints a line
 * instead when the command is inactive, and passes any IOException to the client's status handler
 * with Integer.MAX_VALUE as the code and the exception message.
 */
package unnamed;

import java.io.IOException;

public final class AddContactCommand extends ManagerBase implements Awaitable {
   public String username;
   public Group contact;
   public Session server;
   public RosterManager session;

   public final void await() throws InterruptedException {
      if(this.username == null) {
         throw new RuntimeException("contactUsername should not be null");
      } else {
         try {
            if(this.isActive()) {
               this.qualifyUsername();
            } else {
               System.out.println("AddContactCommand : Can not send request");
            }
         } catch (IOException e) {
            this.client.statusHandler.submitAdDetailed(this.contact, this.username, Integer.MAX_VALUE, e.getMessage());
         }

      }
   }

   public final void qualifyUsername() throws IOException {
      this.server = this.client.connection;
      this.session = this.server.getSettings();
      // Only a name without "@" gets string resource 70 appended; a name that already has "@" is
      // sent as it is.
      if(this.username.indexOf("@") == -1) {
         this.username = new StringBuffer(String.valueOf(this.username)).append(StringResources.getString(70)).toString();
      }

      this.session.requestSubscription(this.username);
   }
}
