/*
 * Checks XmlConfig's defaults, writing and reading back, behaviour on a broken file, and the news
 * fetch that NewsSettings makes. The news test starts a local HTTP server and routes plain HTTP
 * through it as a proxy, so the fetch lands there and its query can be checked; finally restores
 * the user files path and proxy settings and stops the server.
 */
package app.settings;

import static org.junit.Assert.*;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.demo.session.AppContext;
import app.dialog.FileTools;
import app.paths.ResourcePaths;

public class XmlConfigTest {

    @Test
    public void writesAndReadsBackASettingsFile() throws Exception {
        File dir = Files.createTempDirectory("cfg").toFile();
        // The sub folder does not exist yet; reading the file back after save shows that save
        // creates it.
        String path = dir + "/sub/Test.xml";
        XmlConfig cfg = new XmlConfig(path);
        assertEquals(7, cfg.getInt("Count", false, 7));
        // A missing int array gives null, whereas a missing float array comes back as three zeros.
        assertNull(cfg.getIntArray("Ints", ","));
        assertArrayEquals(new float[] {0, 0, 0}, cfg.getFloatArray("Floats", ",", false), 0);
        cfg.setInt("Count", 3);
        // Spaces around items and the empty item between the commas are dropped on reading, so
        // 1.5, 2,,3 reads back as 1.5, 2, 3.
        cfg.setValue("Floats", "1.5, 2,,3");
        cfg.setBoolean("On", true);
        // The later set of the same key overwrites the first, so 4 is stored and not 3.
        cfg.setValue("Count", "4");
        cfg.save();

        XmlConfig back = new XmlConfig(path);
        assertEquals(4, back.getInt("Count", false, 0));
        assertArrayEquals(new float[] {1.5f, 2f, 3f}, back.getFloatArray("Floats", ",", false), 0);
        assertTrue(back.getBoolean("On", false));
        // clear empties the settings, so the default 9 comes back.
        back.clear();
        assertEquals(9, back.getInt("Count", false, 9));
    }

    @Test
    public void badFileGivesAnEmptyProjectRoot() throws Exception {
        File f = File.createTempFile("bad", ".xml");
        // The unclosed XML makes the reader fall back to an empty project root, so the lookup
        // gives its default.
        Files.write(f.toPath(), "<project><open>".getBytes());
        assertEquals("x", new XmlConfig(f.getPath()).getString("Name", false, "x"));
    }

    @Test
    public void newerNewsAreFetchedWithTheVersionAndSystemAlone() throws Exception {
        String[] query = new String[1];
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler records the raw query and answers with a news document; the user files path
        // is a fresh temp folder, so no news is stored yet to compare against.
        server.createContext("/", exchange -> {
            query[0] = exchange.getRequestURI().getRawQuery();
            byte[] news = ("<News><Year>2030</Year><Month>1</Month><Day>2</Day><NewsEntry><Year>2030</Year>"
                    + "<Month>1</Month><Day>2</Day><Text>New airport</Text></NewsEntry></News>").getBytes();
            exchange.sendResponseHeaders(200, news.length);
            exchange.getResponseBody().write(news);
            exchange.close();
        });
        server.start();
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
        try {
            ResourcePaths.setUserFilesPath(Files.createTempDirectory("news").toString());
            AppContext context = new AppContext(null);
            NewsSettings news = NewsSettings.getInstance(context);
            assertTrue(news.isNewsUpdated());
            assertEquals("New airport", ((NewsEntry) news.getNewsEntries().get(0)).text);
            // no user name or home folder leaves the machine
            String os = FileTools.toParameterString(FileTools.encode(System.getProperty("os.name").trim()));
            // The expected os value is built the same way the query must be: the OS name trimmed,
            // encoded and turned into a parameter string.
            assertEquals("name=" + context.getVersionMarker() + "&os=" + os, query[0]);
        } finally {
            ResourcePaths.setUserFilesPath("files/");
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
            server.stop(0);
        }
    }
}
