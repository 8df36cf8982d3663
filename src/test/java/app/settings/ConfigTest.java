/*
 * Writes a small XML file and checks how Config answers for keys that are missing, empty or hold
 * values that do not parse. Lists come back empty rather than null, single values fall back to the
 * given default, strings and commands give null when absent, and a file that does not exist
 * behaves like one with no keys.
 */
package app.settings;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.openmali.vecmath2.Vector3f;

public class ConfigTest {

    @Test
    public void absentOrBadKeysGiveEmptyAnswers() throws Exception {
        File f = File.createTempFile("heli", ".xml");
        f.deleteOnExit();
        Files.write(f.toPath(), ("<project><Curve>-100, 0,50</Curve><Rpm>1500,x</Rpm><Pos>0,0.5</Pos>"
                + "<Cmd></Cmd><Plugin>a</Plugin><Plugin> b </Plugin></project>").getBytes());
        Config c = new Config(f.getPath());
        assertArrayEquals(new int[] { -100, 0, 50 }, c.getInts("Curve", ",", true));
        assertArrayEquals(new int[0], c.getInts("Missing", ",", true));
        // A single unparsable item such as x empties the whole list instead of dropping only that
        // item, for ints and floats alike.
        assertArrayEquals(new int[0], c.getInts("Rpm", ",", true));
        assertArrayEquals(new float[] { -100f, 0f, 50f }, c.getFloats("Curve", ",", true), 0f);
        assertArrayEquals(new float[0], c.getFloats("Missing", ",", true), 0f);
        assertArrayEquals(new float[0], c.getFloats("Rpm", ",", true), 0f);
        assertEquals(new Vector3f().toString(), c.getVector3f("Missing").toString());
        // A vector with fewer than three parts, such as 0,0.5, gives the zero vector; three parts,
        // as in -100, 0,50, are taken in order.
        assertEquals(new Vector3f().toString(), c.getVector3f("Pos").toString());
        assertEquals(new Vector3f(-100f, 0f, 50f).toString(), c.getVector3f("Curve").toString());
        assertEquals(-1, c.getInt("Missing", false, -1));
        assertEquals(0.8f, c.getFloat("Rpm", false, 0.8f), 0f);
        assertTrue(c.hasKey("Cmd"));
        assertFalse(c.hasKey("Missing"));
        assertNull(c.getString("Missing"));
        assertEquals("", c.getString("Cmd"));
        // An empty value is a present key and an empty string, yet getCommand still returns null
        // for it.
        assertNull(c.getCommand("Cmd"));
        assertNull(c.getCommand("Missing"));
        // Repeated elements come back in document order with surrounding spaces trimmed, so " b "
        // reads as "b".
        assertArrayEquals(new String[] { "a", "b" }, c.getStringArray("Plugin"));
        assertArrayEquals(new String[0], c.getStringArray("Missing"));
        assertArrayEquals(new int[0], new Config(f.getPath() + ".none").getInts("Curve", ",", false));
    }
}
