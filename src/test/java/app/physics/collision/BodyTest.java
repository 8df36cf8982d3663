/*
 * Checks the rope physics of Body. A rope between a ground anchor and a balloon holder must pull
 * both ends together with a tension of stiffness times stretch only when it is taut, and every end
 * carries its own share of the rope's weight. A rope fixed at one end must sag onto the ground. A
 * stiff rope of light points updated in long steps must stay within bounds. A rope is set up by
 * calling anchorTo, then attachTo, then update, and only after update are its end forces read with
 * accumulateContact and accumulateFlippedContact.
 */
package app.physics.collision;

import static org.junit.Assert.*;

import app.physics.RigidBody;
import app.scene.loader.ModelFactory;

import org.junit.Test;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

public class BodyTest {

    /** A balloon body (radius 0.2 m) at (x, y, 0), held still. */
    private static RigidBody holder(float x, float y) {
        RigidBody body = ModelFactory.createBalloon("Balloon1.obj", null, 0.03f, 0.34f, 0.13f, 4.8E-4f).getPhysicsBody();
        body.setInitialPosition(x, y, 0f);
        return body;
    }

    @Test
    public void aStretchedRopePullsBothEndsTogetherAndASlackOneDoesNot() {
        // anchored on the ground at x = 1000, hung on a body 2.2 m above (its bottom at 2 m)
        RigidBody body = holder(1000f, 2.2f);
        // The ends are 2 m apart, so a 1 m rope is stretched by 1 m and a 3 m rope hangs slack.
        for (float length : new float[] { 1f, 3f }) {
            // With the fifth argument 4 there are 5 points, so vertices[4] is the end at the
            // holder.
            Body rope = new Body(0f, length, 10f, 0.001f, 4, 1, 1);
            rope.anchorTo(null, new Point3f(1000f, 0f, 0f));
            // Anchor 1 of the holder is its bottom: 2.2 − 0.2 = 2 m, as the next line asserts.
            rope.attachTo((Collidable2) body, ((PhysicsConnector) body).getAnchor(1));
            assertEquals(2f, rope.getVertices()[4].getY(), 1e-5f);
            rope.update();
            Vector3f end = new Vector3f(), start = new Vector3f(), moment = new Vector3f();
            rope.accumulateContact(end, moment);
            rope.accumulateFlippedContact(start, new Vector3f());
            // the end's own share of the rope's weight: 0.001 kg / 5 points
            float weight = 0.0002f * 9.81f;
            // For length 1, 10 × (2 − 1) = 10 N. The end body is pulled down by 10 + 0.00196 N,
            // and the ground anchor up by 10 − 0.00196 N.
            float tension = length == 1f ? 10f * (2f - 1f) : 0f;
            assertEquals(-tension - weight, end.getY(), 1e-3f);
            assertEquals(tension - weight, start.getY(), 1e-3f);
            // The rope hangs straight down at x = 1000, so it pulls only vertically and exerts no
            // moment.
            assertEquals(0f, end.getX(), 1e-5f);
            assertEquals(0f, moment.length(), 1e-5f);
        }
    }

    @Test
    public void aFreeRopeFallsOntoTheGroundAndAStiffOneStaysBoundedAtLongSteps() {
        Body free = new Body(0.001f, 1f, 5f, 0.0005f, 5, 1, 1);
        // The rope is 1 m long and fixed 1 m above the ground, so its free end can just reach the
        // ground.
        free.anchorTo(null, new Point3f(2000f, 1f, 0f));
        for (int i = 0; i < 2000; i++) {
            free.update();
        }
        Point3f[] v = free.getVertices();
        // The anchored first point must not move at all.
        assertEquals(1f, v[0].getY(), 0f);
        for (int i = 1; i < v.length; i++) {
            assertTrue(v[i].getY() >= 0f && v[i].getY() < 1f);
        }
        assertEquals(0f, v[v.length - 1].getY(), 1e-4f);
        // the stiffest string of the training, light points, 20 ms per update: sub-steps keep it calm
        Body stiff = new Body(0.025f, 1.5f, 15f, 0.001f, 15, 1, 20);
        stiff.anchorTo(null, new Point3f(3000f, 0f, 0f));
        // The holder is at 2.5 m and the rope is attached 0.2 m below it, at 2.3 m, which is the
        // upper bound checked below.
        stiff.attachTo((Collidable2) holder(3000f, 2.5f), new Point3f(0f, -0.2f, 0f));
        for (int i = 0; i < 200; i++) {
            stiff.update();
        }
        for (Point3f p : stiff.getVertices()) {
            // Every point must stay within 0.5 m of the vertical line below the anchor and between
            // the ground and the attachment point.
            assertTrue(Math.abs(p.getX() - 3000f) < 0.5f && p.getY() >= 0f && p.getY() <= 2.3f + 1e-4f && Math.abs(p.getZ()) < 0.5f);
        }
    }
}
