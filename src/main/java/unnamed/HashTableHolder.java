/*
 * Builds one PopupNotifier with argument 10007 when the class initializes; getTable returns that
 * shared instance.
 */
package unnamed;

public final class HashTableHolder {
	private static final PopupNotifier table;

	private HashTableHolder() {
	}

	public static final PopupNotifier getTable() {
		return table;
	}

	static {
		table = new PopupNotifier(10007);
	}
}
