/*
 * Declares how callers get, create, save and store MessageDetails records; implementers decide
 * where the records live.
 */
package com.bridatix.common.im;

import unnamed.MessageDetails;

public interface MessageDAO
{


    public MessageDetails getMessage();

    public void saveMessage(MessageDetails thread);

    public MessageDetails createMessage();

    public void storeMessage(MessageDetails message);


}
