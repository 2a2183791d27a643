/*
 * Stores this app's enabled switch as one flag in a FlagItem saved under GtalkImProps, at the
 * first index past FlagItem.LEVEL_LIMIT.
 */
package unnamed;

public final class GtalkImSettings extends FlagItem
{
    private static final int propId;

    public GtalkImSettings() {
        super("GtalkImProps", (short) 0);
    }

    public final boolean isEnabled2() {
        return getFlag(GtalkImSettings.propId);
    }

    public final void setEnabled2(boolean b) {
        super.setFlag(GtalkImSettings.propId, b);
    }

    static {
        propId = FlagItem.LEVEL_LIMIT + 1;
    }
}
