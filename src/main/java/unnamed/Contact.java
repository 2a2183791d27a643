package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Holds information about a single buddy in user's roster.
 * 
 */
public final class Contact {
    /**
     *  The contact's address (its lower-cased JID).
     */
    public String address = "";
    
    /** Username of this contact */
    private String username = "";
    
    /** Nick name of this contact */
    public String nickname = "";
        
    /** Indicates if this contact is blocked */
    public boolean blocked = false;
    
    /** Indicates if this contact is authorized */
    public boolean authorized = false;
    
    /** Indicates groups this contact belongs to */
    private Vector groups = new Vector(1);
    
    /** Contact's online/offline status */
    public PresenceStatus presence;
    
    /**
     * Free-form note stored with this contact
     */
    public String note = "";
    
    /**
     * Presence priority
     */
    public int priority = 0;
    
    /**
     * Starts true so a new contact counts as changed; setters raise it only when a value actually
     * differs, and a complete readFrom clears it.
     */
    private boolean dirty = true;
    private int revision;
    
    public Contact() {
    }

    /**
     * The presence flag is kept equal to this one so both are saved or cleared together.
     */
    public final void setDirty(boolean state) {
        this.dirty = state;
        if (this.presence != null) {
            this.presence.dirty = this.dirty;
        }
    }
    /**
     * True while this contact or its presence still carries unsaved changes.
     */
    public final boolean isAvailable() {
        return this.dirty == true || (this.presence != null && this.presence.dirty == true); 
    }

    public final String toString() {
        StringBuffer strbuf = new StringBuffer();
        strbuf.append("Contact[username=").append(username).append(", presence=").append(presence).append("]");
        return strbuf.toString();
    }

    /**
     * Constructs a contact from its serialized form.
     * 
     * @param b input byte array
     * @throws Exception
     * @see readFrom(byte[] b, int offset)
     */
    public Contact(byte[] b) throws Exception {
        readFrom(b, 0);
    }

    /**
     * Reads a contact from the stored input byte array.
     * 
     * @param b input byte array
     * @param offset offset of byte array where the reading starts
     * @return stored length value plus four, or 0 for old versions without it
     * @throws Exception 
     */
    public final int readFrom(final byte[] b, final int offset) throws Exception {
        int skip = 0;
        DataInputStream in = new DataInputStream(new ByteArrayInputStream(b, offset, b.length - offset));
        try {

            /* read version first */
            int v = in.readInt();

            // writeTo always writes version 7, so anything newer is rejected before any field is
            // touched.
            if (v > 7) {
                throw new IOException();
            }


            username = in.readUTF();

            nickname = in.readUTF();

            this.revision = in.readInt();

            // Records before version 2 have no blocked or authorized flags; such contacts load as
            // authorized.
            if (v >= 2) {
                this.blocked = in.readBoolean();
                this.authorized = in.readBoolean();
            } else {
                this.authorized = true;
            }

            // Version 3 ends with a length field; four is added for the int itself, so a stored 40
            // returns 44.
            if (v == 3) {
                skip = in.readInt() + 4;
            }

            if (v >= 4) {
                address = in.readUTF();
                note = in.readUTF();

                /* skip two unused values of this version */
                if (v == 5) {
                    // Version 5 carries two ints that are read only to keep the stream aligned.
                    in.readInt();
                    in.readInt();
                }
                
                if (v >= 6) {
                    this.priority = in.readInt();
                }

                /* read groups */
                groups = ByteUtils.readStringVector(in);
                
                if (v >= 7) {
                    presence = PresenceStatus.read(in);
                }
                             
                // The trailing length counts every byte of the record before it, so a 60 byte body
                // returns 64, the whole record size.
                skip = in.readInt() + 4;
            }

            // Reached only when every field was read; on an exception dirty keeps its old value,
            // though fields already read stay overwritten.
            dirty=false;
            // Zero for versions below 3, which store no length.
            return skip;
        } finally {
            in.close();
            in = null;
        }
    }

    public final String[] getGroups() {

        int length = groups.size();

        String group[] = null;

        if (length >= 0) {
            group = new String[length];
            // The caller gets a copy; changing the array leaves this contact's groups untouched.
            groups.copyInto(group);
        }
        return group;
    }

    /**
     * 
     * @param blocked
     */
    public final void setBlocked(boolean blocked) {

        if (this.blocked != blocked) {
            this.dirty = true;
            this.blocked = blocked;
        }
    }
    
    /**
     * 
     * @param authorized
     */
    public final void setAuthorized(boolean authorized) {

        if (this.authorized != authorized) {
            this.authorized = authorized;
            this.dirty = true;
        }
    }

    /**
     * Returns the trimmed username, or a fixed placeholder when StringUtil reports it empty.
     */
    public final String getUsername() {

        String str = null;

        if (this.username != null) {
            str = this.username.trim();
        }

        if (StringUtil.isEmpty(str)) {
            str = "!* empty username *!";
        }

        return str;
    }

