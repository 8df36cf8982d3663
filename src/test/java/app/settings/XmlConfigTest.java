package app.settings;

import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class XmlConfigTest {

    @Test
    public void writesAndReadsBackASettingsFile() throws Exception {
        File dir = Files.createTempDirectory("cfg").toFile();
        String path = dir + "/sub/Test.xml";
        XmlConfig cfg = new XmlConfig(path);
        assertEquals(7, cfg.getInt("Count", false, 7));
        assertNull(cfg.getIntArray("Ints", ","));
        assertArrayEquals(new float[] {0, 0, 0}, cfg.getFloatArray("Floats", ",", false), 0);
        cfg.setInt("Count", 3);
        cfg.setValue("Floats", "1.5, 2,,3");
        cfg.setBoolean("On", true);
        cfg.setValue("Count", "4");
        cfg.save();

        XmlConfig back = new XmlConfig(path);
        assertEquals(4, back.getInt("Count", false, 0));
        assertArrayEquals(new float[] {1.5f, 2f, 3f}, back.getFloatArray("Floats", ",", false), 0);
        assertTrue(back.getBoolean("On", false));
        back.clear();
        assertEquals(9, back.getInt("Count", false, 9));
    }

    @Test
    public void badFileGivesAnEmptyProjectRoot() throws Exception {
        File f = File.createTempFile("bad", ".xml");
        Files.write(f.toPath(), "<project><open>".getBytes());
        assertEquals("x", new XmlConfig(f.getPath()).getString("Name", false, "x"));
    }
}
