package unnamed;

/**
 * The installed image bundle: a singleton ImageCache whose frames are addressed by resource index.
 * A frame loads the image of its source index (getImageIndex), found by path (getResourcePath);
 * a service's bundle (GtalkResources) overrides these two hooks. The base bundle has no images of
 * its own, no grids, margins or crops. Keyed lookups take (resource key, service id) and give the
 * frame index for the key in the installed bundle.
 */
public class Resources extends ImageCache {
    private static Resources instance = null;

    /** Number of frames (resource indexes 0..FRAME_COUNT-1). */
    private static final int FRAME_COUNT = 108;

    /** Check-mark frames of a toggle cell (unchecked, checked). */
    private static final int DEFAULT_INDEX = 104;
    private static final int SELECTED_INDEX = 105;

    /** Small and large icon frames of a message toggle item. */
    private static final int SMALL_INDEX = 106;
    private static final int LARGE_INDEX = 107;

    public Resources() {
        super(10);
    }

    public static final void install(Resources resources) {
        instance = resources;
    }

    public static final Resources getInstance() {
        return instance;
    }

    // ---------------------------------------------------------------- bundle hooks

    /**
     * Path of the image with this index; null when the bundle has none.
     */
    public String getResourcePath(int resourceIdx) {
        return null;
    }

    /**
     * Source image index of this resource index.
     */
    public int getImageIndex(int resourceIdx) {
        return resourceIdx;
    }

    public int getRowHeight() {
        return 0;
    }

    public int getPanelWidth() {
        return 0;
    }

    public int getPanelHeight() {
        return 0;
    }

    // ---------------------------------------------------------------- keyed lookups

    /**
     * Frame index for a resource key of the given service, in the installed bundle.
     */
    public final int getInt(int key, int serviceId) {
        return key;
    }

    public final int lookup(int key, int serviceId) {
        return getInt(key, serviceId);
    }

    public final int getImageId(int key, int serviceId) {
        return getInt(key, serviceId);
    }

    public final int getResourceId(int key, int serviceId) {
        return getInt(key, serviceId);
    }

    public final int getStringRes(int key, int serviceId) {
        return getInt(key, serviceId);
    }

    // ---------------------------------------------------------------- named frames

    public final BorderedImage getBorderedImage(int i) {
        return getImage(i);
    }

    public final int getDefaultIndex() {
        return DEFAULT_INDEX;
    }

    public final int getSelectedIndex() {
        return SELECTED_INDEX;
    }

    public final int getSmallSize() {
        return SMALL_INDEX;
    }

    public final int getLargeSize() {
        return LARGE_INDEX;
    }

    /**
     * First frame and frame count of the whole bundle, or of a subset (none are defined).
     */
    public final int getBaseId() {
        return 0;
    }

    public final int getBaseId(int subset) {
        return 0;
    }

    public final int getCount(int subset) {
        return 0;
    }

    // ---------------------------------------------------------------- ImageCache descriptors

    public final int getCapacity() {
        return FRAME_COUNT;
    }

    public final int getCount() {
        return FRAME_COUNT;
    }

    public final int getSourceIndex(int preprocessedIndex) {
        return getImageIndex(preprocessedIndex);
    }

    public final String getImageName(int srcIndex) {
        return getResourcePath(srcIndex);
    }

    public final boolean isGrid(int srcIndex) {
        return false;
    }

    public final boolean hasMargins(int index) {
        return false;
    }

    public final boolean hasCrop(int index) {
        return false;
    }

    public final boolean isResettable(int srcIndex) {
        return false;
    }

    public final int getGridColumns(int srcIndex) {
        return 0;
    }

    public final int getGridRows(int srcIndex) {
        return 0;
    }

    public final int getCellX(int srcIndex) {
        return 0;
    }

    public final int getCellY(int srcIndex) {
        return 0;
    }

    public final int getLeftMargin(int adjIndex) {
        return 0;
    }

    public final int getRightMargin(int adjIndex) {
        return 0;
    }

    public final int getTopMargin(int adjIndex) {
        return 0;
    }

    public final int getBottomMargin(int adjIndex) {
        return 0;
    }

    public final int getCropTop(int adjIndex) {
        return 0;
    }

    public final int getCropBottom(int adjIndex) {
        return 0;
    }

    public final int getCropLeft(int adjIndex) {
        return 0;
    }

    public final int getCropRight(int adjIndex) {
        return 0;
    }
}
