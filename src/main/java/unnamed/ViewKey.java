/*
 * A value key pairing a notification listener, an int index and an optional key object. equals
 * compares owner and key by reference, so distinct but equal key objects do not match.
 */
package unnamed;

public final class ViewKey
{
    public NotificationListener owner;
    public Object key;
    public int index;
    
    public ViewKey(final NotificationListener owner, final int index, final Object key) {
        this.index = 0;
        this.owner = owner;
        this.key = key;
        this.index = index;
    }
    
    public final boolean equals(final Object o) {
        if (o instanceof ViewKey) {
            if (((ViewKey)o).owner == this.owner && ((ViewKey)o).index == this.index && ((ViewKey)o).key == this.key) {
                return true;
            }
            return false;
        }
        return false;
    }
    
    public final int hashCode() {
        // A hash built with the multiplier 31 that is consistent with equals; for example, an
        // owner hash h, index 9 and null key give 31*(31*(217+h)+9). A null owner throws here.
        return 31 * (31 * (217 + this.owner.hashCode()) + this.index) + (this.key == null ? 0 : this.key.hashCode());
    }
}
