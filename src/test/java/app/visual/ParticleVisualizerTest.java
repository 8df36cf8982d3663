/*
 * Checks the trail of markers that follows the loaded helicopter. With the Settings singleton
 * active, stepping the context builds a group of 100 hidden markers under the scene root. Each
 * later step of at least the marker interval shows one more marker where the body is, coloured red
 * by the default mappers. Switching Settings off hides the markers and takes the group out of the
 * scene. For the whole class the user-files path points at a fresh temporary directory and is set
 * back afterwards.
 */
package app.visual;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.paths.ResourcePaths;
import app.physics.RigidBody;
import app.settings.Settings;

import java.nio.file.Files;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransformGroup;

public class ParticleVisualizerTest {

    /**
     * The path in use before the class ran, kept so that restoreUserFiles can put it back.
     */
    private static String userFiles;

    @BeforeClass
    public static void tempUserFiles() throws Exception {
        userFiles = ResourcePaths.getUserFilesPath();
        // Every test then starts from an empty user-files directory.
        ResourcePaths.setUserFilesPath(Files.createTempDirectory("trail").toString());
    }

    @AfterClass
    public static void restoreUserFiles() {
        ResourcePaths.setUserFilesPath(userFiles);
    }

    @Test
    public void markersFollowTheTargetInTheMappersColours() {
        AppContext ctx = new AppContext(null);
        RigidBody body = ctx.loadHelicopter("helicopter/Logo600/Logo600.obj").getPhysicsBody();
        Settings.getInstance().setActive(true);
        // Two steps of 1000 µs each (1 ms) are far below the 0.1 s interval, so no marker is
        // placed yet, and marker 0 is still hidden below.
        ctx.step(1000);
        ctx.step(1000);
        // the trail's root hangs under the scene root, its markers hidden until placed
        TransformGroup root = null;
        for (int i = 0; i < ctx.getRoot().numChildren(); i++) {
            Node n = ctx.getRoot().getChild(i);
            // The group is found only by having exactly 100 children; if the marker count changes,
            // root stays null and the assert fails.
            if (n instanceof TransformGroup && ((TransformGroup) n).numChildren() == 100) {
                root = (TransformGroup) n;
            }
        }
        assertNotNull(root);
        assertFalse(shape(root, 0).isVisible());
        // one marker per frame of 0.11 s (the default interval is 0.1 s), where the body is then
        Point3f[] places = new Point3f[5];
        for (int k = 0; k < 5; k++) {
            body.getPosition().set(k, 3f, -5f);
            // The step is 110000 µs (0.11 s), just over the interval, so each step places one
            // marker. The position is read after the step because the step itself may move the
            // body.
            ctx.step(110000);
            places[k] = new Point3f(body.getPosition());
        }
        // The markers are filled in order, so marker k holds the position from step k.
        for (int k = 0; k < 5; k++) {
            Point3f at = new Point3f();
            ((TransformGroup) root.getChild(k)).getTransform().getTranslation(at);
            assertEquals(places[k].getX(), at.getX(), 1e-5f);
            assertEquals(places[k].getY(), at.getY(), 1e-5f);
            assertEquals(places[k].getZ(), at.getZ(), 1e-5f);
            assertTrue(shape(root, k).isVisible());
            // default choices: the constant value 1, blue-to-red default colours: red
            Colorf c = shape(root, k).getAppearance().getMaterial().getDiffuseColor();
            // Comparing one string checks all three components at once, exactly.
            assertEquals("1.0 0.0 0.0", c.getRed() + " " + c.getGreen() + " " + c.getBlue());
        }
        // After only five intervals, the sixth marker is still unplaced.
        assertFalse(shape(root, 5).isVisible());
        // For this body, the fixed-size mapper yields 0.05.
        assertEquals(0.05f, new FixedSizeMapper(ParticleVisualizer.getInstance()).computeValue(body), 1e-6f);
        // switched off: hidden and taken out of the scene
        Settings.getInstance().setActive(false);
        // Two more short steps after switching off, so the visualizer sees the change.
        ctx.step(1000);
        ctx.step(1000);
        assertFalse(shape(root, 0).isVisible());
        for (int i = 0; i < ctx.getRoot().numChildren(); i++) {
            assertNotSame(root, ctx.getRoot().getChild(i));
        }
    }

    /**
     * Each marker is a TransformGroup whose first child is its Shape3D; the cast fails for any
     * other layout.
     */
    private static Shape3D shape(TransformGroup root, int k) {
        return (Shape3D) ((TransformGroup) root.getChild(k)).getChild(0);
    }
}
