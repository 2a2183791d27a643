/*
 * Applies an incoming presence stanza. For another user's bare address, it updates the matching
 * contact's status code, status text and stored photo value, then saves and submits the contact.
 * For the account's own address, it only tracks the cached photo value. A new or changed photo
 * value makes the handler pass the lowercase address to the session state store's sendText. Any
 * exception is printed and logged, and the stanza is dropped.
 */
package unnamed;

/**
 * Handles a Status change Packet.
 *
 */

public final class BuddyStatusHandler extends PacketHandler {

	/**
	 * Fetched again from the session before each send.
	 */
	private MessageSender presenceSender;

    public final void handle(Message message)  {
			try {

			ContactStanza contactStanza = (ContactStanza)message.payload;
        String from;		
		Session connection= client.connection;
		   
			
			String statusMessage = contactStanza.status;
		final int STATUS_AVAILABLE   = 0;
		final int STATUS_BUSY        = 2;
		final int STATUS_IDLE        = 999;
		final int STATUS_OFFLINE     = -1;
		int tempStatus = -1;
		Presence presence = contactStanza.show;
	
		PresenceType presenceType = contactStanza.presenceType;
		
			// The part after the slash is dropped first, so a stanza from any resource of the own
			// account takes the own-address branch.
			if (!(from=StringUtil2.beforeSlash(contactStanza.from)).equals(connection.address))
            {				
            ContactDatabase mcontactlist = client.presence;
			Contact contact = mcontactlist.getContactByAddress(from.toLowerCase());
			
            // Presence for addresses not in the contact database is ignored.
            if(contact ==null)
              {
                  return;
              }
           
            
            // An unavailable type wins over any show value and gives -1.
            if(presenceType != null && presenceType.equals(PresenceType.UNAVAILABLE)){
				tempStatus = STATUS_OFFLINE;
			}
			
			else {
				
				// No presence counts as available.
				if (presence == null || presence.equals(Presence.AVAILABLE) || presence.equals(Presence.CHAT))
				{
					tempStatus = STATUS_AVAILABLE;						
				}					
				
				else
				{
										
					if (presence.equals(Presence.DND))
					{
						
						tempStatus = STATUS_BUSY;                          
					}
					
					else 
					{						
						// Any other show value, XA included, is stored as idle, since the
						// contact is still online.
						tempStatus = STATUS_IDLE;
						if((presence.equals(Presence.AWAY)))
						{
							System.out.println("Idle");
							tempStatus = STATUS_IDLE;
						}
						
					}
				}
				
				
			}
			
			String tempStrmsg = contact.note;
				// The photo value is kept in contact.note; a first or changed value is stored and
				// sent, while an equal value does nothing.
				if (contactStanza.photo != null)
                   {
					
					if (tempStrmsg == null)
							{
								contact.setNote(contactStanza.photo);
								presenceSender = connection.getStateStore();
						        presenceSender.sendText(from.toLowerCase());
							}
					else
						{
							
								if (!(tempStrmsg.equals(contactStanza.photo))) 
									{
									
									   contact.setNote(contactStanza.photo);
									  
									   presenceSender = connection.getStateStore();
									   presenceSender.sendText(from.toLowerCase());
									}								
									
							}   
                   }
				else
					{
					// A stanza without a photo clears a stored note and the contact's cached icon.
					if (tempStrmsg != null)
						{
							 contact.setNote(null);
							 // clear the contact's image from the buffer
							 client.avatarLoader.clearContactIcon(contact.address);
						}
						
					}
			
			PresenceStatus contactStatus = contact.presence;
	 		
	 		// A contact without a status gets a new one, which is then overwritten with the
	 		// computed code.
	 		if (contactStatus == null)
	 			{
	 				contactStatus = new PresenceStatus(-1);
	 			}
	 		 		
	 		contactStatus.setInvisibleTo (false);
	 		
			
			contactStatus.setPresenceStatus(tempStatus);
			
			// A missing status text is stored as an empty string, so the previous custom message
			// does not remain.
			if (statusMessage != null)
                contactStatus.setCustomPresenceStatusMessage (statusMessage);
           else
                contactStatus.setCustomPresenceStatusMessage ("");
			
			
			contact.setPresence(contactStatus);          			        	       
            
            mcontactlist.updateContact(contact);
            client.statusHandler.submitCm(contact);
            }
            
            
            else
            {
            	ContactIconStore temppresence = client.avatarLoader;
				  String statuspresence= temppresence.getDisplayName();
                   
				// Own-address cases: no photo and no cached name means nothing to do; a photo gone
				// while not unavailable clears the own icon and cached name; an unchanged value
				// returns; anything else is cached and sent.
				if (StringUtil.isEmpty(contactStanza.photo) && StringUtil.isEmpty(statuspresence))

					{
					//Nothing to be done 
					return;
                   	}
				 
				else if (StringUtil.isEmpty(contactStanza.photo) && !StringUtil.isEmpty(statuspresence)
						&& (presenceType == null || (!(presenceType.equals(PresenceType.UNAVAILABLE)))) )
					{	  
						
					
						  temppresence.clearOwnIcon(); 
						  temppresence.cachedName = null;
                         
					      client.statusHandler.flush();
						  return;
					}
					
					
				else if (!StringUtil.isEmpty(statuspresence) && !StringUtil.isEmpty(contactStanza.photo) && statuspresence.equals(contactStanza.photo))
						{
						   return;				
							
                   }
					else
							{
					   			temppresence.cachedName = contactStanza.photo;
								presenceSender = connection.getStateStore();
								presenceSender.sendText(from.toLowerCase());
                   }
                
            }
		}
		
        catch (Exception ex)
		{
			 System.out.println("<<< "+this.client.userName+": BuddyStatusHandler: ERROR PROCESSING: "+message.payload);
			 ex.printStackTrace();
			 DebugLog.logErrorWithMessage(ex.getMessage(), ex);
        }
    }
}
