/*
 * Declares one method, refresh, which takes no arguments and returns nothing.
 */
package unnamed;

public abstract interface Updatable {
    public abstract void refresh();
}
