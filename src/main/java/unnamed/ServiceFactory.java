package unnamed;

public final class ServiceFactory extends ComponentRegistry {
	private static RenameContactController instance2 = null;

	/**
	 * Each factory method returns a shared holder instance or a new controller; the int argument
	 * is unused.
	 */
	public final BaseItem createBaseItem(final int i) {
		return PooledTableHolder.getPool();
	}

	public final ViewController getEntryPool(final int i) {
		return EntryPoolHolder.getPool();
	}

	public final AlertViewManager createAlertViewManager(final int i) {
		return HashTableHolder.getTable();
	}

	public final ViewController createViewController(final int i) {
		return SlotTableHolder.getTable();
	}

	public final AddContactViewBase createAddContactView(final int i) {
		return new AddContactViewController();
	}

	public final BuddyViewBase createBuddyView(final int i) {
		return new GtalkBuddyViewController();
	}

	public final ConversationViewBase createConversationView(final int i) {
		return new GtalkConversationViewController();
	}

	public final IgnoreListViewBase createIgnoreListView(final int i) {
		return new IgnoreListViewController();
	}

	/**
	 * Synchronized, so busy only stops the same thread from re-entering creation; every call
	 * resets the index on the one shared controller.
	 */
	public static final synchronized ViewController obtainInstance(
			final int index) {
		if (instance2 == null) {
			if (!busy) {
				busy = true;
				instance2 = new RenameContactController();
				busy = false;
			}
		}
		if (instance2 != null) {
			instance2.setIndex(index);
		}

		return instance2;
	}
}
