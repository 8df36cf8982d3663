/*
 * Loads each shipped helicopter through AppContext and checks the flight model body, its mass
 * against the model's settings file, the collision hull, the two rotor rigs, that stepping spins
 * both rotors, and the colour and texture choices; it ends with a model that does not exist. The
 * hull checks go through hasAll, which compares shape vertices with hull points by exact float
 * equality. The texture check uses the player object, which after the loop is the last helicopter
 * loaded, and the final asserts show that a failed load leaves that player object in place.
 */
package app.scene.loader;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.physics.RigidBody;
import app.scene.EntityNode;
import app.scene.RotorNode;
import app.scene.SceneObject;
import app.settings.Config;
import app.zaldetro.FlightModel;

import java.lang.reflect.Field;
import java.util.Vector;

import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Shape3D;

import org.junit.Test;

public class ModelFactoryTest {

    @Test
    public void loadsEachShippedHelicopterWithBodyRotorsAndColours() throws Exception {
        AppContext app = new AppContext(null);
        // mass is private in RigidBody, so it is read by reflection to compare with the mass entry
        // of the settings file.
        Field mass = RigidBody.class.getDeclaredField("mass");
        mass.setAccessible(true);
        for (String name : new String[] { "Logo600", "EC-135" }) {
            String path = "helicopter/" + name + "/" + name + ".obj";
            SceneObject heli = app.loadHelicopter(path);
            assertTrue(name, heli instanceof EntityNode);
            assertEquals(path, heli.getName());

            RigidBody body = heli.getPhysicsBody();
            assertTrue(body instanceof FlightModel);
            Config settings = new Config("resources/models/helicopter/" + name + "/" + name + ".xml");
            assertEquals(settings.getFloat("mass", false, 0f), mass.getFloat(body), 1e-6f);
            Point3f[] hull = body.getShape().getPoints();
            // Every vertex of each shape whose name starts with Hull must be a hull point, while
            // no rotor vertex may be one, so the rotors stay out of the collision hull.
            for (Object hullShape : heli.getMainModel().findShapesByPrefix("Hull")) {
                assertTrue(hasAll(hull, (Shape3D) hullShape, true));
            }

            Vector rotors = ((EntityNode) heli).getRotors();
            assertEquals(2, rotors.size());
            float[] start = new float[2];
            for (int i = 0; i < 2; i++) {
                RotorNode rotor = (RotorNode) rotors.get(i);
                // Rotor 0 must be the main rotor and rotor 1 the tail rotor, in the order of the
                // rotor list.
                assertEquals(i == 1, rotor.isTail());
                assertFalse(rotor.getShapes().isEmpty());
                for (Object shape : rotor.getShapes()) {
                    assertSame(rotor.getShapeGroup(), ((Node) shape).getParent());
                    assertTrue(hasAll(hull, (Shape3D) shape, false));
                }
                Node n = rotor.getShapeGroup();
                // Walks up the parents from the rotor group until it meets the main model or runs
                // out; a null result means the rig is not below the model.
                while (n != null && n != heli.getMainModel()) {
                    n = n.getParent();
                }
                assertNotNull("rig under the model", n);
                start[i] = rotor.getAngle();
            }
            // 25 steps of 20000 each give the flight model time to spin up; each rotor angle must
            // then differ from its start by more than 1e-3.
            for (int frame = 0; frame < 25; frame++) {
                app.step(20000);
            }
            assertSame(app.getRootGroup(), heli.getParent());
            assertTrue(((FlightModel) body).getRotorRpm() > 0f);
            for (int i = 0; i < 2; i++) {
                assertNotEquals(start[i], ((RotorNode) rotors.get(i)).getAngle(), 1e-3f);
            }

            // Picking the last colour of group 0 checks the top of the index range; the appearance
            // string is made of kind:group:index entries joined by &.
            int last = heli.getColorMap().getItemCount(0) - 1;
            heli.parseAppearance("colors:0:" + last);
            assertEquals(last, heli.getColorMap().getSelectedIndex(0));
        }
        // the EC-135 has a texture group as well
        SceneObject ec = app.getPlayerObject();
        ec.parseAppearance("colors:0:0&textures:0:1");
        assertEquals(0, ec.getColorMap().getSelectedIndex(0));
        assertEquals(1, ec.getTextureMap().getSelectedIndex(0));
        Vector police = ec.getMainModel().findShapesByPrefix("Livery_Police");
        // With texture 1 of group 0 chosen, the first Livery_Police shape is hidden.
        assertFalse(((Shape3D) police.get(0)).isVisible());

        assertNull(ModelFactory.loadModel("helicopter/Other/Other.obj", null, true, app, false, false));
        assertNull(app.loadHelicopter("helicopter/Other/Other.obj"));
        assertSame(ec, app.getPlayerObject());
    }

    /** Whether every (or, with all false, no) vertex of the shape is a hull point. */
    private static boolean hasAll(Point3f[] hull, Shape3D shape, boolean all) {
        Geometry g = shape.getGeometry();
        Vector3f v = new Vector3f();
        for (int i = 0; i < g.getVertexCount(); i++) {
            g.getVertex(i, v);
            boolean found = false;
            for (Point3f p : hull) {
                // A vertex counts as found only when all three coordinates equal those of some
                // hull point; the loop carries on after a match, which leaves found true.
                found |= p.getX() == v.getX() && p.getY() == v.getY() && p.getZ() == v.getZ();
            }
            // With all true any missing vertex fails the shape, with all false any found vertex
            // does; a geometry with no vertices passes either way.
            if (found != all) {
                return false;
            }
        }
        return true;
    }
}
