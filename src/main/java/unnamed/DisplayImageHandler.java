package unnamed;

/**
 * Handles a display image update: stores the image for the own account or for a
 * known contact and notifies the user interface.
 */
public final class DisplayImageHandler extends PacketHandler
{
    public final void handle(final Message packet)
    {
        try
        {
            // A payload that is not a VCard throws here and is only logged by the catch below.
            final VCard vCard = (VCard)packet.payload;

            final Session talkConnection = client.connection;
            // A reply without from comes from the own account (the server answers for it).
            final String from = vCard.from == null ? talkConnection.address : vCard.from;

            final String image = vCard.photoBase64;
            
            final String selfJID = talkConnection.userName;
            
            final ContactDatabase contactDatabase = client.presence;
            // The lookup lowercases the sender, and the own-account test below ignores case,
            // so a differently cased own address still takes the own branch.
            final Contact contact = contactDatabase.getContactByAddress(from.toLowerCase());
            final ContactIconStore iconStore = client.avatarLoader;

            int indexOf = selfJID.indexOf("@");
            
            
            String selfJIDAddr = selfJID;
            
            // As in AcceptContactTask, an account name without "@" gets the suffix before the
            // comparison.
            if(indexOf == -1)
            {
                selfJIDAddr = selfJID + StringResources.getString(70);
            }

            if( selfJIDAddr.equalsIgnoreCase(from) ) // if this is my own JID
            {
                byte[] img = vCard.getPhotoBytes();

                // For the own image only a missing photo ends handling; no contact is needed.
                if( img == null )
                {
                    return;
                }

                final String name = iconStore.cachedName;

                // Store own image under the cached name
                iconStore.setIconImage(img, 0, img.length, name );
                client.statusHandler.clearAll();
            }
            else // Handle the update for a contact that is on the list
            {
                // Only contacts already in the database get an image, and a missing photoBase64
                // ends handling before any decoding.
                if( contact == null || image == null )
                    return;
            
                byte[] img = vCard.getPhotoBytes();

                // The contact record is updated before the image is stored.
                contactDatabase.updateContact(contact);

                // Store the contact image
                iconStore.setContactImage(from.toLowerCase(), img, 0, img.length, contact.note);

                System.out.println("<<< " + "onContactUpdated(" + contact.getUsername() + ", DisplayImageChangedHandler(" + contact.note + ")");

                client.statusHandler.submitCm(contact);
            }
        }
        catch (final Exception m)
        {
            DebugLog.logErrorWithMessage(m.getMessage(), m);
        }
    }
}
