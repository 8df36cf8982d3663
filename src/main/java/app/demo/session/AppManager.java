/*
 * Keeps one shared pause flag for the simulation and pushes it to the registered AppContext after
 * every change. A nesting counter decides when pause and resume save or restore the flag, while
 * togglePause changes it directly. Every entry point ends in apply, so the game always sees the
 * current value.
 */
package app.demo.session;

/**
 * Pauses and resumes the simulation around modal dialogs. Calls nest: only the first pause stops
 * game time and only the matching last resume lets it run again, back in the state it had before
 * (a simulation the user had paused stays paused). A resume without a pause does nothing.
 */
public final class AppManager {

    private static AppManager instance = null;

    private AppContext game = null;

    /**
     * Number of pauses not yet matched by a resume; it never drops below zero, because resume only
     * counts down while it is positive.
     */
    private int depth = 0;

    /** Whether game time is held; save() forces it on, restore() puts the earlier state back. */
    private final FlagState paused = new FlagState() {
    };

    private AppManager() {
    }

    public static synchronized AppManager getInstance() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    /** The context whose loop is paused; AppContext sets itself here. */
    final synchronized void setGame(final AppContext game) {
        this.game = game;
        // Pushes the present state at once, so a game set while a dialog holds the simulation
        // starts paused.
        apply();
    }

    public final synchronized void pause() {
        // Post-increment: only the call that finds depth 0 saves. Two pauses give depth 1, then 2,
        // and save once.
        if (depth++ == 0) {
            paused.save();
        }
        apply();
    }

    public final synchronized void resume() {
        // From depth 2 the first resume only counts down to 1; the second reaches 0 and restores.
        if (depth > 0 && --depth == 0) {
            paused.restore();
        }
        apply();
    }

    /** Toggles the user's own pause; has no effect while a dialog holds the simulation. */
    public final synchronized void togglePause() {
        paused.toggle();
        apply();
    }

    public final synchronized boolean isPaused() {
        return paused.isCurrent();
    }

    /** Same as pause. */
    public final void stopSession() {
        pause();
    }

    /** Same as resume. */
    public final void startSession() {
        resume();
    }

    /** Called as a dialog that was opened after pause() closes: same as resume. */
    public final void onDialogClosed() {
        resume();
    }

    /** Called as a dialog that was opened after pause() closes: same as resume. */
    public final void stop() {
        resume();
    }

    private void apply() {
        if (game != null) {
            game.setPaused(paused.isCurrent());
        }
    }
}
