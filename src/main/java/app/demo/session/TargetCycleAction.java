/*
 * Singleton throttled action that moves TargetSelector on to its next target each time a tick gets
 * through.
 */
package app.demo.session;

public final class TargetCycleAction extends ThrottledAction {

    private static TargetCycleAction instance = null;

    private TargetCycleAction() {
    }

    public final static TargetCycleAction getInstance() {
        if (instance == null) {
            instance = new TargetCycleAction();
        }
        return instance;
    }

    @Override
    public final void execute() {
        TargetSelector.getInstance().cycleTarget();
    }

}
