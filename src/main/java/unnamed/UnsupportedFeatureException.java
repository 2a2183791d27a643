package unnamed;

/**
 * Thrown by ImClient for operations this client does not offer.
 */
public final class UnsupportedFeatureException extends RuntimeException {
    public UnsupportedFeatureException() {
        super();
    }
}
