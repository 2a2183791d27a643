package unnamed;

/**
 * Thrown by the stream reader after an error message has been reported; carries the parsed error.
 */
public final class XmppException extends RuntimeException {
    public ErrorInfo error;

    public XmppException(ErrorInfo error) {
        super(String.valueOf(error));
        this.error = error;
    }
}
