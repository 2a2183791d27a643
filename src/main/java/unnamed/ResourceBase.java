package unnamed;

/**
 * Base of the static resource holders (StringResources); it has no members of its own.
 */
public abstract class ResourceBase {
}
