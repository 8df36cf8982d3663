/*
 * Checks how the camera sets its field of view and turns toward a target that stands still. Each
 * scenario writes camera settings as XML into a temporary user-files folder and applies them. It
 * then places the overlay object loaded in setup at a chosen offset from the eye and advances game
 * time by 0.1 s. Afterwards it reads the shared view's angle and direction. Settings carry over
 * between frames within a test when no new tags are given.
 */
package app.demo.session;

import static org.junit.Assert.*;

import app.control.SceneController;
import app.paths.ResourcePaths;
import app.scene.ObjModel;
import app.settings.CameraSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.openmali.vecmath2.Point3f;
import org.xith3d.scenegraph.View;

/** The zoom and soft-camera rules, on a target that is not the player and that nothing moves. */
public class CameraTest {

    /**
     * Gives each test its own user-files root, so the CameraSettings.xml that frame writes never
     * survives into another test.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Both the replay controller and the camera are singletons, so the overlay and view set up
     * here are the same objects other tests use.
     */
    private final ReplayController replay = ReplayController.getInstance();
    private final View view = Camera.getInstance().getView();
    private AppContext ctx;

    @Before
    public void start() {
        // Must come before the context is built, so that the settings path points into the
        // temporary folder.
        ResourcePaths.setUserFilesPath(tmp.getRoot().getPath());
        ctx = new AppContext(null);
        replay.overlay = new SceneController(ctx);
        // The object loaded into the overlay becomes the target; nothing steps it, so its position
        // changes only through frame.
        replay.overlay.loadScene(new ObjModel("helicopter/Logo600/Logo600.obj", false, false));
        // Re-reads the target after the overlay has content; without this the selector would still
        // point at whatever target it had before.
        TargetSelector.getInstance().refreshFromOverlay();
    }

    @After
    public void end() {
        // Unloads the overlay and refreshes the target in that order, so the selector does not
        // keep pointing at the removed object, then restores the default user-files path.
        replay.overlay.unloadScene();
        TargetSelector.getInstance().refreshTarget();
        ResourcePaths.setUserFilesPath("files/");
    }

    /** Applies settings with these tags (unless null), puts the target there from the eye and runs 0.1 s. */
    private void frame(String tags, float x, float y, float z) throws Exception {
        // With null the file is not rewritten and the settings of the previous frame stay in
        // force.
        if (tags != null) {
            File file = new File(ResourcePaths.getApplicationPath(), "CameraSettings.xml");
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), ("<project>" + tags + "</project>").getBytes());
            // A new CameraSettings is built after the file is written, so the tags just written
            // are what gets applied.
            AppContext.applyCameraSettings(new CameraSettings());
        }
        // The y value is raised by 1.7, so y=0 puts the target level with the eye and gives an
        // elevation of 0 degrees.
        replay.getOverlayInfo().setPosition(new Point3f(x, 1.7f + y, z));
        // 100000 microseconds is the 0.1 s against which the turn rates and time constants below
        // are checked.
        ctx.step(100000);
    }

    private double degrees() {
        return Math.toDegrees(view.getFieldOfView());
    }

    /** The view's heading (right of -Z) and elevation, in degrees. */
    private double[] direction() {
        Point3f d = view.getFocus();
        d.sub(view.getPosition());
        // Heading is atan2(x, -z): a target at (0, 0, -10) gives 0 and one at (10, 10, -10) gives
        // 45; elevation is the angle above the horizontal distance.
        return new double[] { Math.toDegrees(Math.atan2(d.getX(), -d.getZ())),
                Math.toDegrees(Math.atan2(d.getY(), Math.hypot(d.getX(), d.getZ()))) };
    }

    @Test(timeout = 30000)
    public void objectAutoZoomTakesItsOwnFactorAndReferenceInnerZoomWidensNearerAndTheLimitsHold() throws Exception {
        String zoom = "<DefaultViewAngle>10</DefaultViewAngle><AutoZoomOn>true</AutoZoomOn><ObjectAutoZoomOn>true</ObjectAutoZoomOn>"
                + "<ObjectAutoZoomFactor>1</ObjectAutoZoomFactor><ObjectAutoZoomReferenceDistance>10</ObjectAutoZoomReferenceDistance>";
        // At 16 m, twice the reference of 10 m is not reached: 10 * 10 / 16 = 6.25 degrees, so the
        // angle narrows in proportion to distance.
        frame(zoom, 0, 0, -16);
        assertEquals(6.25, degrees(), 1e-4);
        // Nearer than the reference, 10 * 10 / 5 would be 20, but without the inner zoom the angle
        // stays at the default of 10.
        frame(null, 0, 0, -5);
        assertEquals(10, degrees(), 1e-4);
        // With the inner zoom on, the same 5 m now widens the angle to 10 * 10 / 5 = 20.
        frame(zoom + "<ObjectAutoZoomInnerZoomOn>true</ObjectAutoZoomInnerZoomOn>", 0, 0, -5);
        assertEquals(20, degrees(), 1e-4);
        // At 2 m the formula would give 50, so the 25 expected here is the upper limit taking
        // over.
        frame(null, 0, 0, -2);
        assertEquals(25, degrees(), 1e-4);
        // Ten zoom steps from 25 degrees must end on 5, the lower limit this test expects to hold.
        for (int i = 0; i < 10; i++) {
            Camera.getInstance().zoom(true);
        }
        assertEquals(5, degrees(), 1e-4);
    }

    @Test(timeout = 30000)
    public void theSoftCameraTurnsNoFasterThanItsVelocityWithItsTimeConstantAndLeavesTheInnerAreaAlone() throws Exception {
        // Empty tags reset every setting to its default; the target straight ahead along -Z gives
        // heading 0.
        frame("", 0, 0, -10);
        assertEquals(0, direction()[0], 1e-3);
        String soft = "<SoftCameraModeHorizontalOn>true</SoftCameraModeHorizontalOn><MaxAngularVelocityHorizontal>";
        // The target now lies at heading 45. With a time constant of 0 the turn is capped by the
        // velocity alone: 10 degrees/s over 0.1 s allows 1 degree.
        frame(soft + "10</MaxAngularVelocityHorizontal><TimeConstantHorizontal>0</TimeConstantHorizontal>", 10, 10, -10);
        assertEquals(1, direction()[0], 1e-3);
        // Only the horizontal direction is softened: elevation jumps straight to atan(10 /
        // sqrt(200)), the angle to a point 10 up and sqrt(200) away horizontally.
        assertEquals(Math.toDegrees(Math.atan(10 / Math.sqrt(200))), direction()[1], 1e-3);
        frame(soft + "1000</MaxAngularVelocityHorizontal><TimeConstantHorizontal>1</TimeConstantHorizontal>", 10, 10, -10);
        // The velocity cap of 1000 no longer binds, so the time constant decides: from 1 degree,
        // the remaining 44 shrink by the factor exp(-0.1/1) in 0.1 s.
        assertEquals(1 + 44 * (1 - Math.exp(-0.1)), direction()[0], 1e-3);
        // the inner area: half of the half field of view (15 degrees)
        frame(soft + "1000</MaxAngularVelocityHorizontal><TimeConstantHorizontal>0</TimeConstantHorizontal>"
                + "<InnerAreaFractionHorizontal>50</InnerAreaFractionHorizontal>", 10, 10, -10);
        // Starting from the 45 degrees reached by the velocity cap, the target at 45 lies inside
        // the inner area; the heading expected is 3.75 degrees short of it.
        assertEquals(45 - 3.75, direction()[0], 1e-3);
    }
}
