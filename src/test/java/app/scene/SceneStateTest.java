/*
 * Checks that loading a scene on a fresh context with no airport returns true and leaves no
 * progress dialog showing on screen.
 */
package app.scene;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.ui.ProgressDialog;

import java.awt.Window;

import org.junit.Test;

public class SceneStateTest {

    @Test
    public void aSceneWithoutAirportLoadsNothingAndLeavesNoProgressWindow() {
        assertTrue(new SceneState().loadScene(new AppContext(null)));
        for (Window w : Window.getWindows()) {
            assertFalse(w instanceof ProgressDialog && w.isShowing());
        }
    }
}
