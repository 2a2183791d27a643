/*
 * A thread that runs scheduled Runnables. Entries sit in a Vector guarded by lock; schedule and
 * scheduleRepeating add an entry or reschedule the existing entry for the same task object. The
 * run loop collects due entries under the lock, runs them after releasing it, and pushes periodic
 * ones forward. It then waits on waitMonitor until the earliest fire time, and wakeIfEarlier
 * notifies it when an earlier entry appears. Unless disabled, an inactivity entry fires
 * IdleTimerTask every 300000 ms. setActivityHold suspends that entry through a nesting count, and
 * IdleTimerTask exits the app 30 s after firing unless the user answers.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.midlet.MIDlet;

public final class TaskTimer extends Thread {
	// timer tasks
	public Vector tasks;
	/**
	 * Guards tasks, nextEntry and nextFireTime.
	 */
	private Semaphore lock;
	private Entry nextEntry;
	/**
	 * Long.MAX_VALUE means no entry is pending.
	 */
	private long nextFireTime;
	/**
	 * The run thread waits on this object; notify cuts the wait short.
	 */
	private Object waitMonitor;
	private boolean terminated;
	/**
	 * Set by the constructor; the static methods act through it.
	 */
	private static TaskTimer instance;

	// inactivity timer
	private static Entry inactivityEntry;
	/**
	 * Number of outstanding holds; the inactivity entry stays suspended while this is above zero.
	 */
	private static int idleDepth;
	/**
	 * 300000 ms is five minutes. Only resetInactivityTimer(true) writes it, restoring the same
	 * value.
	 */
	private static long inactivityTimeoutMs = 300000L;

	public static Class classRef;

	public TaskTimer() throws ClassNotFoundException {
		super(resolveClass().getName());
		this.tasks = null;
		this.lock = null;
		this.nextEntry = null;
		this.nextFireTime = Long.MAX_VALUE;
		this.waitMonitor = new Object();
		this.terminated = false;

		instance = this;
		this.tasks = new Vector();
		this.lock = new Semaphore("BaseTimer.m_timerTaskLock");

		String keyVal = ((MIDlet) Config.midlet).getAppProperty("umx-no-inactivity-timeout");
		boolean disabled = BoolStrings.trueString.equals(keyVal);

		// A property value equal to BoolStrings.trueString, or isBlocked() on the provider, leaves
		// inactivityEntry null. Every inactivity method then does nothing.
		if (!disabled && !ProviderHolder.getProvider().isBlocked()) {
			inactivityEntry = new Entry((Entry) null);
			// 0x493e0 is 300000 ms, so the first idle check comes five minutes after construction
			// and repeats at that period.
			inactivityEntry.fireTime = System.currentTimeMillis() + 0x493e0L;
			inactivityEntry.period = 0x493e0L;
			inactivityEntry.task = new IdleTimerTask();
			this.tasks.addElement(inactivityEntry);
			this.nextEntry = inactivityEntry;
			this.nextFireTime = this.nextEntry.fireTime;
		}
	}

	private static Class resolveClass() {
		Class cls = classRef;

		if (cls == null) {
			cls = TaskTimer.class;

			classRef = cls;
		}

		return cls;
	}

	/**
	 * Scans only unqueued entries for the earliest fire time and caches the result. With no such
	 * entry it stores null and returns Long.MAX_VALUE. On ties the first entry in the Vector wins,
	 * because the comparison is strict.
	 */
	private long findNextEntry() {
		this.lock.lock();

		try {
			long earliest = Long.MAX_VALUE;
			Entry earliestEntry = null;
			int count = this.tasks.size();

			for (int i = 0; i < count; i++) {
				Entry entry = (Entry) this.tasks.elementAt(i);

				if (!Entry.isQueued(entry) && entry.fireTime < earliest) {
					earliest = entry.fireTime;
					earliestEntry = entry;
				}
			}

			this.nextEntry = earliestEntry;
			this.nextFireTime = earliest;
			return earliest;
		} finally {
			this.lock.unlock();
		}
	}

	/**
	 * Notifies only when the earliest time moved earlier: for example, a previous value of 5000
	 * and a new value of 2000 wakes the thread. When the earliest time moves later, the thread
	 * wakes at the old time, finds nothing due and recomputes its wait.
	 */
	private void wakeIfEarlier() {
		long previous = this.nextFireTime;
		long next = this.findNextEntry();

		if (next < previous) {
			synchronized (this.waitMonitor) {
				this.waitMonitor.notify();
			}
		}
	}

	/**
	 * A delay of zero or less runs the listener at once on the caller's thread. Otherwise each
	 * call wraps it in a new Runnable, so calls never replace one another and the wrapper cannot
	 * be cancelled, because it is not returned.
	 */
	public final void scheduleCallback(DialogListener listener, int code, long delay) {
		if (listener == null) {
			return;
		}

		if (delay > 0) {
			this.schedule(new Runnable() {
				private int value = 0;
				private DialogListener target = null;

				{
					this.value = code;
					this.target = listener;
				}

				public final void run() {
					try {
						if (this.target == null) {
							return;
						}

						this.target.runMethod(this.value);
					} catch (Exception ex) {
						DebugLog.logErrorWithMessage("BaseTimer:RunMethodTimerTask: Exception: ", ex);
					}

					return;
				}
			}, delay);
		} else {
			listener.runMethod(code);
		}
	}

	/**
	 * Matching is by object identity. An existing entry keeps its period, so rescheduling a
	 * repeating task leaves it repeating, and its queued flag is cleared. A delay of 0 makes the
	 * task due on the next pass.
	 */
	public final void schedule(Runnable task, long delay) {
		if (task == null) {
			DebugLog.log("Error: null timer task");
			return;
		}

		// After shutdown, requests are dropped without logging.
		if (this.terminated) {
			return;
		}

		this.lock.lock();

		try {
			int i = 0;

			while (true) {
				if (i < this.tasks.size()) {
					Entry entry = (Entry) this.tasks.elementAt(i);

					if (entry.task == task) {
						entry.fireTime = System.currentTimeMillis() + delay;
						Entry.setQueued(entry, false);
						this.wakeIfEarlier();
						break;
					}

					i++;
				} else {
					Entry newEntry = new Entry((Entry) null);
					newEntry.fireTime = System.currentTimeMillis() + delay;
					newEntry.task = task;
					Entry.setQueued(newEntry, false);
					this.tasks.addElement(newEntry);
					this.wakeIfEarlier();
					break;
				}
			}
		} finally {
			this.lock.unlock();
		}

		return;
	}

	/**
	 * A period of zero or less makes the entry behave like a one-shot task.
	 */
	public final void scheduleRepeating(Runnable task, long delay, long period) {
		if (task == null) {
			DebugLog.log("Error: null timer task");
			return;
		}

		if (this.terminated) {
			return;
		}

		this.lock.lock();

		try {
			int i = 0;

			while (true) {
				if (i < this.tasks.size()) {
					Entry entry = (Entry) this.tasks.elementAt(i);

					if (entry.task == task) {
						entry.fireTime = System.currentTimeMillis() + delay;
						entry.period = period;
						Entry.setQueued(entry, false);
						this.wakeIfEarlier();
						break;
					}

					i++;
				} else {
					Entry newEntry = new Entry((Entry) null);
					newEntry.fireTime = System.currentTimeMillis() + delay;
					newEntry.period = period;
					newEntry.task = task;
					Entry.setQueued(newEntry, false);
					this.tasks.addElement(newEntry);
					this.wakeIfEarlier();
					break;
				}
			}
		} finally {
			this.lock.unlock();
		}

		return;
	}

	/**
	 * Removes the entry for the task, which is unique because scheduling reuses a matching entry.
	 * Returns whether one was found. The cached next time is refreshed only if the removed entry
	 * was the one being waited for.
	 */
	public final boolean cancel(Runnable task) {
		if (task == null) {
			return false;
		}

		boolean removed = false;
		this.lock.lock();

		try {
			int i = 0;

			while (i >= 0) {
				if (i >= this.tasks.size()) {
					i = -1;
				} else {
					Entry entry = (Entry) this.tasks.elementAt(i);

					if (entry.task != task) {
						i++;
					} else {
						this.tasks.removeElementAt(i);
						removed = true;
						i = -1;

						if (entry == this.nextEntry) {
							this.wakeIfEarlier();
						}
					}
				}
			}
		} finally {
			this.lock.unlock();
		}

		return removed;
	}

	/**
	 * Queued (held) entries count as scheduled too.
	 */
	public final boolean isScheduled(Runnable task) {
		if (task == null) {
			return false;
		}

		this.lock.lock();

		try {
			int i = 0;

			while (i < this.tasks.size()) {
				Entry entry = (Entry) this.tasks.elementAt(i);

				if (entry.task == task) {
					return true;
				}

				i++;
			}
		} finally {
			this.lock.unlock();
		}

		return false;
	}

	/**
	 * Restarts processDueTasks after an exception escapes it; returns once terminated is set.
	 */
	public final void run() {
		DebugLog.log("Starting Timer Task Thread");

		while (Config.running) {
			if (this.terminated) {
				return;
			}

			try {
				this.processDueTasks();
			} catch (Exception ex) {
				DebugLog.logErrorWithMessage("Exception in BaseTimer.run", ex);
			}
		}
	}

	/**
	 * Each pass collects due entries, runs them, then waits for the next fire time, until
	 * Config.running is false or terminated is set.
	 */
	public final void processDueTasks() {
		Vector dueEntries = new Vector();

		while (Config.running && !this.terminated) {
			long now = System.currentTimeMillis();
			dueEntries.removeAllElements();
			this.lock.lock();

			try {
				int count = this.tasks.size();

				// Walking backwards lets removeElementAt drop an entry without shifting the ones
				// not yet visited. As a result, due tasks run in reverse Vector order.
				for (int i = count - 0x1; i >= 0; i--) {
					Entry entry = (Entry) this.tasks.elementAt(i);

					if (!Entry.isQueued(entry) && now >= entry.fireTime) {
						dueEntries.addElement(entry);

						// One-shot entries are removed before they run, so a task may reschedule
						// itself from run() and get a fresh entry.
						if (entry.period <= 0) {
							this.tasks.removeElementAt(i);
						}
					}
				}
			} finally {
				this.lock.unlock();
			}

			int dueCount = dueEntries.size();

			for (int i = 0; i < dueCount; i++) {
				Entry entry = (Entry) dueEntries.elementAt(i);
				try {
					// Tasks run after the lock is released, so a slow task does not block schedule
					// or cancel callers on other threads.
					entry.task.run();
				} catch (Exception ex) {
					DebugLog.logErrorWithMessage("Exception in BaseTimer.run", ex);
				}

				if (entry.period > 0) {
					// The next fire time is measured from when the task finished. For example,
					// with a period of 1000 and a 200 ms run, starts are about 1200 ms apart.
					entry.fireTime = System.currentTimeMillis() + entry.period;
				}
			}

			this.findNextEntry();
			long waitTime = 0;

			// a negative wait time means the next task is due
			while (waitTime >= 0 && !this.terminated) {
				long fireTime = Long.MAX_VALUE;
				this.lock.lock();

				if (this.nextEntry != null) {
					fireTime = this.nextEntry.fireTime;
				}

				this.lock.unlock();

				if (fireTime < Long.MAX_VALUE) {
					waitTime = fireTime - System.currentTimeMillis();

					// Object.wait(0) would wait with no time limit, so an exactly due entry is
					// turned into -1 and the loop exits to run it. When no entry exists, waitTime
					// 0 waits until a notify arrives.
					if (waitTime == 0) {
						waitTime = -1;
					}
				} else {
					waitTime = 0;
				}

				if (waitTime >= 0) {
					synchronized (this.waitMonitor) {
						try {
							// After a timeout or a notify, the loop rereads nextEntry, so a newly
							// scheduled earlier entry is picked up.
							this.waitMonitor.wait(waitTime);
						} catch (Exception ex) {
						}
					}
				}
			}
		}
	}

	/**
	 * The notify ends a pending wait at once. A task already running finishes first, and the loops
	 * then see terminated.
	 */
	public static final void shutdown() {
		if (instance != null) {
			DebugLog.log("BaseTimer terminating");
			instance.terminated = true;

			synchronized (instance.waitMonitor) {
				instance.waitMonitor.notify();
			}
		}
	}

	public static final void resetInactivityTimer(boolean resetTimeout) {
		if (inactivityEntry != null) {
			if (resetTimeout) {
				inactivityTimeoutMs = 300000;
			}

			// These fields are written before the lock is taken; the waiting loop rereads
			// nextEntry.fireTime on each pass.
			inactivityEntry.fireTime = System.currentTimeMillis() + inactivityTimeoutMs;
			inactivityEntry.period = inactivityTimeoutMs;
			instance.lock.lock();

			if (instance.nextEntry == inactivityEntry) {
				// findNextEntry refreshes nextFireTime to the pushed-back time; otherwise later
				// wakeIfEarlier checks would compare against a stale, earlier value.
				instance.wakeIfEarlier();
			}

			instance.lock.unlock();
		}
	}

	/**
	 * Holds nest. Two holds followed by one release leave the depth at 1, still held. A release at
	 * depth 0 stays at 0 but still restarts the idle countdown and cancels any pending exit task.
	 */
	public static final void setActivityHold(boolean hold) {
		if (hold) {
			idleDepth++;
		} else if (idleDepth > 0) {
			idleDepth--;
		}

		boolean held = false;

		if (idleDepth > 0) {
			held = true;
		}

		if (inactivityEntry != null) {
			if (!held) {
				resetInactivityTimer(false);
				Config.timer.cancel(((IdleTimerTask) inactivityEntry.task).finalTask);
			}

			// The entry is flipped and the thread woken only when the held state actually changes.
			if (held != Entry.isQueued(inactivityEntry)) {
				Entry.setQueued(inactivityEntry, held);
				instance.wakeIfEarlier();
			}
		}
	}

	// inner class: IdleTimerTask
	public final class IdleTimerTask implements Runnable, ItemListener {
		/**
		 * Exits the app; scheduled 30000 ms after the idle dialog opens unless it is cancelled.
		 */
		public Runnable finalTask = null;

		public IdleTimerTask() {
			this.finalTask = new Runnable() {
				public final void run() {
					try {
						Config.midlet.exitApp();
					} catch (Exception ex) {
						DebugLog.logErrorWithMessage("Exception in IdleTimerFinalTask.run", ex);
					}
				}
			};
		}

		public final void run() {
			try {
				DebugLog.log("Idle timer fired.");

				if (ProviderHolder.getProvider().isBlocked()) {
					return;
				}

				// The hold suspends the repeating idle entry while the dialog is open.
				TaskTimer.setActivityHold(true);
				Config.timer.schedule(this.finalTask, 30000);
				int[] buttons = new int[] { 0x20, 0x3f0 };
				DialogScreen dialog = new DialogScreen((String) null, StringResources.getString(0x1f), this, buttons);
				// The tag lets onItemAdded recognise this dialog.
				dialog.tag = 0x66;
				dialog.activateScreen();
			} catch (Exception ex) {
				DebugLog.logErrorWithMessage("Exception in IdleTimerTask.run", ex);
			}
		}

		public final void onItemAdded(DialogScreen screen, int itemId) {
			if (screen.tag == 0x66) {
				// Button 0x20 releases the hold, which restarts the countdown and cancels
				// finalTask. Button 0x3f0 exits immediately. With no answer, finalTask exits after
				// 30 s.
				if (itemId == 0x20) {
					TaskTimer.setActivityHold(false);
				} else if (itemId == 0x3f0) {
					Config.midlet.exitApp();
				}
			}
		}

		public final void onItemRemoved(DialogScreen screen, int itemId) {
			return;
		}
	}
}
