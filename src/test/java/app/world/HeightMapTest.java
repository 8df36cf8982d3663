/*
 * Tests the height lookup over planes, box meshes and emitter bodies. getHeight gives the top of
 * the highest surface over (x, z), or -Float.MAX_VALUE when there is none. update works from a
 * snapshot, so later changes to the input lists are not seen. The second test loads a small OBJ
 * level. Two coplanar triangles become one face, a group whose name starts with '@' becomes a
 * named point, and a missing file gives empty lists.
 */
package app.world;

import static org.junit.Assert.*;

import app.physics.collision.Vertex;
import app.physics.emitter.Emitter;

import java.io.File;
import java.nio.file.Files;
import java.util.Vector;

import org.junit.Test;
import org.openmali.vecmath2.Vector3f;

public class HeightMapTest {

    /**
     * Builds and loads a unit box body at (x, 0, 0). Only the position, size, rotation and scale
     * vary between calls.
     */
    private static Emitter part(float x, float size, Vector3f rotation, Vector3f scale) {
        Emitter part = new Emitter(null, "part", new Vector3f(x, 0f, 0f), rotation, scale, 0f, size, "resources/environments/Scene3D/Sporthalle/box.obj",
                true, false, false, 0, 0.5f, null, null, null, 0f, 0f, 1f, "", 0f);
        part.load();
        return part;
    }

    @Test
    public void highestSurfaceOverThePointWins() {
        HeightMap map = new HeightMap();
        // An empty map has no surface, so any point gives the lowest float.
        assertEquals(-Float.MAX_VALUE, map.getHeight(0f, 0f), 0f);
        // With s = sqrt(0.5), (-s, s, 0) is a unit normal. The plane -s*x + s*y = 0 is therefore y
        // = x.
        float s = (float) Math.sqrt(0.5);
        Vector planes = new Vector();
        planes.add(new float[] { 0f, 1f, 0f, 0f, 1f, 1f }); // ground y = 0, unbounded
        planes.add(new float[] { 1f, 0f, 0f, 5f, 1f, 1f }); // wall x = 5: no height
        planes.add(new float[] { -s, s, 0f, 0f, 1f, 1f }); // slope y = x
        Vector meshes = new Vector();
        meshes.add(new Vertex(-10f, 1f, 10f, 0f, 0f, 0f, 2f, 1f, 1f, 1f, 0.5f, 1f, 0f, 0.5f, 0.2f, 0.1f, "Box")); // x -12..-8, z 9..11
        Vector bodies = new Vector();
        Emitter block = part(-20f, 0f, new Vector3f(), new Vector3f(2f, 3f, 2f)); // x -21..-19, top 3
        bodies.add(block);
        map.update(planes, meshes, bodies);
        // The map must not see this plane at y = 50: the height at (-3, 20) below stays 0.
        planes.add(new float[] { 0f, 1f, 0f, 50f, 1f, 1f }); // after the snapshot: not seen

        // At (-3, 20) the slope gives -3 and the ground gives 0, so the ground wins. At (4, 0) the
        // slope gives 4 and wins.
        assertEquals(0f, map.getHeight(-3f, 20f), 1e-5f);
        assertEquals(4f, map.getHeight(4f, 0f), 1e-5f);
        // (-12, 11) is a corner of the mesh's footprint, so the edges count as inside.
        assertEquals(1.5f, map.getHeight(-12f, 11f), 1e-5f);
        assertEquals(0f, map.getHeight(-12.1f, 10f), 1e-5f);
        assertEquals(3f, map.getHeight(-20f, 0.5f), 1e-5f);
        assertEquals(0f, map.getHeight(-21.5f, 0f), 1e-5f);
        assertTrue(Float.isNaN(block.getHeightAt(-21.5f, 0f)));
        // At x = -20 the ground (0), the slope (-20) and the block (3) all have a height. The wall
        // has none, so the count is 3. Lower surfaces are listed too.
        assertEquals(3, map.getCollidersAt(-20f, 0f).size());
        assertEquals(3, map.getCollidersAt(-10f, 10f).size());

        // size 2 makes the unit box 2 m, scale (2,1,1) then 4 m long, 90 degrees about y turn it along z
        Emitter turned = part(-40f, 2f, new Vector3f(0f, 90f, 0f), new Vector3f(2f, 1f, 1f));
        // The box is 4 m long along z (-2..2) and 2 m wide along x (-41..-39), so the scale acts
        // along the box's own x before the turn. (-41.5, 0) is outside in x and (-40, 2.5) is
        // outside in z.
        assertEquals(2f, turned.getHeightAt(-40.9f, 1.9f), 1e-4f);
        assertTrue(Float.isNaN(turned.getHeightAt(-41.5f, 0f)));
        assertTrue(Float.isNaN(turned.getHeightAt(-40f, 2.5f)));
    }

    @Test
    public void levelModelGivesMergedUpwardPlanesAndNamedPoints() throws Exception {
        File f = File.createTempFile("level", ".obj");
        f.deleteOnExit();
        // In this file, vertex indices count from 1, and negative ones count back from the last
        // vertex read. The face "-4 -2 -1" therefore uses vertices 1, 3 and 4, in the same plane y
        // = 2 as the first face.
        Files.write(f.toPath(), ("g Field\nv 0 2 0\nv 4 2 0\nv 4 2 3\nv 0 2 3\nf 1/1/1 2/2/2 3/3/3\nf -4 -2 -1\n"
                + "g @Pylon_2\nv 10 0 10\nv 12 1 11\np -1 -2\ng Wall\nv 0 0 0\nv 0 1 0\nv 0 1 1\nf 7 8 9\n").getBytes());
        ModelData data = new ModelData(f.getPath());
        // The two Field triangles merge into one face and the Wall gives the second, so two faces
        // remain.
        assertEquals(2, data.getFaces().size());
        Face field = (Face) data.getFaces().get(0);
        assertArrayEquals(new float[] { 0f, 1f, 0f }, field.getNormal(), 1e-6f);
        // The normal (0, 1, 0) with distance -2 describes the plane y = 2.
        assertEquals(-2f, field.getDistance(), 1e-6f);
        assertEquals(4f, field.getWidth(), 0f);
        assertEquals(3f, field.getDepth(), 0f);
        assertEquals(1f, Math.abs(((Face) data.getFaces().get(1)).getNormal()[0]), 1e-6f);

        assertEquals(1, data.getMeshPoints().size());
        MeshPoint pylon = (MeshPoint) data.getMeshPoints().get(0);
        // The "_2" after the name is dropped from the shape type.
        assertEquals("Pylon", pylon.getShapeType());
        // The point sits at the centre of its two vertices, (10, 0, 10) and (12, 1, 11): that is
        // (11, 0.5, 10.5), with half-extent 0.5 in z.
        assertEquals(11f, pylon.getPosition().getX(), 0f);
        assertEquals(0.5f, pylon.getPosition().getY(), 0f);
        assertEquals(0.5f, pylon.getExtent().getZ(), 0f);

        ModelData missing = new ModelData(f.getPath() + ".none");
        assertTrue(missing.getFaces().isEmpty() && missing.getMeshPoints().isEmpty());
    }
}
