/*
 * Creates one ConversationViewController with argument 10007 when the class initializes; getTable
 * returns that same shared instance.
 */
package unnamed;

public final class SlotTableHolder {
	private static final ConversationViewController table;

	private SlotTableHolder() {
	}

	public static final ConversationViewController getTable() {
		return table;
	}

	static {
		table = new ConversationViewController(10007);
	}
}
