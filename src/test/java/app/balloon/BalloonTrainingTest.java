/*
 * Fills in and accepts the balloon training's set-up dialog from a helper thread, then checks that
 * this sets the training flag. It also checks that the training then places no balloons and that
 * the flag is cleared on the next step. User files go to a temporary folder for this class and are
 * restored afterward.
 */
package app.balloon;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.paths.ResourcePaths;
import app.scene.BalloonObject;
import app.scene.SceneObject;
import app.scene.debris.Debris;

import java.awt.EventQueue;
import java.awt.Window;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

public class BalloonTrainingTest {

    private static String userFiles;

    @BeforeClass
    public static void tempUserFiles() throws Exception {
        // Keeps the current path so restoreUserFiles can put it back after all tests of the class.
        userFiles = ResourcePaths.getUserFilesPath();
        ResourcePaths.setUserFilesPath(Files.createTempDirectory("training").toString());
    }

    @AfterClass
    public static void restoreUserFiles() {
        ResourcePaths.setUserFilesPath(userFiles);
    }

    @Test(timeout = 60000)
    public void theSetUpTurnsTheTrainingOnAndTheLicenceRefusesIt() throws Exception {
        AppContext ctx = new AppContext(null);
        ctx.loadHelicopter("helicopter/Logo600/Logo600.obj");
        ctx.step(1000);
        BalloonTraining training = ctx.getTraining();
        // set-up: 3 balloons of type 3 on 1 m strings, ring 3 m, medium, training on
        Thread driver = new Thread(() -> {
            try {
                SetupDialog dialog = null;
                // Polls every 20 ms with no limit of its own; the test's 60 s timeout bounds it.
                while (dialog == null) {
                    Thread.sleep(20);
                    for (Window w : Window.getWindows()) {
                        if (w instanceof SetupDialog && w.isShowing()) {
                            dialog = (SetupDialog) w;
                        }
                    }
                }
                SetupDialog d = dialog;
                // Swing components are changed only on the event thread, and invokeAndWait returns
                // after OK has been clicked.
                EventQueue.invokeAndWait(() -> {
                    d.countBox.setSelectedIndex(2);
                    d.formationBox.setSelectedIndex(5);
                    d.radiusSpinner.setValue(1);
                    d.lengthBox.setSelectedIndex(3);
                    d.difficultyBox.setSelectedIndex(1);
                    d.activeBox.setSelected(true);
                    d.okButton.doClick();
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        driver.start();
        // Opens the dialog here while the driver thread fills it in; join then waits until OK has
        // been clicked.
        training.show(null, ctx);
        driver.join();
        assertTrue(Environment.getInstance().isFlagSet(Environment.TRAINING));
        // the licence stays in force: begin() places nothing, and the next tick drops the flag
        assertFalse(training.begin());
        ctx.step(1000);
        assertEquals(0, balloons(ctx).size());
        assertFalse(Environment.getInstance().isFlagSet(Environment.TRAINING));
        assertEquals(NetworkMode.OFFLINE, ModeManager.getInstance().getMode());
    }

    private static Vector<Debris> balloons(AppContext ctx) {
        // Collects the physics bodies of balloon objects as Debris. The cast fails if a balloon's
        // body is some other type.
        Vector<Debris> list = new Vector<Debris>();
        for (SceneObject o : ctx.getSceneObjects()) {
            if (o instanceof BalloonObject) {
                list.add((Debris) o.getPhysicsBody());
            }
        }
        return list;
    }
}
