package unnamed;

/**
 * Listener type of BaseItem's private listener slot; the item never assigns or calls it.
 */
public interface CacheListener {
}
