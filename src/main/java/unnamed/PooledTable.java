package unnamed;

public final class PooledTable extends ScreenBase {
	public PooledTable() {
		super.capacity = 10007;
	}

	/**
	 * Initializes the app once if none exists yet, then returns it.
	 */
	public final BaseChatApp createRoot() {
		GtalkApp app = GtalkApp.getApp();
		if (app == null) {
			GtalkApp.initialize();
			app = GtalkApp.getApp();
		}
		return app;
	}
}
