/*
 * Runs the main window through a full start and through its Simulation menu. The first test uses
 * an empty temporary user files folder, starts the content, lifts the helicopter with the
 * collective through loop steps, then checks the helicopter history, the coloring submenus built
 * from the model's color groups, and a factory settings question declined by a helper thread. The
 * second activates network modes in turn and compares which Simulation items are enabled against a
 * table. Both dispose the window and restore shared state in finally blocks.
 */
package app.menu;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.dialogs.ConfirmDialog;
import app.locale.Localizer;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.paths.ResourcePaths;
import app.scene.ChoiceModel;
import jinput.keyboard.KeyboardEnvironment;

import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.Test;
import org.openmali.vecmath2.Vector3f;

public class MainWindowTest {

    /** The item of the Simulation menu whose label starts with that bundle text. */
    private static MenuItem item(MainWindow w, String key) {
        // Labels are matched by prefix, so an item whose label carries more after the bundle text
        // is still found; no match throws an AssertionError naming the key and fails the test.
        Menu menu = w.getMenuController().getMenu();
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (menu.getItem(i).getLabel().startsWith(Localizer.getInstance().getBundle().getString(key))) {
                return menu.getItem(i);
            }
        }
        throw new AssertionError(key);
    }

    private static void click(MainWindow w, String key) {
        // The menu controller's action is called directly, with the item as source, as when the
        // item is chosen.
        w.getMenuController().actionPerformed(new ActionEvent(item(w, key), ActionEvent.ACTION_PERFORMED, ""));
    }

    @Test
    public void startsTheSimulationAndItsMenu() throws Exception {
        // no user files, as factory settings leave them: the start makes them and puts the
        // airports there
        Path dir = Files.createTempDirectory("heli");
        String old = ResourcePaths.getUserFilesPath();
        // The files folder under the new temporary folder does not exist yet, which the start has
        // to handle.
        ResourcePaths.setUserFilesPath(dir.resolve("files").toString());
        MainWindow w = null;
        try {
            // The system check is initialized and must pass before the window is built.
            SystemCheck.initialize();
            assertTrue(SystemCheck.meetsRequirements(null));
            w = new MainWindow();
            assertEquals("Simulation", w.getMenuController().getMenu().getLabel());
            w.loadStartContent();
            AppContext ctx = w.getContext();
            assertNotNull(ctx.getEnvironment());
            String first = ctx.getHelicopterPath();
            Vector3f start = new Vector3f(ctx.getPlayerObject().getPhysicsBody().getPosition());
            // Only axis 0 gets 0.4, all other axes 0; after 150 steps of 20000 the body must stand
            // more than 1 above its start height.
            for (int a = 0; a < 5; a++) {
                KeyboardEnvironment.getStick().setAxisValue(a, a == 0 ? 0.4f : 0f);
            }
            for (int i = 0; i < 150; i++) {
                ctx.step(20000);
            }
            assertTrue(ctx.getPlayerObject().getPhysicsBody().getPosition().getY() > start.getY() + 1f);

            // a second helicopter joins the history; a click on the first loads that one again
            String second = first.contains("Logo600") ? "helicopter/EC-135/EC-135.obj" : "helicopter/Logo600/Logo600.obj";
            // The second model is chosen to differ from the first, so the history holds two
            // distinct entries.
            w.loadHelicopter(second);
            assertEquals(second, ctx.getHelicopterPath());
            Menu history = (Menu) item(w, "helicopterHistory");
            assertEquals(2, history.getItemCount());
            assertEquals(ResourcePaths.getFileBaseName(second), history.getItem(1).getLabel());
            // The first entry's listener is invoked directly; the history still has two items
            // afterwards, so loading an entry again adds no duplicate.
            history.getItem(0).getActionListeners()[0].actionPerformed(new ActionEvent(history.getItem(0), ActionEvent.ACTION_PERFORMED, ""));
            assertEquals(first, ctx.getHelicopterPath());
            assertEquals(2, history.getItemCount());

            // the coloring menu: one submenu per colour group of the model, its items the colours
            Menu coloring = (Menu) item(w, "Coloring");
            ChoiceModel colors = ctx.getPlayerObject().getColorMap();
            assertTrue(colors.getGroupCount() > 0 && coloring.isEnabled());
            assertEquals(colors.getGroupCount(), coloring.getItemCount());
            Menu group = (Menu) coloring.getItem(0);
            // The submenu label is trimmed before comparing with the group name.
            assertEquals(colors.getGroupName(0), group.getLabel().trim());
            assertEquals(colors.getItemCount(colors.getGroupId(0)), group.getItemCount());

            // factory settings asks first; closing the question (no) keeps the files and resumes
            final String[] asked = new String[1];
            // The factory settings click blocks on a modal ConfirmDialog, so this thread polls up
            // to 200 times every 50 ms, records the title and closes the dialog through the event
            // queue.
            Thread closer = new Thread() {
                public void run() {
                    for (int i = 0; i < 200 && asked[0] == null; i++) {
                        for (final Window win : Window.getWindows()) {
                            if (win instanceof ConfirmDialog && win.isShowing()) {
                                asked[0] = ((ConfirmDialog) win).getTitle();
                                EventQueue.invokeLater(() -> win.dispatchEvent(new WindowEvent(win, WindowEvent.WINDOW_CLOSING)));
                            }
                        }
                        try {
                            Thread.sleep(50);
                        } catch (InterruptedException e) {
                            return;
                        }
                    }
                }
            };
            closer.start();
            // The click returns only after the closer has closed the modal question.
            click(w, "factorySettings");
            // join makes sure the recorded title is set before it is read.
            closer.join();
            assertEquals(Localizer.getInstance().getBundle().getString("sureForFactorySettingsTitle"), asked[0]);
            // The settings file is still there, as the declined question must keep the files.
            assertTrue(new File(ResourcePaths.getApplicationPath(), "ApplicationSettings.xml").isFile());
            assertFalse(ctx.isPaused());
        } finally {
            // w is null when construction failed, so there is nothing to dispose.
            if (w != null) {
                w.dispose();
            }
            ResourcePaths.setUserFilesPath(old);
            SystemCheck.delete(dir.toFile());
        }
    }

    @Test
    public void modesGateTheSimulationMenu() {
        MainWindow w = new MainWindow();
        // The keys are in the order of the characters of each row's pattern, 1 meaning enabled.
        String[] keys = { "airportSelection", "sceneSelection", "saveSveneAs", "utilitySelection", "factorySettings", "exitProgram" };
        // per mode, whether each of these items is enabled
        Object[][] rows = { { NetworkMode.ONLINE_CLIENT, "001011" }, { NetworkMode.TRAINING_WITH_OBJECTS, "100011" },
                { NetworkMode.ONLINE_SERVER, "111111" }, { NetworkMode.VIDEO, "111111" } };
        try {
            for (Object[] row : rows) {
                ModeManager.getInstance().activate((NetworkMode) row[0]);
                for (int i = 0; i < keys.length; i++) {
                    // The message names the mode and key, so a failure tells which item in which
                    // mode was wrong.
                    assertEquals(row[0] + " " + keys[i], ((String) row[1]).charAt(i) == '1', item(w, keys[i]).isEnabled());
                }
            }
        } finally {
            // The mode active last is switched off so later tests start without one.
            ModeManager.getInstance().deactivate(ModeManager.getInstance().getMode());
            w.dispose();
        }
    }
}
