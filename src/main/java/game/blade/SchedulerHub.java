/*
 * Collects operations from any thread in a list, under the instance lock, until one thread drains
 * them with flush.
 */
package game.blade;

import java.util.ArrayList;
import java.util.List;

/**
 * Work handed to the game loop thread: post queues an operation, flush runs all queued operations
 * in the order they were posted on the calling thread.
 */
public final class SchedulerHub {

	private static final SchedulerHub instance = new SchedulerHub();

	private final List<Runnable> pending = new ArrayList<Runnable>();

	private SchedulerHub() {
	}

	public static SchedulerHub getInstance() {
		return instance;
	}

	public final synchronized void post(Runnable operation) {
		pending.add(operation);
	}

	/**
	 * Operations posted while flushing run on the next flush.
	 */
	public final void flush() {
		Runnable[] due;
		synchronized (this) {
			// The batch is copied and cleared under the lock but run outside it, so other threads
			// can post meanwhile. If an operation throws, the rest of the batch is lost, because
			// it is already cleared.
			due = pending.toArray(new Runnable[pending.size()]);
			pending.clear();
		}
		for (int i = 0; i < due.length; i++) {
			due[i].run();
		}
	}

}
