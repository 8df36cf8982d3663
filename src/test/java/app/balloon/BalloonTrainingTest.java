package app.balloon;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.effects.Explosion;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.paths.ResourcePaths;
import app.physics.RigidBody;
import app.physics.collision.Body;
import app.scene.BalloonObject;
import app.scene.SceneObject;
import app.scene.debris.Debris;

import java.awt.EventQueue;
import java.awt.Window;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

public class BalloonTrainingTest {

    private static String userFiles;

    @BeforeClass
    public static void tempUserFiles() throws Exception {
        userFiles = ResourcePaths.getUserFilesPath();
        ResourcePaths.setUserFilesPath(Files.createTempDirectory("training").toString());
    }

    @AfterClass
    public static void restoreUserFiles() {
        ResourcePaths.setUserFilesPath(userFiles);
    }

    @Test(timeout = 60000)
    public void balloonsStandInTheRingAndGoOneByOne() throws Exception {
        AppContext ctx = new AppContext(null);
        SceneObject heli = ctx.loadHelicopter("helicopter/Logo600/Logo600.obj");
        ctx.step(1000);
        BalloonTraining training = ctx.getTraining();
        // set-up: 3 balloons of type 3 on 1 m strings, ring 3 m, medium (5 segments), training on
        Thread driver = new Thread(() -> {
            try {
                SetupDialog dialog = null;
                while (dialog == null) {
                    Thread.sleep(20);
                    for (Window w : Window.getWindows()) {
                        if (w instanceof SetupDialog && w.isShowing()) {
                            dialog = (SetupDialog) w;
                        }
                    }
                }
                SetupDialog d = dialog;
                EventQueue.invokeAndWait(() -> {
                    d.countBox.setSelectedIndex(2);
                    d.formationBox.setSelectedIndex(5);
                    d.radiusSpinner.setValue(1);
                    d.lengthBox.setSelectedIndex(3);
                    d.difficultyBox.setSelectedIndex(1);
                    d.activeBox.setSelected(true);
                    d.okButton.doClick();
                });
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        driver.start();
        training.show(null, ctx);
        driver.join();
        assertTrue(Environment.getInstance().isFlagSet(Environment.TRAINING));
        // the licence stays in force: begin() places nothing, and the next tick drops the flag
        assertFalse(training.begin());
        ctx.step(1000);
        assertEquals(0, balloons(ctx).size());
        assertFalse(Environment.getInstance().isFlagSet(Environment.TRAINING));

        // behind the licence
        Environment.getInstance().setFlag(Environment.TRAINING, true);
        assertTrue(training.placeBalloons(true));
        Vector<Debris> b = balloons(ctx);
        assertEquals(3, b.size());
        training.update(); // back on the ground, strings at their bottoms
        for (Debris d : b) {
            assertEquals(0.3f, d.getPosition().getY(), 1e-4f);
            assertEquals(0f, distance(end(d), d.getPosition(), 0f, -0.3f), 1e-4f);
        }
        for (int i = 0; i < 3000; i++) {
            ctx.step(1000);
        }
        Point3f center = new Point3f(0, 0, -7);
        for (Debris d : b) {
            Point3f anchor = d.getFirstContact().getVertices()[0];
            assertEquals(3f, distance(anchor, center), 1e-3f);
            assertEquals(0f, anchor.getY(), 1e-4f);
            // up on its string: 1 m string (a little stretched) plus the radius 0.3 m
            assertTrue(d.getPosition().getY() > 1f);
            assertEquals(1.3f, distance(anchor, d.getPosition(), 0, 0), 0.1f);
            assertEquals(0.3f, distance(end(d), d.getPosition(), 0, 0), 1e-3f);
        }
        assertEquals(NetworkMode.TRAINING_WITH_OBJECTS, ModeManager.getInstance().getMode());

        // the helicopter touches the first string low down: caught, it stays on the helicopter
        RigidBody body = heli.getPhysicsBody();
        Debris first = b.get(0);
        Body rope = first.getFirstContact();
        Point3f a = rope.getVertices()[0];
        body.getPosition().set(a.getX() + 0.5f * body.getRadius(), 0.05f, a.getZ());
        ctx.step(1000);
        assertNull(first.getFirstContact());
        assertFalse(first.isDetached());
        body.getPosition().set(0f, 0.05f, -5f);
        for (int i = 0; i < 100; i++) {
            ctx.step(1000);
        }
        Point3f[] v = rope.getVertices();
        assertTrue(distance(v[v.length - 1], body.getPosition(), 0, 0) <= body.getRadius() + 1e-4f);
        assertEquals(0f, distance(v[0], a), 1e-4f);
        assertEquals(3, count(training, "pendingCount"));

        // the helicopter flies into the second balloon: it bursts with the bang, one less to go
        Debris second = b.get(1);
        body.getPosition().set(second.getPosition());
        ctx.step(1000);
        assertTrue(second.isDetached());
        Explosion bang = (Explosion) field(training, "sensor");
        assertArrayEquals(new float[] { second.getPosition().getX(), second.getPosition().getY(), second.getPosition().getZ() },
                bang.getPosition(), 1e-3f);
        assertEquals(2, count(training, "pendingCount"));
        // the freed first balloon rises away and is released above 70 m: gone too
        first.getPosition().setY(70.5f);
        ctx.step(1000);
        assertTrue(first.isDetached());
        assertEquals(1, count(training, "pendingCount"));
        body.getPosition().set(b.get(2).getPosition());
        ctx.step(1000);
        assertEquals(0, count(training, "pendingCount"));
        body.getPosition().set(0f, 0.05f, -5f);
        // the restart comes on the 10000th tick from the one the last went in (and meets the
        // licence again)
        for (int i = 1; i < 9999; i++) {
            ctx.step(1000);
        }
        assertEquals(3, balloons(ctx).size());
        ctx.step(1000);
        assertEquals(0, balloons(ctx).size());
        assertEquals(NetworkMode.OFFLINE, ModeManager.getInstance().getMode());
        ctx.step(1000);
        assertFalse(Environment.getInstance().isFlagSet(Environment.TRAINING));
    }

    private static Vector<Debris> balloons(AppContext ctx) {
        Vector<Debris> list = new Vector<Debris>();
        for (SceneObject o : ctx.getSceneObjects()) {
            if (o instanceof BalloonObject) {
                list.add((Debris) o.getPhysicsBody());
            }
        }
        return list;
    }

    private static Point3f end(Debris d) {
        Point3f[] v = d.getFirstContact().getVertices();
        return v[v.length - 1];
    }

    private static float distance(Point3f p, Vector3f q, float dx, float dy) {
        return distance(p, new Point3f(q.getX() + dx, q.getY() + dy, q.getZ()));
    }

    private static float distance(Point3f p, Point3f q) {
        Vector3f d = new Vector3f(p);
        d.sub(q);
        return d.length();
    }

    private static Object field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(o);
    }

    private static int count(Object o, String name) throws Exception {
        return (Integer) field(o, name);
    }
}
