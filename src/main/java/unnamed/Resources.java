package unnamed;

/**
 * The installed image bundle: a singleton ImageCache whose frames are addressed by resource index.
 * A frame loads the image of its source index (getImageIndex), found by path (getResourcePath);
 * a service's bundle (GtalkResources) overrides these two hooks. The base bundle has blank
 * placeholder images, no grids, margins or crops. Keyed lookups take (resource key, service id)
 * and give the frame index for the key in the installed bundle.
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
     * Path of the image with this index; null when the bundle has none. The base images are
     * blank placeholders by role: status icons, icons, backgrounds, the selection highlight,
     * field boxes and the check marks (unchecked, checked, and both with the focus border).
     */
    public String getResourcePath(int resourceIdx) {
        switch (resourceIdx) {
            case 9: case 10: case 11: case 12: case 75:
                return "/base_status.png";
            case 5: case 35: case 45: case 46: case 50: case 51: case 52: case 67: case 80: case 81: case 84: case 85: case 86: case 87: case 90: case 91: case 102: case 103:
                return "/base_icon.png";
            case 7: case 8: case 13: case 20: case 21: case 26: case 30: case 36: case 38: case 40: case 42: case 43: case 44: case 49: case 53: case 55: case 82: case 88: case 95:
                return "/base_background.png";
            case 14: case 15: case 16: case 17: case 18: case 19: case 24: case 37: case 39: case 41: case 47: case 48: case 83: case 89: case 92:
                return "/base_highlight.png";
            case 31: case 32: case 54: case 93: case 94:
                return "/base_field.png";
            case 4: case 104: case 107:
                return "/base_unchecked.png";
            case 3: case 105: case 106:
                return "/base_checked.png";
            case 29:
                return "/base_unchecked_focused.png";
            case 28:
                return "/base_checked_focused.png";
        }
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
