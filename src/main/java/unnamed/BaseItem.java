package unnamed;

/**
 * Base class for items that wrap an entity and carry their own state flags.
 */
public abstract class BaseItem {
    /**
     * Index of the item, -1 when not set
     */
    public int index = -1;
    /**
     * Stores the current state of the item
     */
    public boolean active = false;
    /**
     * Determines whether this item is enabled
     */
    public boolean enabled = true;
    /**
     * Determines whether this item is busy
     */
    public boolean busy = false;
    /**
     * Determines whether this item is dirty
     */
    public boolean dirty = false;
    /**
     * Whether the wrapped client holds a live connection
     */
    public boolean connected = false;
    /**
     * Push-delivered message waiting to be shown by the conversation view
     */
    public PushMessageEvent pendingEvent = new PushMessageEvent();
    /**
     * Stores the Actual Entity that the implementing Object wraps around
     */
    public ImClient payload = null;
    /**
     * Stores the account state of the item
     */
    public AccountInfo state = null;
    /**
     * Listener of the item
     */
    private CacheListener listener = null;

    public BaseItem() {
        // init is called from the constructor, so an override runs before the subclass's own field
        // initializers.
        init();
    }

    /**
     * Called upon by the Constructor to initiaze each child item
     */
    public void init() {
        // Each item gets its own AccountInfo; an override that skips this leaves state null.
        this.state = new AccountInfo();
    }

    public ImClient getPayload() {
        return this.payload;
    }

    /**
     * Clears the busy flag of the item.
     */
    public void clearBusy() {
        // Only busy is reset; active, enabled and dirty keep their values.
        this.busy = false;
    }

    /**
     * Instantiates the Concrete Callback Item Implementation and associates it with the item being executed
     * @return the handler
     */
    public abstract BaseApp createHandler();
}
