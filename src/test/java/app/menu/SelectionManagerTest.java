/*
 * Drives the selection choosers, utility placement and scene saving against a copy of the
 * resources folder in a temporary directory, so shipped content can be listed, loaded and written
 * to freely. One window and context are built once for the class and shared by all tests, so each
 * test sets up the scene it needs. Openers run later on the event thread, where they block in
 * their modal dialogs; the test thread polls for the dialog, fills and clicks its components
 * through invokeAndWait, and reads the resulting world through placed() and the ground height. Any
 * dialog left showing is disposed after each test.
 */
package app.menu;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.locale.Localizer;
import app.paths.ResourcePaths;
import app.scene.PhysicalBody;
import app.settings.ApplicationSettings;
import app.settings.LevelLoader;
import app.ui.dialog.PositionDialog;
import app.ui.dialog.SaveDialog;
import app.ui.dialog.SkyBoxChooserDialog;
import app.world.WorldBuilder;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Menu;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.TransformGroup;

/** The choosers and the scene file, on a copy of resources/ in a temp folder. */
public class SelectionManagerTest {

    private static final String LOGO = "helicopter/Logo600/Logo600.obj", EC135 = "helicopter/EC-135/EC-135.obj";
    /**
     * The sorted placements that scene 2BoxesWithPylons yields, in the format placed() builds.
     */
    private static final List<String> TWO_BOXES = Arrays.asList("Box -3.0,0.0,-10.0", "Box 3.0,0.0,-10.0",
            "Pylon -8.0,0.0,-16.0", "Pylon 8.0,0.0,-16.0");

    private static Path dir;
    /**
     * Built once in copyContent and shared by all tests, so state one test leaves is seen by the
     * next.
     */
    private static MainWindow window;
    private static AppContext ctx;
    private final SelectionManager manager = SelectionManager.getInstance();

    @BeforeClass
    public static void copyContent() throws Exception {
        dir = Files.createTempDirectory("choosers");
        try (Stream<Path> files = Files.walk(Paths.get("resources"))) {
            // walk visits each folder before its contents, and copying a folder creates it empty,
            // so every file finds its parent already made under the same relative path.
            for (Path p : (Iterable<Path>) files::iterator) {
                Files.copy(p, dir.resolve(p.toString()));
            }
        }
        // Resources and user files both point into the copy, so scenes and settings written by the
        // tests stay out of the real folders.
        ResourcePaths.setResourcesParent(dir.toString());
        ResourcePaths.setUserFilesParent(dir.toString());
        SystemCheck.initialize();
        // Built after the paths are set so the window loads from the copy.
        window = new MainWindow(new ApplicationSettings());
        ctx = window.getContext();
    }

