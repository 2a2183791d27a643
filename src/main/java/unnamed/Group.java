/*
 * Holds one contact group: its id, name, type and flags, plus three parallel member lists (names,
 * display names and name hashes) and an optional override list of hashes, all guarded by one
 * read/write lock. The byte[] constructor and toBytes form a versioned record that carries only
 * the name, type, flags and id, so the members are rebuilt in memory after a load. isDirty marks a
 * group whose stored record needs rewriting, and isStale marks one not confirmed during a refresh;
 * GroupStore reads both when putting and purging groups.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Represents a contact group.
 */
public final class Group
{

    public String groupId = "";
    private byte type;
    public String name = "";
    private boolean isLocal;
    private boolean isSystem;
    /**
     * memberNames, memberDisplayNames and memberHashes are filled together in addMember, so one
     * index names the same member in all three lists.
     */
    private Vector memberNames = null;
    private Vector memberDisplayNames = null;
    private Vector memberHashes = null;
    /**
     * Null until setOverrides is called; when it is set and non-empty, getVisibleHashes returns it
     * instead of memberHashes.
     */
    private Vector overrideHashes = null;
    private ReadWriteLock lock = new ReadWriteLock("Group.m_contactsLock");
    public boolean isDirty = true;
    public boolean isStale = false;

    public Group() {
        memberNames = new Vector();
        memberDisplayNames = new Vector();
        memberHashes = new Vector();
    }

    public Group(String id, String groupName, byte type, boolean isLocal) {
        name = groupName;
        this.type = type;
        this.isLocal = isLocal;
        memberNames = new Vector();
        memberDisplayNames = new Vector();
        memberHashes = new Vector();
        groupId = id;
    }

    public final void lockRead() {
        lock.lockRead();
    }

    public final void unlockRead() {
        lock.unlockRead();
    }

    public final void lockWrite() {
        lock.lockWrite();
    }

    public final void unlockWrite() {
        lock.unlockWrite();
    }

    public Group(byte[] data) throws IOException {
        DataInputStream stream = new DataInputStream(new ByteArrayInputStream(data));
        try {
            int storeVersion;
            // Records newer than version 2 are rejected; a version 1 record has no id and leaves
            // groupId as the empty string.
            if ((storeVersion = stream.readInt()) > 2) {
                throw new IOException();
            }
            name = stream.readUTF();
            type = stream.readByte();
            isLocal = stream.readBoolean();
            isSystem = stream.readBoolean();
            if (storeVersion >= 2) {
                groupId = stream.readUTF();
            }
            memberNames = new Vector();
            memberDisplayNames = new Vector();
            memberHashes = new Vector();
            this.isDirty = false;
        } finally {
            stream.close();
        }
    }

    public final byte[] toBytes() {
        ByteArrayOutputStream buffer = null;
        DataOutputStream dataStream = null;
        try {
            buffer = new ByteArrayOutputStream();
            dataStream = new DataOutputStream(buffer);
            // Always writes version 2, so the id is always included; on an I/O failure the error
            // is logged and null is returned.
            dataStream.writeInt(2);
            dataStream.writeUTF(name);
            dataStream.writeByte(this.type);
            dataStream.writeBoolean(isLocal);
            dataStream.writeBoolean(isSystem);
            dataStream.writeUTF(groupId);
            dataStream.flush();
            return buffer.toByteArray();
        } catch (IOException e) {
            DebugLog.logException(e);
            return null;
        } finally {
            if (dataStream != null) {
                try {
                    dataStream.close();
                } catch (IOException e2) {
                    DebugLog.logException(e2);
                }
            }
            if (buffer != null) {
                try {
                    buffer.close();
                } catch (IOException e3) {
                    DebugLog.logException(e3);
                }
            }
        }
    }

