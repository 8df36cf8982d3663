/*
 * Ties each window block to one nested AppManager pause, so block and unblock must come in pairs
 * or the pause depth stays raised.
 */
package app.demo.session;

import java.awt.Component;
import java.awt.Cursor;

/**
 * Blocks a window while a long operation runs for it: the window is disabled, shows the wait
 * cursor and the simulation is paused; unblock undoes all three.
 */
public final class DialogHandler {

    public final void block(final Component window) {
        // Pauses even for a null window, so the matching unblock always has a pause to undo.
        AppManager.getInstance().pause();
        if (window != null) {
            window.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
            window.setEnabled(false);
        }
    }

    public final void unblock(final Component window) {
        if (window != null) {
            window.setEnabled(true);
            window.setCursor(Cursor.getDefaultCursor());
        }
        AppManager.getInstance().resume();
    }
}
