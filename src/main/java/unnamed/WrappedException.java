/*
 * A runtime exception that wraps an ErrorInfo. Its message comes from the superclass if set,
 * otherwise from the wrapped object's toString, otherwise null.
 */
package unnamed;

public final class WrappedException extends RuntimeException {
	private ErrorInfo cause;

	public WrappedException(ErrorInfo cause) {
		this.cause = cause;
	}

	public final String getMessage() {
		String message = super.getMessage();

		if (message != null) {
			return message;
		}

		if (this.cause != null) {
			message = this.cause.toString();
		} else {
			message = null;
		}

		return message;
	}

	public final String toString() {
		// Returns getMessage() directly, so this can return null when neither a message nor an
		// ErrorInfo is present.
		return this.getMessage();
	}
}
