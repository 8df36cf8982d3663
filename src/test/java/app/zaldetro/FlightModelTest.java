/*
 * Flies the shipped helicopter with scripted keyboard-stick inputs. Collective down keeps it on
 * the ground while the rotor spins up, and collective up lifts it. Yaw turns the heading, roll and
 * nick tilt it and move it toward the lowered side, and lying rolled over counts exactly one
 * crash. fly() runs the context in 20 ms steps and asserts after every step that the whole state
 * is finite. The second test checks that a tail excitation's damping force equals the flow (3, 0,
 * -1) it is given.
 */
package app.zaldetro;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.menu.SystemCheck;
import app.physics.RigidBody;
import app.scene.loader.ModelFactory;
import app.settings.StatisticsSettings;
import jinput.keyboard.KeyboardEnvironment;

import org.junit.Test;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loop.UpdatingThread.TimingMode;

public class FlightModelTest {

    private AppContext ctx;
    private RigidBody body;

    /** Puts collective, roll, nick and yaw on the keyboard stick and runs the loop for s seconds. */
    private void fly(float collective, float roll, float nick, float yaw, float s) {
        // The order matches the stick's axes: 0 collective, 1 roll, 2 nick, 3 yaw.
        float[] axes = { collective, roll, nick, yaw };
        for (int a = 0; a < 4; a++) {
            KeyboardEnvironment.getStick().setAxisValue(a, axes[a]);
        }
        // 50 steps of 20000 µs make one second. For example, s = 2 gives 100 steps, and s = 0.02
        // gives one.
        for (int i = 0; i < s * 50; i++) {
            ctx.step(20000);
            Vector3f p = body.getPosition();
            // Summing position, speeds and all nine orientation entries makes any NaN or infinity
            // anywhere fail the check.
            float sum = p.getX() + p.getY() + p.getZ() + body.getVelocity().length() + body.getAngularVelocity().length();
            for (int k = 0; k < 9; k++) {
                sum += body.getOrientation().get(k / 3, k % 3);
            }
            assertTrue(Float.isFinite(sum));
        }
    }

    /** @return the horizontal velocity along the level direction of that body axis */
    private float along(int axis) {
        Matrix3f r = body.getOrientation();
        Vector3f v = body.getVelocity();
        // Projects the velocity onto the horizontal part of the body axis's column, normalised by
        // that part's length. For example, a column with x = 0.6 and z = 0.8 (length 1) and v =
        // (2, 0, 0) gives 1.2.
        return (v.getX() * r.get(0, axis) + v.getZ() * r.get(2, axis)) / (float) Math.hypot(r.get(0, axis), r.get(2, axis));
    }

    @Test
    public void shippedHelicopterFliesFromTheSticks() {
        SystemCheck.initialize();
        ctx = new AppContext(null);
        // The environment must load (non-null) before the helicopter. The helicopter's starting
        // height is then taken as the ground.
        assertNotNull(ctx.loadEnvironment("SkyBox1024/Dietersdorf/Dietersdorf", "SkyBox1024"));
        body = ctx.loadHelicopter("helicopter/Logo600/Logo600.obj").getPhysicsBody();
        float ground = body.getPosition().getY();

        fly(-1f, 0f, 0f, 0f, 2f);
        // After 2 s at collective -1 it may sink or rise at most 2 cm.
        assertEquals(ground, body.getPosition().getY(), 0.02f);
        assertTrue(((FlightModel) body).getRotorRpm() > 1000f);

        fly(0.3f, 0f, 0f, 0f, 1f);
        assertTrue(body.getPosition().getY() > ground + 1f);

        // r is read again after later flights without calling getOrientation again. The checks
        // below therefore rely on it being the body's own matrix, updated in place.
        Matrix3f r = body.getOrientation();
        // The heading is taken from the x and z parts of body axis Z.
        double heading = Math.atan2(r.get(0, 2), r.get(2, 2));
        fly(0f, 0f, 0f, 0.8f, 0.5f);
        // IEEEremainder wraps the change into -π..π, so crossing ±π still counts. The body must
        // turn more than 0.5 rad in 0.5 s.
        assertTrue(Math.IEEEremainder(Math.atan2(r.get(0, 2), r.get(2, 2)) - heading, 2 * Math.PI) > 0.5);

        // from the start, roll right (body X), then nick back (body +Z, the nose is -Z): that
        // side goes down and the helicopter moves that way
        for (int axis = 0; axis <= 2; axis += 2) {
            ctx.prepare();
            fly(-1f, 0f, 0f, 0f, 2f);
            fly(0.3f, 0f, 0f, 0f, 1f);
            // side is the height component of that body axis. It must fall by more than 0.3, and
            // the speed along it must grow by more than 0.5 m/s.
            float side = r.get(1, axis), speed = along(axis);
            fly(0f, 0.6f * (1 - axis / 2), 0.6f * (axis / 2), 0f, 0.5f);
            assertTrue(r.get(1, axis) < side - 0.3f);
            fly(0f, 0f, 0f, 0f, 0.5f);
            assertTrue(along(axis) > speed + 0.5f);
        }

        // rolled over on the ground the blades strike it: one crash, however long it lies there
        // (this body stepped alone: bodies other tests left registered get the same stick)
        ctx.prepare();
        fly(-1f, 0f, 0f, 0f, 2f);
        // One step at full roll tips it over while it is still on the ground.
        fly(-1f, 1f, 0f, 0f, 0.02f);
        // The crash count is read after the tip. The following 3 s (150 steps of 20 ms) on the
        // ground must add exactly one crash.
        long crashes = StatisticsSettings.getInstance().getCrashNumber();
        for (int i = 0; i < 150; i++) {
            body.timedUpdate(20000, TimingMode.MICROSECONDS);
        }
        assertEquals(crashes + 1, StatisticsSettings.getInstance().getCrashNumber());
    }

    @Test
    public void aTailRotorOnAnObliqueAxisDampsTheFlowAcrossItInItsOwnDirection() {
        // a body at rest; only the side damping (1 per m/s) acts, the thrust is scaled away
        RigidBody still = ModelFactory.createBalloon("Balloon1.obj", null, 0.03f, 0.34f, 0.13f, 4.8E-4f).getPhysicsBody();
        StringExcitation tail = new StringExcitation(still, new float[] { 0f, 0f, 1f }, new float[] { 1f, 2f, 3f }, 1f, 2f, 1f, 0f, 0f, 0f, 1f, 1f,
                1f, 1f, 1f, 0f, 1f, 0f);
        Vector3f force = new Vector3f(), flow = new Vector3f(3f, 0f, -1f);
        tail.computeBowForce(0f, 1f, force, new Vector3f(), flow, 0);
        // A zero difference means the force equals the flow (3, 0, -1) within 1e-5.
        assertEquals(0f, new Vector3f(force.getX() - 3f, force.getY(), force.getZ() + 1f).length(), 1e-5f);
    }
}
