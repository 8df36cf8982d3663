package app.demo.session;

/**
 * Base class for singleton actions: setGame supplies the timer, and tickIfDue decides whether the
 * subclass's execute runs; any nonzero mode runs it straight away.
 */
public abstract class ThrottledAction {

    private static long lastTickTime = -1;

    protected AppContext game;

    public final void setGame(final AppContext game) {
        this.game = game;
    }

    public final void tickIfDue(final int mode) {
        // Mode 0 runs at most once per 500 ms, shared by all actions
        if (mode == 0) {
            final long now = game.getTimer().getMilliseconds();
            // The comparison is strict: after a tick at 1000 ms, a tick at 1500 is dropped and one
            // at 1501 runs. Starting from -1, the first mode-0 tick runs only once the timer
            // passes 499 ms.
            if (now > lastTickTime + 500) {
                lastTickTime = now;
            } else {
                return;
            }
        }
        execute();
    }

    abstract void execute();

}
