/*
 * Checks the process-wide ModeManager singleton through one listener that records every mode it is
 * told of. Registering the listener twice, activating VIDEO twice, activating null and
 * deactivating modes that are not current must yield exactly VIDEO, ONLINE_SERVER and OFFLINE, in
 * that order.
 */
package app.mode;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

public class ModeManagerTest {

    @Test
    public void activateNotifiesOnceAndDeactivateOnlyLeavesTheCurrentMode() {
        final List<NetworkMode> heard = new ArrayList<NetworkMode>();
        ModeListener listener = new ModeListener() {
            public void onModeChanged(NetworkMode mode) {
                heard.add(mode);
            }
        };
        ModeManager modes = ModeManager.getInstance();
        modes.addListener(listener);
        // The same listener added a second time must not be notified twice per change.
        modes.addListener(listener);
        try {
            modes.activate(NetworkMode.VIDEO);
            modes.activate(NetworkMode.VIDEO);
            // Neither null nor deactivating a mode other than the current one changes VIDEO or
            // notifies anyone.
            modes.activate(null);
            modes.deactivate(NetworkMode.ONLINE_CLIENT);
            assertEquals(NetworkMode.VIDEO, modes.getMode());
            modes.activate(NetworkMode.ONLINE_SERVER);
            modes.deactivate(NetworkMode.ONLINE_SERVER);
            // OFFLINE is already current here, so no second OFFLINE may reach the list.
            modes.deactivate(NetworkMode.OFFLINE);
            assertEquals(NetworkMode.OFFLINE, modes.getMode());
            assertEquals(java.util.Arrays.asList(NetworkMode.VIDEO, NetworkMode.ONLINE_SERVER, NetworkMode.OFFLINE), heard);
        } finally {
            // The manager outlives this test, so the listener is removed and whatever mode is left
            // is deactivated, which returns it to OFFLINE.
            modes.removeListener(listener);
            modes.deactivate(modes.getMode());
        }
    }
}
