/*
 * Checks the colour mappers at key points of their scales, including clamping of out-of-range
 * input, by comparing RGB rounded to three decimals. It then places a balloon body 10 above a flat
 * ground plane, moving at (3, 4, 0), and checks the value each size mapper computes from it.
 */
package app.visual;

import static org.junit.Assert.*;

import app.physics.RigidBody;
import app.physics.collision.ContactManager;
import app.scene.loader.ModelFactory;
import app.world.WorldBuilder;

import org.junit.Test;
import org.openmali.vecmath2.Colorf;
import org.openmali.vecmath2.Vector3f;

public class MappersTest {

    @Test
    public void colourMappersSpanTheirScalesAndClamp() {
        ColorMapper standard = new DefaultColorMapper(null);
        // DefaultColorMapper runs from blue at 0 to red at 1 and clamps -1 and 2 to those ends.
        check(standard, 0f, 0, 0, 1);
        check(standard, 0.5f, 0.5f, 0, 0.5f);
        check(standard, 1f, 1, 0, 0);
        check(standard, -1f, 0, 0, 1);
        check(standard, 2f, 1, 0, 0);
        ColorMapper hue = new HueColorMapper(null);
        // HueColorMapper goes round the full hue circle, so both 0 and 1 give red.
        check(hue, 0f, 1, 0, 0);
        check(hue, 1f / 6, 1, 1, 0);
        check(hue, 1f / 3, 0, 1, 0);
        check(hue, 2f / 3, 0, 0, 1);
        check(hue, 1f, 1, 0, 0);
        ColorMapper gray = new GrayColorMapper(null);
        // GrayColorMapper puts the value in every channel and clamps at 1.
        check(gray, 0.25f, 0.25f, 0.25f, 0.25f);
        check(gray, 3f, 1, 1, 1);
        ColorMapper heat = new HeatColorMapper(null);
        // HeatColorMapper goes from black through red and yellow to white in thirds.
        check(heat, 0f, 0, 0, 0);
        check(heat, 1f / 3, 1, 0, 0);
        check(heat, 2f / 3, 1, 1, 0);
        check(heat, 1f, 1, 1, 1);
        ColorMapper rainbow = new RainbowColorMapper(null);
        // RainbowColorMapper starts at (0.5, 0, 1), is green at 5/9 and red at 1; -2 clamps to the
        // start.
        check(rainbow, 0f, 0.5f, 0, 1);
        check(rainbow, 5f / 9, 0, 1, 0);
        check(rainbow, 1f, 1, 0, 0);
        check(rainbow, -2f, 0.5f, 0, 1);
    }

    @Test
    public void valueMappersReadTheBody() {
        RigidBody body = ModelFactory.createBalloon("Balloon1.obj", null, 0.03f, 0.34f, 0.13f, 4.8E-4f).getPhysicsBody();
        // flat ground at 0, whatever level an earlier test left
        ContactManager.getInstance().resetPlanes();
        // A plane at height 0 with normal (0, 1, 0); the heightmap update below makes it the
        // ground the mappers measure from.
        ContactManager.getInstance().addPlane(0f, 1f, 0f, 0f, 1f, 1f);
        WorldBuilder.updateHeightMap();
        body.setInitialPosition(1000f, 10f, 0f);
        body.getVelocity().set(3f, 4f, 0f);
        assertEquals(1f, new ConstantSizeMapper(null).computeValue(body), 0f);
        assertEquals(0.5f, new LinearSizeMapper(null).computeValue(body), 1e-6f);
        // The speed is |(3, 4, 0)| = 5, and 0.25 is expected.
        assertEquals(0.25f, new SpeedSizeMapper(null).computeValue(body), 1e-6f);
        // The energy per mass is kinetic 5²/2 = 12.5 plus potential 9.81 × 10 = 98.1, expected
        // over 400.
        assertEquals((12.5f + 98.1f) / 400f, new EnergySizeMapper(null).computeValue(body), 1e-6f);
        // the net force per mass of the last step: the change of velocity over the step (1 ms)
        Vector3f before = new Vector3f(body.getVelocity());
        body.setPose(false, 0, 0);
        Vector3f change = new Vector3f(body.getVelocity());
        change.sub(before);
        // The acceleration is expected over 19.62, which is 2 × 9.81.
        assertEquals(change.length() / 0.001f / 19.62f, new ForceSizeMapper(null).computeValue(body), 1e-3f);
    }

    private static void check(ColorMapper mapper, float v, float r, float g, float b) {
        Colorf c = new Colorf();
        mapper.computeColor(c, v);
        // The message names the mapper and the input; the channels are compared as one string.
        assertEquals(mapper.getClass().getSimpleName() + " " + v, r + " " + g + " " + b,
                round(c.getRed()) + " " + round(c.getGreen()) + " " + round(c.getBlue()));
    }

    private static float round(float x) {
        // Rounding to three decimals lets float noise such as 0.4999999 match 0.5.
        return Math.round(x * 1000f) / 1000f;
    }
}
