/*
 * Creates one AutoSignInForm when the class initializes; getPool returns that same instance every
 * call.
 */
package unnamed;

public final class EntryPoolHolder {
	private static final AutoSignInForm pool;

	private EntryPoolHolder() {
	}

	static {
		pool = new AutoSignInForm();
	}

	public static final AutoSignInForm getPool() {
		return pool;
	}
}
