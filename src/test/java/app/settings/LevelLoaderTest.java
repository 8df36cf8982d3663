/*
 * Saves a scene through LevelLoader and reads it back, then reads a hand-written file with gaps
 * and bad entries. The saved file replaces what the temp file held, and stores a revision marker,
 * the environment, the start position and the objects, which come back with the helicopter first
 * and the utilities grouped by type, keeping their order within each type. temp writes the given
 * content as UTF-8 to a file deleted on exit.
 */
package app.settings;

import static org.junit.Assert.*;

import app.scene.EnvironmentInfo;
import app.scene.Model3D;
import app.scene.ObjModel;
import app.scene.UtilityEntry;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class LevelLoaderTest {

    private static File temp(String content) throws Exception {
        File f = File.createTempFile("scene", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), content.getBytes("UTF-8"));
        return f;
    }

    @Test
    public void savedSceneReadsBackWithTheHelicopterFirstAndTheUtilitiesByType() throws Exception {
        // The Old entry shows that saving does not keep the file's earlier content.
        File f = temp("<project><Old>gone</Old></project>");
        LevelLoader out = new LevelLoader(f.getPath());
        out.saveVersion();
        out.setEnvironment(new EnvironmentInfo("Scene3D/Sporthalle/Sporthalle", "Scene3D"));
        out.setStartPosition(1.5f, 0f, -4f);
        out.saveObjects(new Model3D[] { new UtilityEntry("Pylon/Pylon.obj", "Pylon", 1, 0, 2),
                new ObjModel("helicopter/EC-135/EC-135.obj", false, false), new UtilityEntry("Box/Box.obj", "DynamicBox", 0, 3, 0),
                new UtilityEntry("Box/Box.obj", "Box", -3, 0, -10), new UtilityEntry("Box/Box.obj", "Box", 3, 0, -10),
                new UtilityEntry("Cage/Cage.obj", "Cage", 0, 0, 0) });
        out.save();

        LevelLoader in = new LevelLoader(f.getPath());
        assertNull(in.getString("Old", false, null));
        assertEquals("1254", in.getString("HelixRevision", false, null));
        assertEquals("Scene3D/Sporthalle/Sporthalle", in.getEnvironment().getFile());
        assertEquals("Scene3D", in.getEnvironment().getType());
        assertTrue(in.isStartPositionSet());
        assertArrayEquals(new float[] { 1.5f, 0f, -4f }, in.getStartPosition(), 0f);
        // Six objects go in but five come out, with no Cage entry among them, and the two boxes
        // keep their saved order, -3 before 3.
        String[] expected = { "Helicopter helicopter/EC-135/EC-135.obj", "Box Box/Box.obj,-3.0,0.0,-10.0",
                "Box Box/Box.obj,3.0,0.0,-10.0", "DynamicBox Box/Box.obj,0.0,3.0,0.0", "Pylon Pylon/Pylon.obj,1.0,0.0,2.0" };
        Model3D[] objects = in.getObjects();
        assertEquals(expected.length, objects.length);
        for (int i = 0; i < expected.length; i++) {
            assertEquals(expected[i], objects[i].getType() + " " + objects[i].getSettingsString());
        }
        // Index 2 is the second Box, whose position 3,0,-10 parses back into floats.
        assertArrayEquals(new float[] { 3, 0, -10 }, ((UtilityEntry) objects[2]).getPosition(), 0f);
    }

    @Test
    public void readingStopsAtTheFirstGapAndSkipsWhatDoesNotParse() throws Exception {
        LevelLoader in = new LevelLoader(temp("<project><HelicopterToLoad>helicopter/EC-135/EC-135.xml</HelicopterToLoad>"
                + "<BoxToLoad1>Box/Box.obj,1,2,3</BoxToLoad1><BoxToLoad3>Box/Box.obj,4,5,6</BoxToLoad3>"
                + "<PylonToLoad1>Pylon/Pylon.obj,1,x,3</PylonToLoad1><EnvironmentToLoad>Sporthalle</EnvironmentToLoad>"
                + "<StartPosition>1,2</StartPosition></project>").getPath());
        // BoxToLoad1 is read but BoxToLoad3 is not, since BoxToLoad2 is missing; the Pylon entry
        // drops out because its y is x, and the helicopter entry naming an .xml file adds no
        // object either.
        assertEquals(1, in.getObjects().length);
        assertEquals("Box/Box.obj,1.0,2.0,3.0", in.getObjects()[0].getSettingsString());
        // An environment given by name alone reads as null, and a start position with two parts
        // does not count as set.
        assertNull(in.getEnvironment());
        assertFalse(in.isStartPositionSet());
    }
}