    /**
     * 
     * @param priority
     */
    public final void setPriority(int priority) {

        if (this.priority != priority) {
            this.priority = priority;
            this.dirty = true;
        }
    }
    /**
     * Compares contacts by username
     * 
     * @param obj
     * @return true when username of contacts are equal
     */
    public final boolean equals(Object obj) {

        if (obj instanceof Contact) {

            Contact c = (Contact) obj;
           
            // Equal stored usernames also have equal trimmed lowercase forms, so contacts equal
            // here always share a hashCode.
            if (c.username == null || c.username.equals(this.username) == false) {
                return false;
            }
            return true;
        }
        return false;
    }

    public final int hashCode() {
      String username = this.getUsername();

      if (username != null) {
        return username.toLowerCase().hashCode();
      }

      return super.hashCode();
    }

    /**
     * The field order here must match readFrom for version 7 exactly.
     */
    private void writeTo(DataOutputStream dos, ByteArrayOutputStream baos) throws IOException {
        
        if (dos != null && baos != null) {
            // Size before writing; the difference after presence gives this record's length
            // without the trailing int.
            int datalen = baos.size();

            //Write version
            dos.writeInt(7);

            ByteUtils.writeString(dos, this.username);
            
            ByteUtils.writeString(dos, this.nickname);

            dos.writeInt(this.revision);

            dos.writeBoolean(this.blocked);

            //Write authorized
            dos.writeBoolean(this.authorized);

            //Write status message
            ByteUtils.writeString(dos, this.address);
            
            //Write note
            ByteUtils.writeString(dos, this.note);

            //Write priority
            dos.writeInt(this.priority);
            
            //Write groups
            ByteUtils.writeStringVector(dos, this.groups);

            if (presence == null) {
                // Version 7 always has a presence block, so a placeholder is written and also kept
                // on this contact.
                presence = new PresenceStatus(-1);
            }
            presence.write(dos, baos);

            datalen = (baos.size() - datalen);

            dos.writeInt(datalen);
            dos.flush();
        }

    }
    
    /**
     * Serializes this contact.
     * 
     * @return byte array value, or null on error
     */
    public final byte[] toBytes() {

        // Returns null after logging if writing fails.
        ByteArrayOutputStream baos = null;
        DataOutputStream dos = null;

        try {

            baos = new ByteArrayOutputStream();
            dos = new DataOutputStream(baos);

            writeTo(dos, baos);

            return baos.toByteArray();

        } catch (IOException ex) {
            DebugLog.logException(ex);
        } finally {
            if (dos != null) {
                try {
                    dos.close();
                } catch (IOException ex) {
                    DebugLog.logException(ex);
                }
                dos = null;
            }

            if (baos != null) {
                try {
                    baos.close();
                } catch (IOException ex) {
                    DebugLog.logException(ex);
                }
                baos = null;
            }
        }

        return null;
    }

    public final void clearGroups() {

        // Clearing an already empty list does not mark the contact changed.
        if (groups.size() > 0) {
            this.dirty = true;
        }

        groups.removeAllElements();
    }

    /**
     * 
     * @param address
     */
    public final void setAddress(String address) {

        if (StringUtil.equalsText(address, this.address) == false) {
            this.dirty = true;

            // Null is stored as an empty string so the field is never null.
            if (address != null) {
                this.address = address;
            } else {
                this.address = "";
            }
        }
    }

    /**
     * 
     * @param nick
     */
    public final void setNickname(String nick) {

        if (StringUtil.equalsText(nick, this.nickname) == false) {
            this.dirty = true;
            if (nick != null) {
                this.nickname = nick;
            } else {
                this.nickname = "";
            }
        }
    }

    /**
     * 
     * @param presence
     */
    public final void setPresence(PresenceStatus presence) {

        // dirty is raised when the presence differs; an equal presence keeps whatever earlier
        // setters did.
        if (presence == null) {
            this.dirty = this.dirty || this.presence != null;
        } else if (this.presence == null) {
            this.dirty = this.dirty || presence != null;
        } else {
            this.dirty = this.dirty || presence.equals(this.presence) == false;
        }
        
        this.presence = presence;
    }

    /**
     * 
     * @param note
     */
    public final void setNote(String note) {
        if (StringUtil.equalsText(note, this.note) == false) {
            this.dirty = true;
            if (note != null) {
                this.note = note;
            } else {
                this.note = "";
            }
        }
    }
    
    /**
     * 
     * @param str
     */
    public final void setUsername(String str) {

        // Compared before lowercasing; the stored name is always lowercase after a change.
        if (StringUtil.equalsText(str, this.username) == false) {
            this.dirty = true;
            this.username = str.toLowerCase();
        }
        
        // Keeps username non-null for equals and serialization.
        if (this.username == null) {
            this.username = "";
        }
    }

    /**
     * A non-empty nickname takes priority over the username.
     */
    public final String getDisplayName() {
        if (this.nickname != null && this.nickname.length() > 0) {
            return this.nickname;
        }

        return this.username;
    }

    /**
     * Reports the presence's isInvisibleTo flag; false when no presence is set.
     */
    public final boolean isConnected() {
        if (this.presence != null) {
            return this.presence.isInvisibleTo;
        }
        
        return false;
    }

}
