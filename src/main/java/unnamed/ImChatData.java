/*
 * Holds one chat's identity (thread id, chat id, session id, attendee usernames and a group flag)
 * and converts it to and from a versioned byte array. toBytes writes version 2 and then the fields
 * in a fixed order, and the byte-array constructor reads them back in that same order, so the two
 * must change together. Attendees are kept lowercased without duplicates, and holding more than
 * one switches groupChat on.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

public final class ImChatData
{
    public String chatId;
    public int chatIdSessionId;
    public long threadId;
    public boolean groupChat;
    /**
     * Lowercased usernames, written and read through the ByteUtils string-vector helpers.
     */
    private Vector attendees;
    
    public ImChatData() {
        this.attendees = new Vector(1);
        this.chatId = "";
        this.chatIdSessionId = 0;
        this.threadId = 0L;
        this.groupChat = false;
    }
    
    /**
     * Defaults are set first and then overwritten from the stream. Any read failure propagates as
     * IOException, and the stream is closed in the finally block either way.
     */
    public ImChatData(final byte[] array) throws IOException {
        this.attendees = new Vector(1);
        this.chatId = "";
        this.chatIdSessionId = 0;
        this.threadId = 0L;
        this.groupChat = false;
        final DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(array));
        try {
            final int version;
            // Only versions above 2 are rejected: version 3 throws, while 0, 1 or 2 are read with
            // the same field layout.
            if ((version = dataInputStream.readInt()) > 2) {
                throw new IOException();
            }
            this.threadId = dataInputStream.readLong();
            this.chatId = dataInputStream.readUTF();
            this.chatIdSessionId = dataInputStream.readInt();
            this.attendees = ByteUtils.readStringVector(dataInputStream);
            this.groupChat = dataInputStream.readBoolean();
        }
        finally {
            dataInputStream.close();
        }
    }
    
    public final byte[] toBytes() {
        ByteArrayOutputStream byteArrayOutputStream = null;
        DataOutputStream dataOutputStream = null;
        try {
            byteArrayOutputStream = new ByteArrayOutputStream();
            dataOutputStream = new DataOutputStream(byteArrayOutputStream);
            // The version written here must stay within the ceiling the constructor accepts.
            dataOutputStream.writeInt(2);
            dataOutputStream.writeLong(this.threadId);
            // Written through ByteUtils.writeString, while the constructor reads it back with
            // readUTF, so both sides must keep a matching format.
            ByteUtils.writeString(dataOutputStream, this.chatId);
            dataOutputStream.writeInt(this.chatIdSessionId);
            ByteUtils.writeStringVector(dataOutputStream, this.attendees);
            dataOutputStream.writeBoolean(this.groupChat);
            dataOutputStream.flush();
            return byteArrayOutputStream.toByteArray();
        }
        catch (IOException ex) {
            DebugLog.logException(ex);
            return null;
        }
        finally {
            if (dataOutputStream != null) {
                try {
                    dataOutputStream.close();
                }
                catch (IOException ex3) {
                    DebugLog.logException(ex3);
                }
            }
            if (byteArrayOutputStream != null) {
                try {
                    byteArrayOutputStream.close();
                }
                catch (IOException ex4) {
                    DebugLog.logException(ex4);
                }
            }
        }
    }
    
    /**
     * Each call returns a new array, so changing it leaves the attendee list unchanged.
     */
    public final String[] getAttendees() {
        final String[] array = new String[this.attendees.size()];
        this.attendees.copyInto(array);
        return array;
    }
    
    /**
     * Contacts that are null, lack a username, have an empty one, or match an existing entry after
     * lowercasing are skipped; for example "Bob" after "bob" adds nothing. The group check runs
     * even when nothing was added, and nothing here clears the flag again.
     */
    public final void addAttendee(final Contact contact) {
        if (contact != null && contact.getUsername() != null && contact.getUsername().length() > 0 && !this.attendees.contains(contact.getUsername().toLowerCase())) {
            this.attendees.addElement(contact.getUsername().toLowerCase());
        }
        if (this.attendees.size() > 1) {
            this.groupChat = true;
        }
    }
    
    /**
     * Null is stored as the empty string, so this setter never stores null.
     */
    public final void setChatId(final String chatId) {
        if (chatId == null) {
            this.chatId = "";
            return;
        }
        this.chatId = chatId;
    }
    
    public final int getAttendeeCount() {
        return this.attendees.size();
    }
    
    public final boolean isChatIdEmpty() {
        return StringUtil.isEmpty(this.chatId);
    }
    
    /**
     * Lists every field, with the attendees in Vector's own string form.
     */
    public final String toString() {
        return new StringBuffer("ImChatData[threadId=").append(this.threadId).append(", chatId=").append(this.chatId).append(", chatIdSessionId=").append(this.chatIdSessionId).append(", isGroupChat=").append(this.groupChat).append(", attendees=").append(this.attendees.toString()).append("]").toString();
    }
}
