/*
 * Turns a shared-status query into a PresenceStatus and submits it to the client's status handler.
 * When invisible, only the invisible flag is set. Otherwise, the show string maps "dnd" to 2,
 * "default" or null to 0, "away" to 9 and anything else to -1, and the query's status text is
 * attached. Exceptions are printed and the query is dropped.
 */
package unnamed;

/**
 * Handles a Status Share Packet.
 *
 */

public final class SharedStatusHandler extends PacketHandler {

    public final void handle(Message message)  {
	try{
    	System.out.println("----acme jdoe shared status message handler.handle called");
	StatusQuery mpresenceStanza = (StatusQuery)message.payload;	
	  	
	// The code starts at -2; the invisible branch keeps that code.
	PresenceStatus status = new PresenceStatus(-2);
	
	System.out.println("acme jdoe shared status"+mpresenceStanza.status+",invisible="+mpresenceStanza.invisible);
	if (mpresenceStanza == null)
		return;
	
	
	if (mpresenceStanza.invisible)
		{
		status = new PresenceStatus(-2);					         				
		status.setInvisibleTo (mpresenceStanza.invisible);
		}
	
	else{
		
			if (mpresenceStanza.show == null)
				{
				status.setInvisibleTo (false);
                status.setPresenceStatus(0);
               	System.out.println("acme available");
				}			
			
			
			else
				{
					
					if (mpresenceStanza.show.equals("dnd"))
						{
							
	 						System.out.println(" acme dnd ");
						status.setInvisibleTo (false);
						status.setPresenceStatus(2);
							
						}
					
					else if(mpresenceStanza.show.equals("default"))
					{
					    status.setInvisibleTo (false);
						
	                    status.setPresenceStatus(0);
						System.out.println("acme available");
					}
					else 
						{
					    if(mpresenceStanza.show.equals("away"))
								{
		                	
									status.setPresenceStatus(9);
									   						
							
								}
					   else
							{
					   			status.setPresenceStatus(-1);
							}
				        }
				        
	         	}
				
	        // Status text is copied only on the visible path; an invisible status carries none.
	        status.setCustomPresenceStatusMessage(mpresenceStanza.status);		  								
		}
		
				
		    System.out.println("ACME jdoe sharedtextmessage handler"+ status.presenceStatus +"custom message"+ status.customPresenceStatusMessage);

		   	client.statusHandler.submitEz(status);
		}catch(Exception e) {
	    	
	   		System.out.println("Exception Shared Status Message Handler e ="+ e);	
    }
}
}
