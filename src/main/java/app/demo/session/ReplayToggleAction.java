/*
 * Singleton throttled action whose execute toggles the replay through AppContext.toggleReplay,
 * passing false and true.
 */
package app.demo.session;

public final class ReplayToggleAction extends ThrottledAction {

    private static ReplayToggleAction instance = null;

    private ReplayToggleAction() {
    }

    public final static ReplayToggleAction getInstance() {
        if (instance == null) {
            instance = new ReplayToggleAction();
        }
        return instance;
    }

    @Override
    public final void execute() {
        AppContext.toggleReplay(false, true);
    }

}
