/*
 * Checks how RotorNode turns a rotor's angle on each update. The angle grows by the rotor speed
 * times the elapsed time (given in milliseconds or microseconds), times the direction and the
 * factor, and it is kept within one turn. The tail ratio scales only a tail rotor's speed, and a
 * rotor that is not visual does not turn. With no physics body, the rotor uses the 600 rpm it was
 * configured with.
 */
package app.scene;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Test;
import org.openmali.vecmath2.AxisAngle3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

public class RotorNodeTest {

    private static final float PI = (float) Math.PI;

    /**
     * Builds a rotor with a start angle of 0.5 rad and 600 rpm as the configured speed. Only the
     * direction, visual flag, tail flag, ratio and factor vary between the rotors under test.
     */
    private static RotorNode rotor(EntityNode heli, int dir, boolean visual, boolean tail, float ratio, float factor) {
        Vector shapes = new Vector();
        shapes.add(new Shape3D());
        Transform3D t2 = new Transform3D();
        t2.setTranslation(new Vector3f(0f, 0.4f, 0f));
        return new RotorNode(heli, shapes, new TransformGroup(), dir, new float[] { 0.5f }, new AxisAngle3f(new Vector3f(0f, 1f, 0f), 3f), t2,
                new TransformGroup(), visual, 600f, 700f, 480f, tail, ratio, 0f, 0f, factor, tail ? 0 : 1);
    }

    @Test
    public void turnsByRpmTimeDirectionAndFactorWithinOneTurn() {
        // no body: the configured 600 rpm, i.e. 20 pi rad/s
        EntityNode heli = new EntityNode("helicopter/Logo600/Logo600.obj", "Helicopter", null, null);
        RotorNode main = rotor(heli, 1, true, false, 4f, 1f);
        assertEquals(0.5f, main.getAngle(), 1e-6f);
        assertSame(main.getShapeGroup(), ((Shape3D) main.getShapes().get(0)).getParent());
        // 20π rad/s × 0.05 s = π.
        main.update(50, TimingMode.MILLISECONDS); // + pi
        assertEquals(0.5f + PI, main.getAngle(), 1e-4f);
        main.update(45000, TimingMode.MICROSECONDS); // + 0.9 pi, past 2 pi
        // 0.5 + 1.9π exceeds 2π, so one full turn is taken off, leaving about 0.186 rad.
        assertEquals(0.5f + 1.9f * PI - 2 * PI, main.getAngle(), 1e-4f);
        assertEquals(600f, main.getRpm(), 0f); // the tail ratio is not for the main rotor

        RotorNode back = rotor(heli, -1, true, false, 1f, 0.5f);
        // 20π × 0.025 s × factor 0.5 = π/4, taken off because the direction is −1. The angle falls
        // below 0, so 2π is added.
        back.update(25000, TimingMode.MICROSECONDS); // - pi/4, below 0
        assertEquals(0.5f - PI / 4 + 2 * PI, back.getAngle(), 1e-4f);

        RotorNode tail = rotor(heli, -1, true, true, 0.25f, 1f);
        // 600 rpm × 0.25 = 150 rpm, which is 5π rad/s; over 0.1 s that is π/2, backwards.
        assertEquals(150f, tail.getRpm(), 1e-4f);
        tail.update(100000, TimingMode.MICROSECONDS); // - pi/2
        assertEquals(0.5f - PI / 2 + 2 * PI, tail.getAngle(), 1e-4f);

        RotorNode still = rotor(heli, 1, false, false, 1f, 1f);
        // A rotor that is not visual keeps its start angle exactly.
        still.update(25000, TimingMode.MICROSECONDS);
        assertEquals(0.5f, still.getAngle(), 0f);
    }
}
