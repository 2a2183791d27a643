/*
 * Screen with index 10007 whose root is the GtalkApp instance, which is created on demand if none
 * exists yet.
 */
package unnamed;

public final class PooledTable extends ScreenBase {
	public PooledTable() {
		super.index = 10007;
	}

	public final BaseChatApp createRoot() {
		GtalkApp app = GtalkApp.getInstance();
		if (app == null) {
			GtalkApp.ensureInstance();
			app = GtalkApp.getInstance();
		}
		return app;
	}
}
