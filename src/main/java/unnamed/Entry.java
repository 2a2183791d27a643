/*
 * Holds one TaskTimer slot: when it fires, what it runs, its repeat period, and a queued flag.
 */
package unnamed;

public final class Entry {
	public long fireTime;
	public Runnable task;
	/**
	 * A period of zero or less makes TaskTimer remove the entry once it has fired.
	 */
	public long period;
	/**
	 * While true, TaskTimer neither fires this entry nor picks it as the next one to wait for.
	 */
	private boolean queued;

	private Entry() {
		this.fireTime = 0;
		this.task = null;
		this.period = 0;
		this.queued = false;
	}

	public Entry(Entry unused) {
		this();
	}

	public static final boolean isQueued(Entry entry) {
		return entry.queued;
	}

	public static final void setQueued(Entry entry, boolean queued) {
		entry.queued = queued;
	}
}
