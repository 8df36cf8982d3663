/*
 * Loads a dynamic box into a world and lets it settle on the ground, then spins it about the
 * vertical axis. It checks that air drag alone slows the spin by the expected fraction per
 * millisecond.
 */
package app.physics;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.menu.SystemCheck;
import app.physics.collision.ContactManager;
import app.physics.collision.Contactable;
import app.scene.UtilityEntry;

import org.junit.Test;

public class SlabTest {

    @Test(timeout = 30000)
    public void aBoxSpinningOnTheGroundIsSlowedByTheAir() {
        SystemCheck.initialize();
        AppContext app = new AppContext(null);
        assertNotNull(app.loadEnvironment("SkyBox1024/Dietersdorf/Dietersdorf", "SkyBox1024"));
        // step arguments are in microseconds; two 200 ms steps let the box come to rest so its
        // ground contact is active.
        RigidBody box = app.loadUtility(new UtilityEntry("Box/Box.obj", "DynamicBox", 1000f, 0f, 0f)).getPhysicsBody();
        app.step(200000);
        app.step(200000);
        assertTrue(ContactManager.getInstance().getContact((Contactable) box).active);
        // 2 kg, 1 m edges, Cw 1: the air takes 10 * 1.209 * 0.5² / (2 / 6) ≈ 0.9 % of the spin per
        // millisecond; the ground, touched right under the centre, none
        box.getAngularVelocity().set(0f, 2f, 0f);
        app.step(50000);
        // 50 ms of 0.91 % loss per millisecond: 2 × 0.9909^50 ≈ 2 × 0.633 ≈ 1.27 rad/s.
        assertEquals(2f * (float) Math.pow(1 - 0.0091, 50), box.getAngularVelocity().getY(), 0.01f);
        // The contact manager is a singleton, so the box is released and does not linger in later
        // tests.
        ContactManager.getInstance().releaseBody(box);
    }
}
