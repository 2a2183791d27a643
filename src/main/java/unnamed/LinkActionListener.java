/*
 * Callback for a tapped link item, given the item and tap point.
 */
package unnamed;

public interface LinkActionListener {
    void onLinkAction(Renderable linkItem, Point point);
}
