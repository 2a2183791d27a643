/*
 * Holds one message's fields and converts them to and from a versioned byte format. toBytes always
 * writes version 3, while fromBytes accepts versions up to 3: it reads the cached-height fields
 * only from version 2 and the push and truncated flags only from version 3. It also caches wrapped
 * text heights per layout under a key and builds shortened previews of the body.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class MessageDetails
{
    public String from;
    private String[] m_to;
    public long messageId;
    public long lastUpdate;
    public long timestamp;
    public boolean encrypted;
    public boolean starred;
    private String m_cc[];
    private String m_bcc[];
    private String m_attachmentNames[];
    private String m_attachmentTypes[];
    private String m_labels[];
    public String body;
    public long threadId;

    /**
     * Cached text heights for layout 0 and for any other layout. They count only while the
     * caller's key equals cookedKey, which starts at -1.
     */
    private int cookedTextHPort;
    private int cookedTextHLand;
    private int cookedKey;

    public boolean isTempPushMessage;
    public boolean truncated;

    public short flags;
    public byte priority;
    public boolean deleted;



    public MessageDetails()
    {
        this.from = null;
        this.m_to = null;
        this.messageId = 0L;
        this.lastUpdate = 0L;
        this.timestamp = 0L;
        this.m_cc = null;
        this.m_bcc = null;
        this.m_attachmentNames = null;
        this.m_attachmentTypes = null;
        this.m_labels = null;
        this.body = null;
        this.threadId = 0L;
        this.cookedTextHPort = 0;
        this.cookedTextHLand = 0;
        this.cookedKey = 0xffffffff;
        this.isTempPushMessage = false;
        this.truncated = false;
        this.flags = 0;
        this.priority = 2;
        this.deleted = false;
        this.serverIndex = -1;
    }

    /**
     * Values outside 0 to 2 are ignored, so priority keeps its previous value, which starts at 2.
     */
    public final void setPriority(final byte value)
    {
        if(value >= 0 && value <= 2)
        {
            this.priority = value;
        }
        return;
    }

    public final void setFrom(final String f)
    {
        // Stored lower-cased, so senders that differ only in case end up with the same from value.
        if(f != null)
        {
            this.from = f.toLowerCase();
        }
        else
        {
            this.from = null;
        }
    }

    public final boolean equals(final Object object)
    {
        // Equality depends on messageId alone.
        if(object instanceof MessageDetails)
        {
            return ((MessageDetails)object).messageId == this.messageId;
        }
        return false;
    }

    public final int hashCode()
    {
        // The hash covers from, body and timestamp joined as text. For example, from "a", body
        // "hi" and timestamp 5 hash the string "ahi5".
        String data_key = "";
        if(from != null)
        {
            data_key = (new StringBuffer()).append(data_key).append(from).toString();
        }
        if(body != null)
        {
            data_key = (new StringBuffer()).append(data_key).append(body).toString();
        }
        data_key = (new StringBuffer()).append(data_key).append(timestamp).toString();
        return data_key.hashCode();
    }

    public final void setFlags(final short newFlags)
    {
        if(newFlags != this.flags)
        {
            this.flags = newFlags;
        }
    }

    public final boolean isFlagged()
    {
        // Tests only the lowest bit: flags 3 is flagged, flags 2 is not.
        return (this.flags & 1) == 1;
    }

    public final int getCookedHeight(final int si, final int layout)
    {
        int h = 0;
        // A key that differs from cookedKey means no cached height, so 0 is returned.
        if(si == this.cookedKey)
        {
            if(layout == 0)
            {
                h = this.cookedTextHPort;
            }
            else
            {
                h = this.cookedTextHLand;
            }
        }
        return h;
    }

    public final void setCookedHeight(final int si, final int layout, final int h)
    {
        // Switching to a new key clears both heights first. With key 5 and heights 40 and 30,
        // setCookedHeight(7, 0, 50) leaves key 7, a layout-0 height of 50 and the other height at
        // 0.
        this.setCookedKey(si);
        if(layout == 0)
        {
            this.cookedTextHPort = h;
        }
        else
        {
            this.cookedTextHLand = h;
        }
    }

    private void setCookedKey(final int key)
    {
        if(this.cookedKey != key)
        {
            this.cookedTextHPort = (this.cookedTextHLand = 0);
            this.cookedKey = key;
        }
    }

    private static void writeStrings(final DataOutputStream flush, final String[] strings)
        throws IOException
    {
        // Writes an int count followed by the strings, skipping null elements; a null array is
        // written as count 0.
        if(strings != null)
        {
            DebugLog.log((new StringBuffer("storeArrayToDos len = ")).append(strings.length).toString());
            flush.writeInt(strings.length);
            for(int i = 0, count = strings.length; i < count; i++)
            {
                if(strings[i] != null)
                {
                    ByteUtils.writeString(flush, strings[i]);
                }
            }

        } else
        {
            flush.writeInt(0);
        }
    }

    private static String[] readStrings(final DataInputStream in)
        throws IOException
    {
        // Reads the count, then that many UTF strings. Count 0 gives an empty array, so a null
        // array written by writeStrings comes back empty rather than null.
        final String[] strings = new String[in.readInt()];
        for(int i = 0, count = strings.length; i < count; i++)
        {
            strings[i] = in.readUTF();
        }

        return strings;
    }

    public final byte[] toBytes()
    {
        ByteArrayOutputStream bais;
        DataOutputStream dis;
        bais = new ByteArrayOutputStream();
        dis = new DataOutputStream(bais);
        try
        {
            // Format version; the fields below must stay in the order in which fromBytes reads
            // them.
            dis.writeInt(3);
            ByteUtils.writeString(dis, from);
            writeStrings(dis, m_to);
            dis.writeLong(messageId);
            dis.writeLong(lastUpdate);
            dis.writeLong(timestamp);
            dis.writeBoolean(encrypted);
            dis.writeBoolean(starred);
            writeStrings(dis, m_cc);
            writeStrings(dis, m_bcc);
            writeStrings(dis, m_attachmentNames);
            writeStrings(dis, m_attachmentTypes);
            writeStrings(dis, m_labels);
            ByteUtils.writeString(dis, body);
            dis.writeShort(flags);
            dis.writeByte(priority);
            dis.writeBoolean(deleted);
            dis.writeInt(cookedTextHPort);
            dis.writeInt(cookedTextHLand);
            dis.writeInt(cookedKey);
            dis.writeBoolean(isTempPushMessage);
            dis.writeBoolean(truncated);
            dis.flush();
            return bais.toByteArray();
        } catch(IOException e)
        {
            DebugLog.log((new StringBuffer("IOException occurs: ")).append(e.toString()).toString());
        }
        finally
        {
            try
            {
                dis.close();
            } catch(IOException e)
            {
                DebugLog.log((new StringBuffer("IOException occurs: ")).append(e.toString()).toString());
            }
            try
            {
                bais.close();
            } catch(IOException e)
            {
                DebugLog.log((new StringBuffer("IOException occurs: ")).append(e.toString()).toString());
            }
        }
        // Reached only after an IOException, once both streams are closed.
        return null;
    }

    public static final MessageDetails fromBytes(final byte[] input)
    {
        DataInputStream is = null;
        is = new DataInputStream(new ByteArrayInputStream(input));
        MessageDetails md = null;
        try {
            // threadId and serverIndex are not in the format, so a decoded message keeps 0 and -1
            // for them.
            md = new MessageDetails();
            final int version = is.readInt();
            // Versions newer than 3 are rejected. The IOException is caught below and the method
            // returns null, as for any other read failure.
            if(version > 3) {
                throw new IOException();
            }
            md.from = is.readUTF();
            md.m_to = readStrings(is);
            md.messageId = is.readLong();
            md.lastUpdate = is.readLong();
            md.timestamp = is.readLong();
            md.encrypted = is.readBoolean();
            md.starred = is.readBoolean();
            md.m_cc = readStrings(is);
            md.m_bcc = readStrings(is);
            md.m_attachmentNames = readStrings(is);
            md.m_attachmentTypes = readStrings(is);
            md.m_labels = readStrings(is);
            md.body = is.readUTF();
            md.flags = is.readShort();
            md.priority = is.readByte();
            md.deleted = is.readBoolean();
            // Version 1 data ends at deleted. Version 2 adds the three cooked-height ints and
            // version 3 adds the push and truncated flags, so older data keeps the constructor
            // defaults.
            if(version>=2) {
                md.cookedTextHPort = is.readInt();
                md.cookedTextHLand = is.readInt();
                md.cookedKey = is.readInt();
                if(version>=3) {
                    md.isTempPushMessage = is.readBoolean();
                    md.truncated = is.readBoolean();
                }
            }
        } catch(Exception e) {
            DebugLog.logErrorWithMessage("Failed to internalize MessageDetails exception = ", e);
            md = null;
        } finally {
            try {
                is.close();
            } catch(IOException ioe) {
                DebugLog.logException(ioe);
            }
        }
        return md;
    }

    public final String getShortPreview()
    {
        return getPreview(false);
    }

    /**
     * @param bfull whether the body is returned without truncation
     */
    public final String getPreview(final boolean bfull)
    {
        // A null body gives an empty preview, even when encrypted or truncated is set.
        if(body == null) {
            return "";
        }

        String header = null;
        int totalSize = body.length();
        if(encrypted) {
            header = (new StringBuffer()).append(StringResources.getString(1094)).append(" ").toString();
            totalSize += header.length();
        }
        String preview = body;
        // The limit counts the encrypted header, but the cut is applied to the body alone. A
        // 200-character body gives its first 150 characters. An encrypted 145-character body with
        // a 10-character header totals 155, yet min(150, 145) keeps all 145. truncated then adds
        // "..." after whatever remains.
        if(totalSize > 150 && !bfull) {
            preview = body.substring(0, Math.min(150, body.length()));
        }
        if(truncated) {
            preview = (new StringBuffer()).append(preview).append("...").toString();
        }
        if(header != null) {
            return (new StringBuffer()).append(header).append(preview).toString();
        } else {
            return preview;
        }
    }

    public final String toString()
    {
        String s = "!!empty!!";
        // Shows the first recipient, or the marker text when there are none.
        if(m_to != null && m_to.length > 0) {
            s = m_to[0];
        }
        return (new StringBuffer()).append("MessageDetails[threadId=").append(threadId).append(", from=").append(from).append(", m_to[0]=").append(s).append(", messageId=").append(messageId).append(", isTempPushMessage=").append(isTempPushMessage).append(", timestamp=").append(timestamp).append(", cookedTextHLand=").append(cookedTextHLand).append(", cookedTextHPort=").append(cookedTextHPort).append("]").toString();
    }

    /**
     * -1 until assigned, and not part of the byte format.
     */
    public int serverIndex;

    public static int STATE_NONE = 0;

    public static int STATE_PENDING = 1;

    public static int STATE_SENT = 2;
}
