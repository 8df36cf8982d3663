/*
 * Checks that ControllerSet maps the stick's raw axes to its functions from a per-device XML file
 * in the user files folder, applying offset, scaling and clamping, and that reload falls back to
 * the default mapping once that file is gone. The test writes the file under a temporary user
 * files path, sets raw axis values, polls, and reads the mapped values back. The path is restored
 * and the temporary folder deleted even when an assertion fails.
 */
package app.input;

import static org.junit.Assert.*;

import app.menu.SystemCheck;
import app.paths.ResourcePaths;
import jinput.keyboard.KeyboardEnvironment;
import jinput.keyboard.KeyboardStick;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class ControllerSetTest {

    /**
     * Writes the values to axes 0, 1, 2 and so on of the shared keyboard stick; axes beyond the
     * given values keep whatever they held before.
     */
    private static void axes(float... values) {
        for (int i = 0; i < values.length; i++) {
            KeyboardEnvironment.getStick().setAxisValue(i, values[i]);
        }
    }

    @Test
    public void deviceFileMapsAndCalibratesTheAxes() throws Exception {
        File dir = Files.createTempDirectory("sticks").toFile();
        // The file name has to match the name of the keyboard stick device, under the controller
        // folder of the user files.
        File file = new File(dir, "controller/Keyboard_Stick.xml");
        file.getParentFile().mkdirs();
        // roll on the throttle axis, calibrated around 0.2; nick inverted and uncalibrated (0);
        // thrust on the roll axis as the fifth channel
        Files.write(file.toPath(), ("<project><Pitch>Collective</Pitch><Roll>Throttle</Roll><Nick>Nick</Nick><InvertNick>true</InvertNick>"
                + "<ServoPlusThrottle>2</ServoPlusThrottle><ServoMinusThrottle>0.5</ServoMinusThrottle><OffsetThrottle>0.2</OffsetThrottle>"
                + "<ServoPlusNick>0</ServoPlusNick><UseFiveChannels>true</UseFiveChannels><Thrust>Roll</Thrust></project>").getBytes());
        String old = ResourcePaths.getUserFilesPath();
        // The ControllerSet built next reads its device file from this path, so the path must be
        // set before construction.
        ResourcePaths.setUserFilesPath(dir.getPath());
        try {
            ControllerSet set = new ControllerSet(KeyboardEnvironment.getStick());
            assertEquals(KeyboardStick.NAME, set.getDevice().getName());
            // Axis 4 holds 0.5; it becomes the primary axis after subtracting the 0.2 offset and
            // scaling the positive side by 2.
            axes(0.4f, -0.3f, 0.3f, 0.1f, 0.5f);
            set.poll();
            assertEquals(0.4f, set.getSteering(), 1e-6f);
            assertEquals(0.6f, set.getPrimaryAxis(), 1e-6f); // (0.5 - 0.2) * 2
            assertEquals(-0.3f, set.getSecondaryAxis(), 1e-6f);
            assertEquals(0.1f, set.getTorqueAxis(), 1e-6f);
            assertEquals(-0.3f, set.getLoad(), 1e-6f);
            axes(0.4f, -0.3f, 0.3f, 0.1f, -0.6f);
            set.poll();
            assertEquals(-0.4f, set.getPrimaryAxis(), 1e-6f); // (-0.6 - 0.2) * 0.5
            axes(0.4f, -0.3f, 0.3f, 0.1f, 0.9f);
            set.poll();
            // (0.9 - 0.2) * 2 = 1.4 is out of range, so exactly 1 is expected, with no tolerance.
            assertEquals(1f, set.getPrimaryAxis(), 0f); // clamped

            // without a file: pitch, roll, nick, yaw on axes 0..3, throttle = pitch, raw values
            file.delete();
            // The axes still hold 0.4, -0.3, 0.3, 0.1, 0.9, so the next values show which raw axis
            // now feeds each function.
            set.reload();
            set.poll();
            assertEquals(-0.3f, set.getPrimaryAxis(), 1e-6f);
            assertEquals(0.3f, set.getSecondaryAxis(), 1e-6f);
            assertEquals(0.4f, set.getLoad(), 1e-6f);
        } finally {
            // The user files path is global, so it is restored for the tests that run later.
            ResourcePaths.setUserFilesPath(old);
            SystemCheck.delete(dir);
        }
    }
}
