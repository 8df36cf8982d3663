/*
 * Each test writes an EnvironmentSettings.xml into the temp root used by OptionsDriver, loads a
 * scene and reloads the simulation so its air comes from that file. The first test checks the
 * values shown by the wind dialog (options item 5), that lightness applies live while wind waits
 * for OK, and what OK saves and applies. The second checks that Cancel restores light and file,
 * and that invalid direction and time constant each raise a message before fallback values are
 * saved.
 */
package app.ui.dialog;

import static app.menu.OptionsDriver.*;
import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.demo.session.AppManager;
import app.locale.Localizer;
import app.menu.OptionsDriver;
import app.menu.SystemCheck;
import app.settings.EnvironmentSettings;
import game.blade.Simulation;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JSlider;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openmali.vecmath2.Vector3f;

public class WindSettingsDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private OptionsDriver app;
    private AppContext ctx;
    private File file;

    @Before
    public void setUp() throws Exception {
        file = new File(tmp.getRoot(), "Application/EnvironmentSettings.xml");
        file.getParentFile().mkdirs();
        // The direction is stored in radians: 1.5707964 is π/2, shown as 90 in the dialog.
        Files.write(file.toPath(), ("<project><WindSpeed>3.5</WindSpeed><WindDirection>1.5707964</WindDirection>"
                + "<TurbulentTimeConstant>2.0</TurbulentTimeConstant><Lightness>70</Lightness></project>").getBytes());
        app = new OptionsDriver(tmp.getRoot());
        SystemCheck.initialize();
        ctx = app.window.getContext();
        assertNotNull(ctx.loadEnvironment("SkyBox1024/Dietersdorf/Dietersdorf", "SkyBox1024"));
        Simulation.getInstance().reload(); // the air of the file above
    }

    @After
    public void tearDown() {
        app.close();
        // Reloaded again so later tests do not keep this test's air.
        Simulation.getInstance().reload();
    }

    @Test
    public void okSavesTheWindAndTheRunningSimulationTakesWindAndLight() throws Exception {
        final WindSettingsDialog d = app.open(5, WindSettingsDialog.class);
        assertTrue(AppManager.getInstance().isPaused());
        assertEquals("3.5 90 2.0 70", edt(() -> text(d, "speedField") + " " + text(d, "directionField") + " "
                + text(d, "timeConstantField") + " " + ((JSlider) field(d, "lightnessSlider")).getValue()));
        edt(() -> {
            ((JTextField) field(d, "speedField")).setText("12");
            ((JTextField) field(d, "directionField")).setText("180");
            ((JSlider) field(d, "lightnessSlider")).setValue(40);
            return null;
        });
        // The slider change reaches the view before OK.
        assertEquals(40, ctx.getView().getLightness());
        Vector3f wind = new Vector3f();
        Simulation.getInstance().getFluidVelocity(wind);
        // The wind still comes from the file: speed 3.5 at 90° gives x = -3.5. The typed speed is
        // not applied yet.
        assertEquals(-3.5f, wind.getX(), 1e-4f);
        click(field(d, "okButton"));
        app.awaitClosed();

        EnvironmentSettings saved = new EnvironmentSettings();
        assertEquals(12f, saved.getWindSpeed(), 0);
        // The 180 typed in degrees is saved as π radians.
        assertEquals(Math.PI, saved.getWindDirection(), 1e-6);
        assertEquals(40, saved.getLightness());
        Simulation.getInstance().getFluidVelocity(wind);
        // 12 at 180° now gives z = -12 and x = 0.
        assertEquals(-12f, wind.getZ(), 1e-4f);
        assertEquals(0f, wind.getX(), 1e-4f);
        assertEquals(40, ctx.getView().getLightness());
        assertFalse(AppManager.getInstance().isPaused());
    }

    @Test
    public void cancelRestoresTheLightAndBadInputIsReportedAndItsFallbackSaved() throws Exception {
        // The file bytes are kept to prove that Cancel writes nothing.
        final byte[] before = Files.readAllBytes(file.toPath());
        final WindSettingsDialog d = app.open(5, WindSettingsDialog.class);
        edt(() -> {
            ((JSlider) field(d, "lightnessSlider")).setValue(10);
            return null;
        });
        assertEquals(10, ctx.getView().getLightness());
        click(field(d, "cancelButton"));
        app.awaitClosed();
        assertArrayEquals(before, Files.readAllBytes(file.toPath()));
        // Cancel puts the lightness back to the file's 70.
        assertEquals(70, ctx.getView().getLightness());

        final WindSettingsDialog bad = app.open(5, WindSettingsDialog.class);
        edt(() -> {
            ((JTextField) field(bad, "directionField")).setText("361");
            ((JTextField) field(bad, "timeConstantField")).setText("-0.5");
            return null;
        });
        click(field(bad, "okButton"));
        // One message per invalid field, direction first, then time constant; each closeMessage()
        // call closes one of them.
        assertEquals(Localizer.getInstance().getBundle().getString("value0360"), closeMessage());
        assertEquals(Localizer.getInstance().getBundle().getString("groesser0"), closeMessage());
        app.awaitClosed();
        EnvironmentSettings saved = new EnvironmentSettings();
        // The fallbacks direction 0 and time constant 10 are saved in place of 361 and -0.5.
        assertEquals(0f, saved.getWindDirection(), 0);
        assertEquals(10f, saved.getTurbulentTimeConstant(), 0);
        assertFalse(AppManager.getInstance().isPaused());
    }

    private static String text(WindSettingsDialog d, String name) throws Exception {
        return ((JTextField) field(d, name)).getText();
    }
}
