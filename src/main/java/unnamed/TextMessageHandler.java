/*
 * Turns an incoming chat message into a stored message on a chat record. handle reads the sender,
 * body and thread from the payload and passes them to deliverMessage. deliverMessage derives a
 * lowercase bare address and finds or creates the contact and the chat record. It then saves a
 * filled message under the chat's thread id and notifies the status handler.
 */
package unnamed;

/**
 * Handles incoming text chat messages.
 */
public final class TextMessageHandler extends PacketHandler
{
	public TextMessageHandler()
	{		
	}
	
	/**
	 * Any exception while reading or delivering is logged and the message is dropped.
	 */
	public final void handle( Message m )
	{
		try
		{
			System.out.println("TextMessageHandler starting");
			// A payload that is not a MessageStanza fails the cast and is caught below.
			MessageStanza message = (MessageStanza)m.payload;
			String sender = message.from;
			String text = message.getBody(); 
			String threadID = message.thread;
			System.out.println("TextMessageHandler starting threadID = " + threadID );
			
			System.out.println("TextMessageHandler starting sender = " + sender + "text = " + text );
			deliverMessage(sender, text, threadID, client, 0, false);
		}
		catch (Exception e) 
		{
			System.out.println("TextMessageHandler failed to handle message: " + e);
			e.printStackTrace();
			return;
		}
					
	}
	

    /**
     * Delivers the given message (already parsed from xml) to an appropriate chat.
     */
    public static final void deliverMessage( String sender, String text, 
    String threadID, ImClient ap, long msgId, boolean isSelf)
    {
        ChatDatabase chatDb = ap.contactStore;
        Contact contact = null;
      
        ContactDatabase cdb;
        ImChatData ci;
        // Lowercasing and cutting at the first '/' builds the lookup key; "Bob@host/phone" becomes
        // "bob@host".
        String contactId = sender.toLowerCase();
        System.out.println("sender is "+ sender );
        cdb = ap.presence;
        int slash = contactId.indexOf('/');
        if (slash != -1)
        {
        	contactId = contactId.substring(0, slash);
        }
        System.out.println( "User id is:" + contactId);
        contact = cdb.getContactByAddress(contactId);
        ci = chatDb.findRecordByKey( contactId );

        // parsedContactId is the address cut before the first occurrence of string resource 70, or
        // the whole address when that string is absent; it names new contacts and chat records.
        int offset = contactId.indexOf(StringResources.getString(70));
        
        
        String parsedContactId = null;
        
        System.out.println("TextMessageHandler check 1 contact.getId =" + contactId);
		
        if(offset != -1)
        {        	
			parsedContactId = contactId.substring(0, offset);					
		}			
        else
        {
			parsedContactId = contactId;
        }		
		
		System.out.println("TextMessageHandler check 1 parsedContactId =" + parsedContactId);
		
        // An unknown sender is saved as a new, unauthorized contact before any chat record refers
        // to it.
        if(contact == null)
        {
          System.out.println("TextMessageHandler check 2");
          contact = cdb.newContact();      
          
          contact.setUsername( parsedContactId );
          contact.setAuthorized(false);         
          cdb.updateContact(contact);
        }
        
        System.out.println("TextMessageHandler check 3");
        // Chat lookup tries the full address first, then the parsed name. A record found by name
        // gets its chat id rewritten and saved; a brand-new record is also announced through
        // submitDCm.
        if(ci == null) 
        {
        	ci = chatDb.findRecordByName( parsedContactId );
        	
        	if(ci == null) 
        	{
	        	ci = chatDb.newRecord();
	            ci.setChatId( parsedContactId );
	            ci.addAttendee( contact );
	            chatDb.saveOrUpdate( ci );
	        
	            ap.statusHandler.submitDCm(ci,contact);
        	}
        	else
        	{
        		ci.setChatId(parsedContactId);
        		chatDb.saveOrUpdate( ci );
        	}
        }

        // The message object comes from messageDao. Its previous thread id is only logged, then
        // replaced by the chat record's thread id before saving.
        MessageDetails message = ap.messageDao.getMessage();
        long mThreadID = message.threadId;
        System.out.println("TextMessageHandler check message.getThreadId()" + mThreadID );
        message.timestamp = System.currentTimeMillis();
        message.body=text;
        System.out.println("TextMessageHandler check 9 chatInfo.getId() == "
        	+ ci.threadId ); 
        message.threadId = ci.threadId;
        
        // The sender is stored as the lowercase bare address, not the raw sender string.
        message.setFrom(contactId);
        
        System.out.println("TextMessageHandler message check = message = " + message.body + "message getThreadId= " + message.threadId );
        ap.messageDao.saveMessage(message);
        // The status handler is told about the message only after it is saved.
        ap.statusHandler.submitDCmA( ci,contact,message );
                    
    }

}
