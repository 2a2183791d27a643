/*
 * Abstract base for list items; it adds nothing to ToggleComponent.
 */
package unnamed;

public abstract class BaseListItem extends ToggleComponent {
}
