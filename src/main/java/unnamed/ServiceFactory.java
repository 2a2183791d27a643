/*
 * Supplies components for ComponentRegistry: four create methods return holder singletons and four
 * build a new controller per call, all ignoring their int argument. obtainInstance lazily builds
 * one shared RenameContactController and points it at the requested screen.
 */
package unnamed;

public final class ServiceFactory extends ComponentRegistry {
	private static RenameContactController instance2 = null;

	public final BaseItem createCv(final int i) {
		return PooledTableHolder.getPool();
	}

	public final ViewController createDy(final int i) {
		return EntryPoolHolder.getPool();
	}

	public final AlertViewManager createGs(final int i) {
		return HashTableHolder.getTable();
	}

	public final ViewController createEn(final int i) {
		return SlotTableHolder.getTable();
	}

	public final BuddyForm createBq(final int i) {
		return new AddContactViewController();
	}

	public final BuddyViewController createEv(final int i) {
		return new GtalkBuddyViewController();
	}

	public final ConversationListViewController createHg(final int i) {
		return new GtalkConversationViewController();
	}

	public final TableViewScreen createBw(final int i) {
		return new IgnoreListViewController();
	}

	public static final synchronized ViewController obtainInstance(
			final int index) {
		if (instance2 == null) {
			// While construction is under way, busy is true, so a re-entrant call on the same
			// thread returns null instead of building a second instance.
			if (!busy) {
				busy = true;
				instance2 = new RenameContactController();
				busy = false;
			}
		}
		if (instance2 != null) {
			instance2.setScreen(index);
		}

		return instance2;
	}
}
