// Stand-in for the Xith3D class org.xith3d.loop.opscheduler.OperationScheduler, written for this project (nothing is drawn).
package org.xith3d.loop.opscheduler;

import java.util.concurrent.CopyOnWriteArrayList;

import org.xith3d.loop.UpdatingThread.TimingMode;

/**
 * Keeps intervals and interval listeners and fires them from update(). An interval's period is
 * counted from the game time of the latest update() before it was added (0 if there was none).
 * Intervals and listeners may be added or removed at any time, also from other threads and
 * from inside a listener (such changes take effect from the next update).
 */
public class OperationScheduler {
    private final CopyOnWriteArrayList<Interval> intervals = new CopyOnWriteArrayList<Interval>();
    private final CopyOnWriteArrayList<IntervalListener> listeners = new CopyOnWriteArrayList<IntervalListener>();
    private volatile long lastUpdateMicros;

    /** Adds the interval (once); its period starts at the latest update's game time. */
    public void addInterval(Interval interval) {
        if (interval == null) throw new NullPointerException("interval");
        if (intervals.contains(interval)) return;
        synchronized (interval) { interval.lastHitMicros = lastUpdateMicros; }
        intervals.addIfAbsent(interval);
    }

    public void removeInterval(Interval interval) { intervals.remove(interval); }

    public void addIntervalListener(IntervalListener l) {
        if (l == null) throw new NullPointerException("listener");
        listeners.addIfAbsent(l);
    }

    public void removeIntervalListener(IntervalListener l) { listeners.remove(l); }

    /**
     * Drops killed intervals; for each alive interval whose period (microseconds) has passed
     * since its last hit, calls every listener once with (interval, gameTime, frameTime,
     * timingMode). At most one hit per interval per update; the next period is counted from the
     * last whole-period boundary, so hits do not drift. If game time goes backwards the interval
     * restarts counting.
     */
    public synchronized void update(long gameTime, long frameTime, TimingMode timingMode) {
        long now = timingMode.getMicroSeconds(gameTime);
        lastUpdateMicros = now;
        for (Interval iv : intervals) {
            if (!iv.isAlive()) { intervals.remove(iv); continue; }
            boolean hit = false;
            synchronized (iv) {
                if (now < iv.lastHitMicros) {
                    iv.lastHitMicros = now;
                } else {
                    long period = iv.getInterval(), passed = now - iv.lastHitMicros;
                    if (passed >= period) {
                        hit = true;
                        iv.lastHitMicros = period > 0 ? now - passed % period : now;
                    }
                }
            }
            if (hit)
                for (IntervalListener l : listeners)
                    l.onIntervalHit(iv, gameTime, frameTime, timingMode);
        }
    }
}
