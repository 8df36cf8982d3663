/*
 * Writes a ShadowSettings.xml holding only the cage flag, clears the ShadowSettings singleton so
 * it reads that file, and opens the shadow dialog (options item 3). Changing two boxes and
 * pressing OK raises a warning that must be closed, then writes every flag to the file. New
 * PhysicalBody objects read their ground shadow from the saved flags.
 */
package app.ui.shadow;

import static app.menu.OptionsDriver.*;
import static org.junit.Assert.*;

import app.demo.session.AppManager;
import app.locale.Localizer;
import app.menu.OptionsDriver;
import app.scene.PhysicalBody;
import app.settings.ShadowSettings;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import javax.swing.JCheckBox;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ShadowConfigDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void okSavesTheFlagsThatNewSceneObjectsRead() throws Exception {
        File file = new File(tmp.getRoot(), "Application/ShadowSettings.xml");
        file.getParentFile().mkdirs();
        // Only ShadowOfCage is given; the other flags keep their defaults, which show as true
        // below.
        Files.write(file.toPath(), "<project><ShadowOfCage>false</ShadowOfCage></project>".getBytes());
        Field instance = ShadowSettings.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null); // the singleton reads the file of the temp folder
        OptionsDriver app = new OptionsDriver(tmp.getRoot());
        try {
            final ShadowConfigDialog d = app.open(3, ShadowConfigDialog.class);
            assertTrue(AppManager.getInstance().isPaused());
            // Cage is false from the file; box and pylon are true by default.
            assertEquals("false true true", edt(() -> ((JCheckBox) field(d, "cageGroundCheck")).isSelected() + " "
                    + ((JCheckBox) field(d, "boxGroundCheck")).isSelected() + " " + ((JCheckBox) field(d, "pylonGroundCheck")).isSelected()));
            edt(() -> {
                ((JCheckBox) field(d, "pylonGroundCheck")).setSelected(false);
                ((JCheckBox) field(d, "rotorDiskCheck")).setSelected(true);
                return null;
            });
            click(field(d, "okButton"));
            // OK first shows the warningShadow message; the dialog closes only after it is
            // dismissed.
            assertEquals(Localizer.getInstance().getBundle().getString("warningShadow"), closeMessage());
            app.awaitClosed();

            String xml = new String(Files.readAllBytes(file.toPath()));
            // Basket was never touched yet appears as true, so the save writes every flag, not
            // just the changed ones.
            assertTrue(xml, xml.contains("<ShadowPylonOnGround>false</") && xml.contains("<ShadowOfRotorDisk>true</")
                    && xml.contains("<ShadowOfCage>false</") && xml.contains("<ShadowOfBasket>true</"));
            assertFalse((Boolean) field(new PhysicalBody("p", "Pylon", app.window.getContext()), "shadowOnGround"));
            assertTrue((Boolean) field(new PhysicalBody("b", "Box", app.window.getContext()), "shadowOnGround"));
            assertFalse(AppManager.getInstance().isPaused());
        } finally {
            app.close();
            // Cleared again so later tests do not get an instance bound to this deleted temp file.
            instance.set(null, null);
        }
    }
}
