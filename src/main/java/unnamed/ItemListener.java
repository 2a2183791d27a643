/*
 * A callback reporting that an item was added to or removed from a DialogScreen at a given index.
 */
package unnamed;

public interface ItemListener
{
    void onItemAdded(DialogScreen screen, int index);
    
    void onItemRemoved(DialogScreen screen, int index);
}
