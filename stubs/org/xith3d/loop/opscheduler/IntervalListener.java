// Stand-in for the Xith3D interface org.xith3d.loop.opscheduler.IntervalListener, written for this project (nothing is drawn).
package org.xith3d.loop.opscheduler;

import org.xith3d.loop.UpdatingThread.TimingMode;

/** Notified by an OperationScheduler whenever any of its intervals elapses. */
public interface IntervalListener {
    /**
     * @param interval   the interval that elapsed (listeners check which one)
     * @param gameTime   current game time, in timingMode units
     * @param frameTime  duration of the current frame, in timingMode units
     * @param timingMode unit of the two times
     */
    void onIntervalHit(Interval interval, long gameTime, long frameTime, TimingMode timingMode);
}
