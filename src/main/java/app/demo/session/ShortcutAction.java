/*
 * Singleton throttled action that hands each tick it lets through to AppContext.handleShortcut.
 */
package app.demo.session;

public final class ShortcutAction extends ThrottledAction {

    private static ShortcutAction instance = null;

    private ShortcutAction() {
    }

    public final static ShortcutAction getInstance() {
        if (instance == null) {
            instance = new ShortcutAction();
        }
        return instance;
    }

    @Override
    public final void execute() {
        AppContext.handleShortcut();
    }

}