    /**
     * Equal only when both id and name match, and a group whose name is null never equals
     * anything. hashCode uses just the name, which stays consistent because equal groups share a
     * name.
     */
    public final boolean equals(Object obj) {
        if (obj instanceof Group) {
            Group group = (Group) obj;
            if (group.groupId.equals(groupId) && group.name != null && group.name.equals(name)) {
                return true;
            }
            return false;
        }
        return false;
    }

    public final int hashCode() {
        if (name != null) {
            return name.hashCode();
        }
        return 0;
    }

    public final void setName(String name) {
        // Null is handled on both sides, so isDirty changes only on a real change: "a" to "a" does
        // nothing, while null to "a" or "a" to "b" marks the group dirty.
        if ((name == null && this.name != null) || (name != null && this.name == null) || (name != null && this.name != null && !name.equals(this.name))) {
            this.name = name;
            isDirty = true;
        }
    }

    /**
     * Each getter returns the shared Vector itself; the read lock is released on return, so it
     * does not cover later use of the list.
     */
    public final Vector getMemberNames() {
        lockRead();
        try {
            return memberNames;
        } finally {
            unlockRead();
        }
    }

    public final Vector getMemberDisplayNames() {
        lockRead();
        try {
            return memberDisplayNames;
        } finally {
            unlockRead();
        }
    }

    public final Vector getMemberHashes() {
        lockRead();
        try {
            return memberHashes;
        } finally {
            unlockRead();
        }
    }

    public final Vector getOverrides() {
        lockRead();
        try {
            return overrideHashes;
        } finally {
            unlockRead();
        }
    }

    public final Vector getVisibleHashes() {
        lockRead();
        try {
            // Example: with overrides null or empty the result is memberHashes; with overrides
            // holding two hashes the result is those two, even if memberHashes has more.
            if (overrideHashes == null || overrideHashes.size() <= 0) {
                return memberHashes;
            }
            return overrideHashes;
        } finally {
            unlockRead();
        }
    }

    public final void setOverrides(Vector list) {
        lockWrite();
        try {
            overrideHashes = list;
        } finally {
            unlockWrite();
        }
    }

    public final void addMember(String memberName, String displayName) {
        lockWrite();
        try {
            // Duplicates are decided by the Integer hash of the exact name, so two names with the
            // same hashCode count as one and the later one is skipped.
            Integer hash = new Integer(memberName.hashCode());
            if (!memberHashes.contains(hash)) {
                memberNames.addElement(memberName);
                memberDisplayNames.addElement(displayName);
                memberHashes.addElement(hash);
            }
        } finally {
            unlockWrite();
        }
    }

    public final int getMemberCount() {
        lockRead();
        try {
            return memberHashes.size();
        } finally {
            unlockRead();
        }
    }

    public final void removeMember(String memberName) {
        // Null or empty names are ignored. The name is lowercased and looked up in memberNames. A
        // hit removes that index from all three lists, so "Bob" removes the entry stored as "bob".
        // A miss still removes a matching hash from memberHashes alone. The lowercased hash is
        // also removed from overrideHashes when it is present.
        if (memberName != null && memberName.length() >= 1) {
            lockWrite();
            try {
                String lowerCaseName = memberName.toLowerCase();
                int dispIdx = 0;
                Integer hash = new Integer(lowerCaseName.hashCode());
                int index;
                if ((index = memberNames.indexOf(lowerCaseName)) < 0) {
                    if ((index = memberHashes.indexOf(hash)) >= 0) {
                        memberHashes.removeElementAt(index);
                    }
                } else {
                    memberNames.removeElementAt(index);
                    memberDisplayNames.removeElementAt(index);
                    memberHashes.removeElementAt(index);
                }
                if (overrideHashes != null && (dispIdx = overrideHashes.indexOf(hash)) >= 0) {
                    overrideHashes.removeElementAt(dispIdx);
                }
            } finally {
                unlockWrite();
            }
        }
    }

    public final void setGroupId(String value) {
        // A null id is stored as the empty string, so equals and toBytes never see null.
        if (value == null) {
            groupId = "";
            return;
        }
        groupId = value;
    }

}
