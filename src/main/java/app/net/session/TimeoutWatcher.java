/*
 * Every 5 seconds scans the 33 last-seen slots, skipping its own, and asks LicenseChecker to warn
 * about a player silent for over 10 seconds or drop one silent for over 30.
 */
package app.net.session;

import java.util.Calendar;

import app.demo.session.AppContext;

public final class TimeoutWatcher extends Thread {
	private AppContext world;

	private volatile boolean stopRequested;

	private long[] lastSeenTimes;
	private short ownId;

	public TimeoutWatcher(long[] lastSeenTimes, short ownId, AppContext world) {
		this.world = world;
		this.lastSeenTimes = lastSeenTimes;
		this.stopRequested = false;
		this.ownId = ownId;
	}

	public final void requestStop() {
		this.stopRequested = true;
	}

	@Override
	public final void run() {
		while (!this.stopRequested) {
			long currentTime;
			if (this.world == null)
				currentTime = Calendar.getInstance().getTimeInMillis();
			else
				currentTime = this.world.getGameMilliTime();
			long warnTime = currentTime - 10000L;
			// At time 100000, a slot last seen before 90000 is warned and one before 70000 is
			// dropped; values of 0 or below are skipped, and slot 0 is only ever warned.
			long dropTime = currentTime - 20000L - 10000L;
			// slot i holds the player with id i - 1
			for (short i = 0; i < 33; i = (short) (i + 1)) {
				if (i != this.ownId + 1) {
					long lastSeen = this.lastSeenTimes[i];
					if (lastSeen > 0L)
						if (lastSeen < dropTime) {
							short playerId = (short) (i - 1);
							if (playerId != -1)
								LicenseChecker.getInstance().dropPlayer(playerId);
						} else if (lastSeen < warnTime)
							LicenseChecker.getInstance().warnTimeout((short) (i - 1));
				}
			}
			try {
				Thread.sleep(5000L);
			} catch (InterruptedException e) {
			}
		}
	}
}
