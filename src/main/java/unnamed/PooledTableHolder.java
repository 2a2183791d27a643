/*
 * Creates one PooledTable when the class initializes; getPool returns that same object every call.
 */
package unnamed;

public final class PooledTableHolder {
	private static final PooledTable pool;

	private PooledTableHolder() {
	}

	public static final PooledTable getPool() {
		return pool;
	}

	static {
		pool = new PooledTable();
	}
}
