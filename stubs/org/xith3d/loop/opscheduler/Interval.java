// Stand-in for the Xith3D class org.xith3d.loop.opscheduler.Interval, written for this project (nothing is drawn).
package org.xith3d.loop.opscheduler;

/**
 * A repeating period, in microseconds of game time, registered with an OperationScheduler.
 * When it elapses the scheduler notifies every IntervalListener. kill() stops it for good.
 */
public class Interval {
    private volatile long interval;
    private volatile boolean alive = true;

    // Scheduler bookkeeping: game time (microseconds) the current period started at.
    long lastHitMicros;

    /** @param intervalMicros period in microseconds (0 = every update) */
    public Interval(long intervalMicros) { setInterval(intervalMicros); }

    /** Changes the period (microseconds); counts from the last hit. */
    public void setInterval(long intervalMicros) {
        if (intervalMicros < 0) throw new IllegalArgumentException("negative interval");
        this.interval = intervalMicros;
    }

    /** The period in microseconds. */
    public long getInterval() { return interval; }

    /** Stops this interval for good; the scheduler drops it on its next update. */
    public void kill() { alive = false; }

    public boolean isAlive() { return alive; }
}
