/*
 * Scheduler interval that, each time it fires, counts a demo check on AppContext, calls
 * onDemoCheck, shows the demo notice and then sets its own next period. If showing the notice
 * returns within five seconds of wall-clock time, the process exits.
 */
package app.demo.session;

import app.menu.MainWindow;

import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.loop.opscheduler.Interval;
import org.xith3d.loop.opscheduler.IntervalListener;

final class TrialExitInterval extends Interval implements
        IntervalListener {

    private AppContext game;
    private MainWindow canvas;

    public TrialExitInterval(final AppContext game, final MainWindow canvas,
            final int interval) {
        super(interval * 1000L * 1000);
        this.game = game;
        this.canvas = canvas;
    }

    @Override
    public final void onIntervalHit(final Interval interval, final long nanoTime,
            final long actualInterval, final TimingMode timingMode) {

        // Only its own hits count, since the listener may receive hits for other intervals.
        if (interval == this) {
            AppContext.demoCheckCount++;
            game.onDemoCheck();
            int seconds;
            // The count is raised first, so the first hit sees 1. Counts up to 4 give 600 seconds,
            // and every later hit gives 300.
            switch (AppContext.demoCheckCount) {
                case 0: seconds = 600 * 1;
                break;
                case 1: seconds = 600 * 1;
                break;
                case 2: seconds = 600 * 1;
                break;
                case 3: seconds = 600 * 1;
                break;
                case 4: seconds = 600 * 1;
                break;
                default:
                    seconds = 300;
            }
            // Wall-clock time is taken around showDemoNotice, so the measurement covers however
            // long that call blocks.
            final long now = System.currentTimeMillis();
            canvas.showDemoNotice(30);
            // Exit if the notice was closed within five seconds
            if (System.currentTimeMillis() - now < 5000) {
                System.exit(0);
            }
            // The new period applies from the next hit on.
            setInterval(seconds * 1000L * 1000);
        }
    }

}
