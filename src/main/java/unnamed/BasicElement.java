/*
 * A final subclass of AccountInfo that adds no fields or methods.
 */
package unnamed;

public final class BasicElement extends AccountInfo {
}
