/*
 * Keeps the groups of one account in memory, indexed by groupId in a Hashtable and ordered by
 * lowercase name in a Vector, optionally backed by a GroupRecordStore. Every reader first calls
 * loadFromStore, which fills both collections from the record store whenever the map is empty. One
 * semaphore guards both collections and the store, and methods that call each other take it again
 * while already holding it. For a refresh, markAllStale flags every group and turns off per-write
 * flushing, putGroup clears the flag on each group that arrives, and purgeStale deletes the rest
 * and flushes once.
 */
package unnamed;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public final class GroupStore
{

    private String storeName;
    private Hashtable groupsById;
    private Vector sortedGroups;
    private Semaphore listLock;
    private GroupRecordStore recordStore;
    /**
     * When true, each record write in putGroup and removeGroup is flushed at once. markAllStale
     * clears it, and purgeStale and markDirty set it again.
     */
    public boolean dirty;

    public GroupStore(String groupDbName, boolean open, String defaultName) {
        storeName = "";
        groupsById = new Hashtable();
        sortedGroups = new Vector(5);
        listLock = new Semaphore("GroupDatabase.m_groupListLock");
        recordStore = null;
        dirty = false;
        // Without open the store stays in memory only: recordStore is null and every persistence
        // branch is skipped.
        if (open) {
            recordStore = new GroupRecordStore(groupDbName, false);
            openStore();
        }
        // storeName names the default group that getGroup creates on demand.
        if (defaultName == null || defaultName.length() < 1) {
            defaultName = StringResources.getString(1047);
        }
        storeName = defaultName;
    }

    private void openStore() {
        if (recordStore != null) {
            try {
                recordStore.open();
            } catch (Exception obj) {
                DebugLog.logErrorWithMessage("GroupDatabase.openDb exception = ", obj);
            }
        }
    }

    /**
     * Despite its name this closes the record store; later writes reopen it through openStore
     * first.
     */
    public final void flush() {
        listLock.lock();
        try {
            if (recordStore != null) {
                recordStore.close();
            }
        } finally {
            listLock.unlock();
        }
    }

    public final void clear() {
        listLock.lock();
        try {
            groupsById.clear();
            sortedGroups.removeAllElements();
            if (recordStore != null) {
                recordStore.clean();
            }
        } finally {
            listLock.unlock();
        }
    }

    public final void save() {
        listLock.lock();
        try {
            if (recordStore != null) {
                openStore();
                recordStore.flush();
            }
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Forces the fixed default id before the normal put. Null or empty names are ignored, as in
     * putGroup.
     */
    public final void putDefaultGroup(final Group group) {
        if (group == null || group.name == null) {
            return;
        }
        if (group.name.length() < 1) {
            return;
        }
        listLock.lock();
        try {
            group.setGroupId("SpecialDefaultGroupId");
            putGroup(group);
        } finally {
            listLock.unlock();
        }
    }

    public final String getDefaultGroupId() {
        return "SpecialDefaultGroupId";
    }

    public final void putGroup(final Group group) {
        if (group == null || group.name == null) {
            return;
        }
        if (group.name.length() < 1) {
            return;
        }
        listLock.lock();
        try {
            loadFromStore();
            ((Group) group).isStale = false;
            // Hashtable.contains searches values with equals. A group that is already stored, or
            // one missing from the sorted list, is re-keyed and moved to its sorted place;
            // removing it first keeps it in the Vector only once.
            if (groupsById.contains(group) || !sortedGroups.contains(group)) {
                groupsById.put(group.groupId, group);
                sortedGroups.removeElement(group);
                insertSorted((Group) group);
            }
            // Only dirty groups are written, so groups read from the store or left unchanged are
            // not rewritten.
            if (((Group) group).isDirty && recordStore != null) {
                openStore();
                try {
                    recordStore.putGroup(group);
                    if (dirty) {
                        recordStore.flush();
                    }
                } catch (Exception obj) {
                    DebugLog.logErrorWithMessage("GroupDatabase.groupListPut exception = ", obj);
                }
            }
        } finally {
            listLock.unlock();
        }
    }

    private void insertSorted(final Group group) {
        final String lowerCase = group.name.toLowerCase();
        listLock.lock();
        try {
            loadFromStore();
            Group group2 = null;
            final int size = sortedGroups.size();
            // Inserts before the first group with a greater lowercase name, or before the group
            // with id specialOfflineGroupingGroupId, so that group stays after all others.
            // Example: with alpha, delta and that group, "Beta" goes before delta and "zeta" goes
            // before the offline group. group2 is reset after each miss, so it is non-null only
            // after a break; otherwise the group is appended.
            for (int i = 0; i < size; ++i) {
                if (lowerCase.compareTo((group2 = (Group) sortedGroups.elementAt(i)).name.toLowerCase()) < 0
                        || group2.groupId.equals("specialOfflineGroupingGroupId")) {
                    sortedGroups.insertElementAt(group, i);
                    break;
                }
                group2 = null;
            }
            if (group2 == null) {
                sortedGroups.addElement(group);
            }
        } finally {
            listLock.unlock();
        }
    }

    public final Group getGroupAt(final int index) {
        listLock.lock();
        try {
            loadFromStore();
            if (sortedGroups.isEmpty() || index <= -1 || index >= sortedGroups.size()) {
                return null;
            }
            return (Group) sortedGroups.elementAt(index);
        } finally {
            listLock.unlock();
        }
    }

    public final void ensureLoaded() {
        loadFromStore();
    }

    private void loadFromStore() {
        listLock.lock();
        try {
            // The reload runs only while the map is empty, so after clear, or with an empty store,
            // the next access reads the record store again.
            if (groupsById.isEmpty() && recordStore != null) {
                groupsById.clear();
                sortedGroups.removeAllElements();
                openStore();
                final IntList intList;
                if ((intList = recordStore.getAllIds()) != null) {
                    Group group = null;
                    for (int i = 0; i < intList.size; ++i) {
                        if ((group = recordStore.getGroup(intList.get(i))) != null) {
                            groupsById.put(group.groupId, group);
                            insertSorted(group);
                        }
                    }
                }
            }
        } finally {
            listLock.unlock();
        }
    }

    public final void removeMemberEverywhere(final String s) {
        if (s == null || s.length() < 1) {
            return;
        }
        listLock.lock();
        try {
            loadFromStore();
            final Enumeration elements = groupsById.elements();
            while (elements.hasMoreElements()) {
                final Group group;
                (group = (Group) elements.nextElement()).removeMember(s);
            }
        } finally {
            listLock.unlock();
        }
    }

    public final int getCount() {
        listLock.lock();
        try {
            loadFromStore();
            return groupsById.size();
        } finally {
            listLock.unlock();
        }
    }

    public final Group getGroup(final String s) {
        listLock.lock();
        try {
            loadFromStore();
            Group group;
            // A missing default id creates and stores a group named storeName, so the default
            // group exists after this call; other unknown ids return null.
            if ((group = (Group) groupsById.get(s)) == null && s.equals(this.getDefaultGroupId())) {
                group = new Group(s, storeName, (byte) 0, false);
                this.putDefaultGroup(group);
            }
            return group;
        } finally {
            listLock.unlock();
        }
    }

    public final Group createGroup() {
        return new Group();
    }

    public final void removeGroup(final Group group) {
        listLock.lock();
        try {
            // The map entry is removed by id and the list entry by equals, which also needs the
            // same name.
            groupsById.remove(group.groupId);
            sortedGroups.removeElement(group);
            if (recordStore != null) {
                recordStore.deleteGroup(group);
                if (dirty) {
                    recordStore.flush();
                }
            }
        } finally {
            listLock.unlock();
        }
    }

    public final Enumeration getGroupEnumeration() {
        listLock.lock();
        try {
            loadFromStore();
            // The returned enumeration takes the lock on each call and reads the live list by
            // position, so groups added or removed between calls shift what it returns. When the
            // list is empty it falls back to the map's own enumeration.
            if (sortedGroups.size() > 0) {
                return new Enumeration() {
                    private int index = 0;

                    public final boolean hasMoreElements() {
                        GroupStore.getListLock(GroupStore.this).lock();
                        try {
                            return this.index < GroupStore.getSortedGroups(GroupStore.this).size();
                        } finally {
                            GroupStore.getListLock(GroupStore.this).unlock();
                        }
                    }

                    public final Object nextElement() {
                        GroupStore.getListLock(GroupStore.this).lock();
                        try {
                            return (Group) GroupStore.getSortedGroups(GroupStore.this).elementAt(this.index++);
                        } finally {
                            GroupStore.getListLock(GroupStore.this).unlock();
                        }
                    }
                };
            }
            return groupsById.elements();
        } finally {
            listLock.unlock();
        }
    }

    public final void markAllStale() {
        listLock.lock();
        try {
            loadFromStore();
            final Enumeration elements = groupsById.elements();
            while (elements.hasMoreElements()) {
                final Group group;
                if ((group = (Group) elements.nextElement()) != null) {
                    group.isStale = true;
                }
            }
            // Writes made during the refresh stay unflushed until purgeStale runs.
            dirty = false;
        } finally {
            listLock.unlock();
        }
    }

    public final void purgeStale() {
        listLock.lock();
        try {
            // Stale groups are collected first and removed afterwards, so the Hashtable is not
            // changed while its enumeration is running.
            final Vector vector = new Vector(5);
            final Enumeration elements = groupsById.elements();
            while (elements.hasMoreElements()) {
                final Group group;
                if ((group = (Group) elements.nextElement()) != null && group.isStale) {
                    vector.addElement(group);
                }
            }
            for (int i = 0; i < vector.size(); ++i) {
                removeGroup((Group) vector.elementAt(i));
            }
            // Turns flushing back on and saves once for the whole batch.
            dirty = true;
            save();
        } finally {
            listLock.unlock();
        }
    }

    public final void markDirty() {
        listLock.lock();
        try {
            dirty = true;
            save();
        } finally {
            listLock.unlock();
        }
    }

    /**
     * Static accessors that the enumeration in getGroupEnumeration uses to reach this store's lock
     * and list.
     */
    public static final Semaphore getListLock(final GroupStore groupDatabase) {
        return groupDatabase.listLock;
    }

    public static final Vector getSortedGroups(final GroupStore groupDatabase) {
        return groupDatabase.sortedGroups;
    }
}
