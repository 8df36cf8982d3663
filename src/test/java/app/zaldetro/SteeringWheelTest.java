/*
 * Checks how the steering wheel turns stick positions into outputs. The mode set on the Physics
 * singleton picks which row of the pitch and throttle curves, rates and expos applies. With raw
 * axes in torque mode, the tail output follows the Physics controls and not stick axis 2. Physics
 * and the keyboard stick are shared by all tests, so both tests put the mode back to 2 with zero
 * controls.
 */
package app.zaldetro;

import static org.junit.Assert.*;

import app.balloon.Physics;
import app.demo.session.AppContext;
import app.input.ControllerSet;
import app.menu.SystemCheck;
import app.paths.ResourcePaths;
import jinput.keyboard.KeyboardEnvironment;
import jinput.keyboard.KeyboardStick;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class SteeringWheelTest {

    private static SteeringWheel wheel(AppContext settings) {
        // Five curve points per row for the stick range -1..1, so a stick at 0.5 hits point 3. For
        // example, mode 2 reads row 0 (50 %, times scale 0.2 = 0.1), mode 4 reads row 1 (75 % →
        // 0.15) and mode 1 reads row 2 (-10 % → -0.02).
        int[][] pitch = { { -100, -50, 0, 50, 100 }, { 0, 25, 50, 75, 100 }, { -40, -30, -20, -10, 0 } };
        int[][] throttle = { { 40, 40, 40, 40, 40 }, { 70, 70, 70, 70, 70 }, { -100, -100, -100, -100, -100 } };
        int[] none = new int[3], full = { 100, 100, 100 };
        float[] span = { -0.02f, 0.02f };
        // roll: rate 50 % in row 0, expo 50 in row 1
        return new SteeringWheel(0.2f, span, span, span, span, 0.35f, pitch, throttle, new int[] { 0, 50, 0 }, new int[] { 50, 100, 100 },
                none, none, full, none, none, full, none, settings);
    }

    @Test
    public void modesPickTheCurveRowAndItsRates() {
        KeyboardStick stick = KeyboardEnvironment.getStick();
        SteeringWheel wheel = wheel(null);
        wheel.setDevice(new ControllerSet(stick));
        wheel.setUseDefaultSource(true);
        // mode -> pitch at stick 0.5 (scale 0.2), throttle 0..1, roll output at full and half stick
        Object[][] rows = { { 2, 0.1f, 0.7f, 0.01f, 0.005f }, { 4, 0.15f, 0.85f, 0.02f, 0.0f }, { 1, -0.02f, 0f, 0.02f, 0.01f },
                { 0, 0.1f, 0f, 0.01f, 0.005f } };
        for (Object[] row : rows) {
            // The mode must be set before update, which reads it.
            Physics.getInstance().setControls((Integer) row[0], 0f, 0f, 0f, 0f);
            stick.setAxisValue(0, 0.5f);
            stick.setAxisValue(1, 1f);
            // The poll copies the new axis values into the controller set before update reads
            // them.
            wheel.getDevice().poll();
            wheel.update(false);
            assertEquals(row[0] + " pitch", (Float) row[1], wheel.getSteerAngle(), 1e-5f);
            assertEquals(row[0] + " throttle", (Float) row[2], wheel.getLoad(), 1e-5f);
            assertEquals(row[0] + " full roll", (Float) row[3], wheel.getOutputX(), 1e-5f);
            stick.setAxisValue(1, 0.5f);
            wheel.getDevice().poll();
            wheel.update(false);
            // Mode 4 uses rate 100 with expo 50, so half stick lands well below a linear 0.01.
            if ((Integer) row[0] == 4) {
                assertTrue("expo softens the centre", wheel.getOutputX() < 0.009f && wheel.getOutputX() > 0.001f);
            } else {
                assertEquals(row[0] + " half roll", (Float) row[4], wheel.getOutputX(), 1e-5f);
            }
        }
        Physics.getInstance().setControls(2, 0f, 0f, 0f, 0f);
    }

    @Test
    public void rawAxesSendTheTailValueInTorqueMode() throws Exception {
        File dir = Files.createTempDirectory("wheel").toFile();
        new File(dir, "controller").mkdirs();
        // The file name follows the stick's name. IgnoreExpoDualRate set to true is what the next
        // assert expects to turn raw axes on.
        Files.write(new File(dir, "controller/Keyboard_Stick.xml").toPath(), "<project><IgnoreExpoDualRate>true</IgnoreExpoDualRate></project>".getBytes());
        String old = ResourcePaths.getUserFilesPath();
        ResourcePaths.setUserFilesPath(dir.getPath());
        try {
            AppContext ctx = new AppContext(null);
            assertTrue(ctx.isRawAxes());
            SteeringWheel wheel = wheel(ctx);
            wheel.setDevice(ctx.getControllerSet());
            wheel.setTorqueMode(true);
            // Stick axis 2 is put at 0.9, yet the tail output must equal the 0.07 from the Physics
            // controls.
            KeyboardEnvironment.getStick().setAxisValue(2, 0.9f);
            Physics.getInstance().setControls(2, 0f, 0f, 0f, 0.07f);
            ctx.getControllerSet().poll();
            wheel.update(false);
            assertEquals(0.07f, wheel.getOutputV(), 1e-6f);
            assertEquals(0.2f, ctx.getControllerSet().getTorqueAxis(), 1e-6f);
        } finally {
            ResourcePaths.setUserFilesPath(old);
            SystemCheck.delete(dir);
            Physics.getInstance().setControls(2, 0f, 0f, 0f, 0f);
        }
    }
}
