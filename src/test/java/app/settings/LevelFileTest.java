/*
 * Reads a level file with LevelFile and checks each value, the defaults a missing file gives, and
 * that parts and model paths stay available after release while plain lookups then fall back to
 * their defaults. File names in a level resolve against the level's own folder, except for a level
 * below the environments root, whose files resolve below the temp path. assertVector compares the
 * three coordinates as one joined string, so a failure shows all of them at once.
 */
package app.settings;

import static org.junit.Assert.*;

import app.paths.ResourcePaths;
import app.world.LevelEntry;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.openmali.vecmath2.Vector3f;

public class LevelFileTest {

    private static void assertVector(float x, float y, float z, Vector3f v) {
        assertEquals(x + "," + y + "," + z, v.getX() + "," + v.getY() + "," + v.getZ());
    }

    @Test
    public void readsTheLevelWithItsDefaultsAndKeepsItAfterRelease() throws Exception {
        File dir = Files.createTempDirectory("level").toFile();
        File f = new File(dir, "Field.xml");
        f.deleteOnExit();
        dir.deleteOnExit();
        Files.write(f.toPath(), ("<project><BaseHeight>2.5</BaseHeight><EyeHeight>1.2</EyeHeight><SpawnCollision>false</SpawnCollision>"
                + "<FallEnabled>true</FallEnabled><HalfWidth>30</HalfWidth><HalfDepth>20</HalfDepth><Floor>60,40</Floor>"
                + "<Sound>wind.ogg</Sound><LightDirection>0,0,0</LightDirection><Model>ground.obj</Model>"
                + "<StartPosition>1,0,2</StartPosition><StartPosition>3,0,4</StartPosition><LandCollisionPoint>5,0,6</LandCollisionPoint>"
                + "<Part name=\"Hut\" file=\"hut.obj\" position=\"1,2,3\" scale=\"2\" collidable=\"true\" friction=\"x\"/></project>").getBytes());
        LevelFile level = new LevelFile(f.getPath());
        String folder = ResourcePaths.getParentDirectory(f.getPath());
        // the values WorldBuilder.load takes: base height, eye height, spawnCollision, fallEnabled, half width, half depth
        assertEquals(2.5f, level.getBaseHeight(), 0f);
        assertEquals(1.2f, level.getEyeHeight(), 0f);
        assertFalse(level.isSpawnCollision());
        assertTrue(level.isFallEnabled());
        assertEquals(30f, level.getHalfWidth(), 0f);
        assertEquals(20f, level.getHalfDepth(), 0f);
        assertTrue(level.hasFloor());
        // Floor 60,40 gives a floor depth of 40, its second value.
        assertEquals(40f, level.getFloorDepth(), 0f);
        assertEquals(folder + "wind.ogg", level.getSoundFile());
        // A light direction of 0,0,0 is replaced by -1,-1,-1.
        assertVector(-1f, -1f, -1f, level.getLightDirection());
        assertEquals(3f, level.getStartPosition((short) 1).getX(), 0f);
        // With two start positions stored, index 1 gives the second (x 3), while index 7, past the
        // stored ones, gives the first (x 1).
        assertEquals(1f, level.getStartPosition((short) 7).getX(), 0f);
        // A negative index returns the one land collision point, while index 1 returns an empty
        // list.
        assertEquals(1, level.getLandCollisionPoints((short) -1).size());
        assertEquals(0, level.getLandCollisionPoints((short) 1).size());

        level.release();
        // After release a lookup returns its default, yet the model paths and parts read earlier
        // remain.
        assertEquals("gone", level.getString("Name", false, "gone"));
        assertEquals(folder + "ground.obj", level.getModelPaths().get(0));
        assertEquals(1, level.getParts().size());
        LevelEntry hut = (LevelEntry) level.getParts().get(0);
        assertEquals("hut.obj", hut.fileName);
        assertVector(1f, 2f, 3f, hut.position);
        // A single scale of 2 applies to all three axes; rotation is absent and stays zero,
        // shadowed defaults to false, and a friction of x falls back to 0.5.
        assertVector(2f, 2f, 2f, hut.scale);
        assertVector(0f, 0f, 0f, hut.rotation);
        assertTrue(hut.collidable);
        assertFalse(hut.shadowed);
        assertEquals(0.5f, hut.friction, 0f);

        // A file that does not exist gives the defaults: base height 0, eye height 1.7, spawn
        // collision on, fall off, half depth 500, no floor, sound, start position, parts or
        // models.
        LevelFile empty = new LevelFile(new File(dir, "None.xml").getPath());
        assertEquals(0f, empty.getBaseHeight(), 0f);
        assertEquals(1.7f, empty.getEyeHeight(), 0f);
        assertTrue(empty.isSpawnCollision());
        assertFalse(empty.isFallEnabled());
        assertEquals(500f, empty.getHalfDepth(), 0f);
        assertFalse(empty.hasFloor());
        assertNull(empty.getSoundFile());
        assertNull(empty.getStartPosition((short) 0));
        assertTrue(empty.getParts().isEmpty() && empty.getModelPaths().isEmpty());

        // a level under the environments folder finds its files in the temp folder
        LevelFile shipped = new LevelFile(ResourcePaths.getEnvironmentsRoot() + "SkyBox1024/Dietersdorf/Dietersdorf.xml");
        assertEquals(ResourcePaths.getTempPath() + "SkyBox1024/Dietersdorf/ground.obj", shipped.getModelPaths().get(0));
    }
}
