/*
 * Holds a percentage that is always kept within 0..100 and tells a subclass each new value. Both
 * the write and the read are synchronized, so loader threads and the display can share one
 * instance.
 */
package app.progress;

/**
 * A loading progress in percent (0 to 100). Loaders call advance; whoever shows the progress
 * overrides changed, e.g. to pass the value to a ProgressDialog.
 */
public class Progress {

    private int value;

    public Progress() {
    }

    public Progress(int start) {
        // Values outside the range are clamped, e.g. Progress(120) starts at 100 and Progress(-5)
        // at 0.
        this.value = Math.max(0, Math.min(100, start));
    }

    /** Adds step percent, capped at 100, and reports the new value. */
    public final void advance(int step) {
        int now;
        synchronized (this) {
            value = Math.max(0, Math.min(100, value + step));
            now = value;
        }
        // changed runs after the lock is released, so an override never runs while holding this
        // object's monitor. It gets the value this call produced.
        changed(now);
    }

    public final synchronized int getValue() {
        return value;
    }

    /** Called after every advance with the new value; does nothing here. */
    protected void changed(int newValue) {
    }
}
