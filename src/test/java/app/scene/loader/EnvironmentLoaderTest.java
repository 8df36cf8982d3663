/*
 * Loads airports through AppContext and EnvironmentLoader and checks what the loaded Environment
 * holds, how it reaches the scene graph and the render passes, how an unknown type is refused, and
 * how a level named without a folder is found. The first test depends on the order load, then
 * step: a loaded environment is attached only when the app steps a frame, and a later load
 * replaces it at the following frame. The second test points ResourcePaths at a temporary tree and
 * restores both paths in finally, so later tests still see the shipped resources.
 */
package app.scene.loader;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.menu.SystemCheck;
import app.paths.ResourcePaths;
import app.physics.emitter.Emitter;
import app.scene.Environment;
import app.world.WorldBuilder;

import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import org.junit.Test;

public class EnvironmentLoaderTest {

    @Test(timeout = 30000)
    public void loadsAnAirportIntoTheWorldAndTakesItOffAgain() throws Exception {
        SystemCheck.initialize();
        AppContext app = new AppContext(null);
        // The first argument is the level path below the environments root without its extension;
        // the second is the environment type.
        Environment env = app.loadEnvironment("SkyBox1024/Dietersdorf/Dietersdorf", "SkyBox1024");
        assertNotNull(env);
        assertEquals("Dietersdorf", env.getName());
        assertNotNull(env.getRenderPass());
        // Six skybox textures, one per cube face, and two lights are what this shipped airport
        // defines.
        assertEquals(6, env.getSkyboxTextures().length);
        assertEquals(2, env.getLights().length);
        assertEquals(1, env.getParts().size());
        assertFalse(((Emitter) env.getParts().get(0)).getShapes().isEmpty());
        // the 4 x 1.5 x 4 container stands at (10, 0, 10) on ground of height 0
        assertEquals(1.5f, WorldBuilder.getGroundHeight(10f, 10f), 1e-4f);
        // (11.9, 8.1) lies 1.9 from the container centre on each axis, inside its half width of 2,
        // so it still reads the top at 1.5; (12.5, 10) lies 2.5 out, past the edge, so it reads
        // the ground at 0.
        assertEquals(1.5f, WorldBuilder.getGroundHeight(11.9f, 8.1f), 1e-4f);
        assertEquals(0f, WorldBuilder.getGroundHeight(12.5f, 10f), 1e-4f);
        assertEquals(0f, WorldBuilder.getGroundHeight(-30f, 40f), 1e-4f);

        final String[] message = new String[1];
        // A daemon thread polls the open windows every 20 ms, records the message of any showing
        // JOptionPane dialog and disposes that dialog, so the modal error raised by load cannot
        // block the test; it stops once a message has been recorded.
        Thread closer = new Thread(() -> {
            while (message[0] == null) {
                for (Window w : Window.getWindows()) {
                    if (w instanceof JDialog && w.isShowing()) {
                        for (Component c : ((JDialog) w).getContentPane().getComponents()) {
                            if (c instanceof JOptionPane) {
                                message[0] = String.valueOf(((JOptionPane) c).getMessage());
                            }
                        }
                        w.dispose();
                    }
                }
                try {
                    Thread.sleep(20);
                } catch (InterruptedException e) {
                    return;
                }
            }
        });
        closer.setDaemon(true);
        closer.start();
        // Panorama is not a type the loader accepts, so load shows the error dialog and returns
        // null.
        assertNull(EnvironmentLoader.load("SkyBox1024/Dietersdorf/Dietersdorf", "Panorama", app, null, 20));
        // join waits at most 5 s for the closer to have seen the dialog, so the message is checked
        // only after it was recorded or the wait ran out.
        closer.join(5000);
        assertEquals("Unknown environment type", message[0]);

        // Loading alone does not attach the group; one step of 20000 hangs it under the root group
        // and registers its render pass.
        assertNull(env.getGroup().getParent());
        app.step(20000);
        assertSame(app.getRootGroup(), env.getGroup().getParent());
        assertTrue(app.getRenderEnvironment().getRenderPasses().contains(env.getRenderPass()));

        // the next airport takes the place of the first at the next frame
        Environment hall = app.loadEnvironment("Scene3D/Sporthalle/Sporthalle", "Scene3D");
        // The step after the second load swaps the airports: the first group is detached and its
        // render pass removed, and the new group takes its place.
        app.step(20000);
        assertNull(env.getGroup().getParent());
        assertFalse(app.getRenderEnvironment().getRenderPasses().contains(env.getRenderPass()));
        assertSame(app.getRootGroup(), hall.getGroup().getParent());
    }

    @Test(timeout = 30000)
    public void loadsTheAirportPartsOfALevelNamedWithoutAFolder() throws Exception {
        SystemCheck.initialize();
        AppContext app = new AppContext(null);
        File dir = Files.createTempDirectory("level").toFile();
        new File(dir, "resources/environments").mkdirs();
        new File(dir, "files/temp").mkdirs();
        Files.write(new File(dir, "resources/environments/Yard.xml").toPath(),
                "<project><Part name=\"Crate\" file=\"box.obj\" position=\"0,0,0\" collidable=\"true\"/></project>".getBytes());
        Files.copy(Paths.get("resources/environments/SkyBox1024/Dietersdorf/box.obj"), new File(dir, "files/temp/box.obj").toPath());
        // Both current paths are kept here so finally can restore them even when an assertion
        // fails.
        String resources = ResourcePaths.getResourcesPath(), files = ResourcePaths.getUserFilesPath();
        ResourcePaths.setResourcesPath(dir.getPath() + "/resources");
        ResourcePaths.setUserFilesPath(dir.getPath() + "/files");
        try {
            Environment yard = EnvironmentLoader.load("Yard", "Scene3D", app, null, 20);
            assertEquals("Yard", yard.getName());
            assertEquals(1, yard.getParts().size());
            assertFalse(((Emitter) yard.getParts().get(0)).getShapes().isEmpty());
        } finally {
            ResourcePaths.setResourcesPath(resources);
            ResourcePaths.setUserFilesPath(files);
            SystemCheck.delete(dir);
        }
    }
}