    @AfterClass
    public static void restore() throws Exception {
        window.dispose();
        ResourcePaths.setResourcesPath("resources/");
        ResourcePaths.setUserFilesPath("files/");
        try (Stream<Path> files = Files.walk(dir)) {
            // Reverse order deletes children before the folders holding them.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    @After
    public void closeDialogs() throws Exception {
        // A dialog still showing, for example after a failed assertion, is disposed so the next
        // test cannot find it by mistake.
        edt(() -> {
            for (Window w : Window.getWindows()) {
                if (w instanceof Dialog && w.isShowing()) {
                    w.dispose();
                }
            }
        });
    }

    private static void edt(Runnable r) throws Exception {
        EventQueue.invokeAndWait(r);
    }

    /** Runs the opener on the event thread, as a menu item does, and returns its modal dialog. */
    private static <T extends Window> T open(Runnable opener, Class<T> type) throws Exception {
        // invokeLater rather than invokeAndWait, since the opener blocks while its modal dialog is
        // shown.
        EventQueue.invokeLater(opener);
        return showing(type);
    }

    private static <T extends Window> T showing(Class<T> type) throws Exception {
        // Polls up to 500 times every 20 ms, about 10 seconds, before failing.
        for (int i = 0; i < 500; i++) {
            for (Window w : Window.getWindows()) {
                if (type.isInstance(w) && w.isShowing()) {
                    return type.cast(w);
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /**
     * Collects every descendant of that type, depth first, each parent before its own children.
     */
    private static <T> List<T> all(Container c, Class<T> type) {
        List<T> found = new ArrayList<T>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(all((Container) child, type));
            }
        }
        return found;
    }

    private static JButton button(Container c, String key) {
        for (JButton b : all(c, JButton.class)) {
            // Buttons are found by their exact localized text.
            if (Localizer.getInstance().getBundle().getString(key).equals(b.getText())) {
                return b;
            }
        }
        throw new AssertionError("no button " + key);
    }

    /** Clicks the button and waits until the opener of its dialog has returned. */
    private static void click(Container c, String key) throws Exception {
        // The click closes the modal dialog, so its opener can return on the event thread.
        edt(button(c, key)::doClick);
        // An empty task through invokeAndWait waits until the events queued before it, including
        // the rest of the opener, have run.
        edt(() -> { });
    }

    private static List<String> names(SkyBoxChooserDialog d) {
        JList list = all(d.getContentPane(), JList.class).get(0);
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < list.getModel().getSize(); i++) {
            names.add(list.getModel().getElementAt(i).toString());
        }
        return names;
    }

    private static void choose(SkyBoxChooserDialog d, String name) throws Exception {
        JList list = all(d.getContentPane(), JList.class).get(0);
        // Selects by the name's position in the list model.
        edt(() -> list.setSelectedIndex(names(d).indexOf(name)));
    }

    /** The utilities in the world as "type x,y,z" of their transforms, sorted. */
    private static List<String> placed() {
        List<String> placed = new ArrayList<String>();
        for (Object o : ctx.getSceneObjects().toArray()) {
            if (o instanceof PhysicalBody) {
                Point3f p = new Point3f();
                ((TransformGroup) ((PhysicalBody) o).getChild(0)).getTransform().getTranslation(p);
                // Floats print with a decimal point, so x = 4 gives "4.0".
                placed.add(((PhysicalBody) o).getType() + " " + p.getX() + "," + p.getY() + "," + p.getZ());
            }
        }
        // Sorting makes the list independent of the order of the scene objects.
        Collections.sort(placed);
        return placed;
    }

    @Test(timeout = 60000)
    public void choosersListTheShippedItemsAndOkLoadsTheChoice() throws Exception {
        SkyBoxChooserDialog d = open(manager::openAirportSelection, SkyBoxChooserDialog.class);
        assertEquals(Arrays.asList("Dietersdorf"), names(d));
        JComboBox folders = all(d.getContentPane(), JComboBox.class).get(0);
        // Choosing the Scene3D folder switches the list from the airports of the first folder to
        // that folder's airports.
        edt(() -> folders.setSelectedItem("Scene3D"));
        assertEquals(Arrays.asList("Sporthalle"), names(d));
        click(d, "buttonOK");
        assertEquals("Scene3D/Sporthalle/Sporthalle", ctx.getEnvironment().getFile());
        assertEquals("Scene3D", ctx.getEnvironment().getType());

        // Logo600 is loaded first so the helicopter chooser opens with it selected.
        window.loadHelicopter(LOGO);
        d = open(manager::openHelicopterSelection, SkyBoxChooserDialog.class);
        assertEquals(Arrays.asList("EC-135", "Logo600"), names(d));
        assertEquals("Logo600", all(d.getContentPane(), JList.class).get(0).getSelectedValue().toString());
        choose(d, "EC-135");
        click(d, "buttonOK");
        assertEquals(EC135, ctx.getHelicopterPath());
        // the chosen start airport and helicopter are kept in the settings file
        ApplicationSettings saved = new ApplicationSettings();
        // The environment is kept as file and type joined by a comma.
        assertEquals("Scene3D/Sporthalle/Sporthalle,Scene3D", saved.getEnvironment().getSettingsString());
        assertEquals(EC135, saved.getHelicopter().getSettingsString());

        // Cancel after browsing loads nothing
        d = open(manager::openHelicopterSelection, SkyBoxChooserDialog.class);
        choose(d, "Logo600");
        click(d, "buttonCancel");
        assertEquals(EC135, ctx.getHelicopterPath());

        d = open(manager::openSceneSelection, SkyBoxChooserDialog.class);
        assertEquals(Arrays.asList("2BoxesWithPylons", "AR_normal"), names(d));
        // Loading the scene also replaces the airport and the helicopter with the scene's own, and
        // places its four utilities.
        choose(d, "2BoxesWithPylons");
        click(d, "buttonOK");
        assertEquals("SkyBox1024/Dietersdorf/Dietersdorf", ctx.getEnvironment().getFile());
        assertEquals(LOGO, ctx.getHelicopterPath());
        assertEquals(TWO_BOXES, placed());
        // The ground at 3,-10, on the box there, is 1 high.
        assertEquals(1f, WorldBuilder.getGroundHeight(3f, -10f), 1e-4f);

        // utilities are listed, but the demo content gate keeps OK disabled
        d = open(manager::openUtilitySelection, SkyBoxChooserDialog.class);
        assertEquals(Arrays.asList("Box", "Heliport", "Pylon"), names(d));
        assertFalse(button(d, "buttonOK").isEnabled());
        click(d, "buttonCancel");
    }

    @Test(timeout = 60000)
    public void placedBoxStandsAtTheTypedPositionAndANonNumberGivesTheErrorDialog() throws Exception {
        // A path under the utilities folder of the copy.
        String box = ResourcePaths.getUtilsPath() + "Box/Box.obj";
        PositionDialog d = open(() -> manager.placeUtility(box), PositionDialog.class);
        List<JTextField> xyz = all(d.getContentPane(), JTextField.class);
        edt(() -> {
            // The fields are taken as x, y, z in the order they appear in the dialog.
            xyz.get(0).setText("4");
            xyz.get(1).setText("0.5");
            xyz.get(2).setText("-7");
        });
        click(d, "buttonOK");
        assertTrue(placed().contains("Box 4.0,0.5,-7.0"));
        // The box at y 0.5 puts the ground at 1.5 there, 1 above its base, as the scene box at y 0
        // gave 1.
        assertEquals(1.5f, WorldBuilder.getGroundHeight(4f, -7f), 1e-4f);

        d = open(() -> manager.placeUtility(box), PositionDialog.class);
        List<JTextField> fields = all(d.getContentPane(), JTextField.class);
        // Only x is changed; y and z keep the dialog's defaults, which the later placement shows
        // as 0 and -5.
        edt(() -> fields.get(0).setText("four"));
        // invokeLater, since the click opens a modal error message that would block invokeAndWait.
        EventQueue.invokeLater(button(d, "buttonOK")::doClick);
        Window error = null;
        JOptionPane message = null;
        // Polls every 20 ms until a showing JDialog holds a JOptionPane; there is no own limit,
        // the test timeout of 60 seconds bounds it.
        while (message == null) {
            Thread.sleep(20);
            for (Window w : Window.getWindows()) {
                if (w instanceof JDialog && w.isShowing() && !all(((JDialog) w).getContentPane(), JOptionPane.class).isEmpty()) {
                    error = w;
                    message = all(((JDialog) w).getContentPane(), JOptionPane.class).get(0);
                }
            }
        }
        assertEquals("this is not a valid position", message.getMessage());
        error.dispose();
        // Waits for the event thread to finish closing the error before checking the position
        // dialog.
        edt(() -> { });
        // nothing is placed and the dialog stays open for a corrected position
        assertTrue(d.isShowing());
        // With x invalid, the default position 0,0,-5 must not have been placed either.
        assertFalse(placed().contains("Box 0.0,0.0,-5.0"));
        edt(() -> fields.get(0).setText("2"));
        click(d, "buttonOK");
        assertTrue(placed().contains("Box 2.0,0.0,-5.0"));
    }

    @Test(timeout = 60000)
    public void savedSceneHoldsWhatWasLoadedAndLoadsBack() throws Exception {
        // A scene with known content is loaded first, since the shared window may hold what an
        // earlier test left.
        edt(() -> manager.loadScene(ResourcePaths.getScenesPath() + "2BoxesWithPylons.xml"));
        Menu menu = window.getMenuController().getMenu();
        MenuItem save = null;
        for (int i = 0; i < menu.getItemCount(); i++) {
            if (Localizer.getInstance().getBundle().getString("saveSveneAs").equals(menu.getItem(i).getLabel())) {
                save = menu.getItem(i);
            }
        }
        ActionEvent event = new ActionEvent(save, ActionEvent.ACTION_PERFORMED, "");
        // The menu controller opens the save dialog for the chosen item.
        SaveDialog d = open(() -> window.getMenuController().actionPerformed(event), SaveDialog.class);
        edt(() -> {
            // The first text field is the scene name, the text area its comment.
            all(d.getContentPane(), JTextField.class).get(0).setText("AR_inverted");
            all(d.getContentPane(), JTextArea.class).get(0).setText("Boxes and pylons");
        });
        click(d, "buttonOK");

        // The saved scene is read back from the scenes folder of the copy.
        LevelLoader scene = new LevelLoader(ResourcePaths.getScenesPath() + "AR_inverted.xml");
        assertEquals("Boxes and pylons", scene.getString("Comment", false, null));
        assertEquals("SkyBox1024/Dietersdorf/Dietersdorf,SkyBox1024", scene.getEnvironment().getSettingsString());
        assertEquals(LOGO, scene.getObjects()[0].getSettingsString());
        // Five objects: the helicopter, first, and the four utilities of TWO_BOXES.
        assertEquals(5, scene.getObjects().length);

        // Another scene is loaded so that choosing the saved one must change the world back.
        edt(() -> manager.loadScene(ResourcePaths.getScenesPath() + "AR_normal.xml"));
        assertNotEquals(TWO_BOXES, placed());
        SkyBoxChooserDialog chooser = open(manager::openSceneSelection, SkyBoxChooserDialog.class);
        // The chooser lists the scene saved above, so it can be chosen by that name.
        choose(chooser, "AR_inverted");
        click(chooser, "buttonOK");
        assertEquals(TWO_BOXES, placed());
        assertEquals(LOGO, ctx.getHelicopterPath());
    }
}
