package unnamed;

/**
 * One group maps to one record. recordId 0 means no record has been written for it yet.
 */
public final class PropertyGroup {

    public int groupId; // Group ID

    public int recordId; // Record store ID

    public boolean dirty; // True if the group is dirty, else False
}
