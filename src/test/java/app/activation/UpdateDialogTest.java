/*
 * Builds an installed folder with two items and a server folder with newer metadata for one of
 * them. It routes the JVM's HTTP traffic to a local server for that folder and drives the update
 * dialog through a missing download, a damaged one, a good one and closing. ActivationDialogTest
 * also uses the static helpers here for files, the proxy, polling and finding buttons.
 */
package app.activation;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.demo.session.AppContext;
import app.menu.ConfigSource;
import app.paths.ResourcePaths;
import simhost.SessionServer;

public class UpdateDialogTest {

	@Test
	public void listsTheServedItemsAndInstallsTheNewerOne() throws Exception {
		File tmp = Files.createTempDirectory("update").toFile();
		File heli = new File(tmp, "resources/models/helicopter"), content = new File(tmp, "content/models");
		write(new File(heli, "A/A.obj"), "old");
		write(new File(heli, "A/A.xml"), "<Item><Version>2012-1-1</Version></Item>");
		write(new File(heli, "B/B.obj"), "b");
		write(new File(heli, "B/B.xml"), "<Item><Version>2011-1-1</Version></Item>");
		write(new File(content, "A/A.xml"), "<Item><Version>2013-2-2</Version></Item>");
		write(new File(content, "B/B.xml"), "<Item><Version>2011-1-1</Version></Item>");
		// A is installed as 2012-1-1 with 2013-2-2 on the server, while B has 2011-1-1 on both
		// sides, so only A is newer.
		String list = tmp + "/helicopterList.xml", resources = ResourcePaths.getResourcesPath();
		new ConfigSource(list).setInstalled("A", true);
		HttpServer server = proxyTo(content.getParentFile());
		Frame frame = new Frame();
		try {
			AppContext context = new AppContext(null);
			// The old path is restored in the finally block, so later tests see the usual
			// resources.
			ResourcePaths.setResourcesPath(tmp + "/resources/");
			// installed not checked: A is ticked although its flag says installed
			UpdateDialog dialog = new UpdateDialog(frame, context, 0, new ConfigSource(list), false, true);
			dialog.setVisible(true);
			waitFor(() -> dialog.updateButton.isEnabled());
			assertEquals(2, dialog.table.getRowCount());
			// The columns are ticked, name, server version and installed version. B has nothing
			// newer, so its tick cell is null.
			assertArrayEquals(new Object[] { true, "A", "2013-2-2", "2012-1-1" }, row(dialog, 0));
			assertArrayEquals(new Object[] { null, "B", "2011-1-1", "2011-1-1" }, row(dialog, 1));

			// no zip on the server: the download fails and the installed copy comes back
			SwingUtilities.invokeAndWait(() -> dialog.updateButton.doClick());
			waitFor(() -> dialog.statusLabel.getText().equals("Download failed: A"));
			assertEquals("old", new String(Files.readAllBytes(new File(heli, "A/A.obj").toPath())));
			assertFalse(new File(heli, "A_back").exists());

			// a damaged download (a stored entry whose bytes miss its checksum) fails the same way
			ByteArrayOutputStream damaged = new ByteArrayOutputStream();
			try (ZipOutputStream zip = new ZipOutputStream(damaged)) {
				ZipEntry entry = new ZipEntry("A/A.obj");
				CRC32 crc = new CRC32();
				crc.update("new".getBytes());
				// A stored entry needs its size and CRC set before putNextEntry, or
				// ZipOutputStream throws.
				entry.setMethod(ZipEntry.STORED);
				entry.setSize(3);
				entry.setCrc(crc.getValue());
				zip.putNextEntry(entry);
				zip.write("new".getBytes());
			}
			// ISO-8859-1 maps every byte to one char and back. Replacing the text therefore
			// changes the data bytes, while the header keeps the CRC of the old text.
			Files.write(new File(content, "A/A.zip").toPath(), new String(damaged.toByteArray(), "ISO-8859-1").replace("new", "now").getBytes("ISO-8859-1"));
			SwingUtilities.invokeAndWait(() -> {
				// The label is cleared first, so the wait below sees this attempt's message and
				// not the one left from the last attempt.
				dialog.statusLabel.setText("");
				dialog.updateButton.doClick();
			});
			waitFor(() -> dialog.statusLabel.getText().equals("Download failed: A"));
			assertEquals("old", new String(Files.readAllBytes(new File(heli, "A/A.obj").toPath())));

			// Uses default deflated entries holding the model and its metadata, with the server's
			// version.
			try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(content, "A/A.zip")))) {
				zip.putNextEntry(new ZipEntry("A/A.obj"));
				zip.write("new".getBytes());
				zip.putNextEntry(new ZipEntry("A/A.xml"));
				zip.write("<Item><Version>2013-2-2</Version></Item>".getBytes());
			}
			SwingUtilities.invokeAndWait(() -> dialog.updateButton.doClick());
			waitFor(() -> dialog.statusLabel.getText().equals("Download finished"));
			assertEquals("new", new String(Files.readAllBytes(new File(heli, "A/A.obj").toPath())));
			assertFalse(new File(heli, "A_back").exists());
			assertEquals(2013, context.getLibrary().getHelicopters().getEntries().get(0).getMajor());
			assertEquals(Boolean.FALSE, dialog.table.getValueAt(0, 0));

			// Close stores the checked flags
			SwingUtilities.invokeAndWait(() -> {
				// Column 5 of row B is the cell that Close stores. The assertions expect B to be
				// outdated and A not.
				dialog.table.setValueAt(true, 1, 5);
				button(dialog, "Close").doClick();
			});
			assertTrue(new ConfigSource(list).isOutdated("B"));
			assertFalse(new ConfigSource(list).isOutdated("A"));
			assertFalse(dialog.isDisplayable());

			// closed while the rows are still being filled
			UpdateDialog early = new UpdateDialog(frame, context, 0, new ConfigSource(tmp + "/early.xml"), true, true);
			SwingUtilities.invokeAndWait(() -> {
				early.table.setValueAt("A", 0, 1);
				button(early, "Close").doClick();
			});
			assertFalse(early.isDisplayable());
		} finally {
			ResourcePaths.setResourcesPath(resources);
			frame.dispose();
			stop(server);
		}
	}

	private static Object[] row(UpdateDialog dialog, int row) {
		// Copies the first four cells of the row, which are the ones the assertions compare.
		Object[] cells = new Object[4];
		for (int i = 0; i < cells.length; i++)
			cells[i] = dialog.table.getValueAt(row, i);
		return cells;
	}

	static void write(File file, String text) throws Exception {
		// Creates the parent folders first, then writes the text in the platform's default
		// charset.
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes());
	}

	/** Starts the stand-in on a free port and points the JVM's HTTP proxy at it. */
	static HttpServer proxyTo(File content) throws Exception {
		// Port 0 lets the system choose a free port, which is read back from the server's address
		// for the proxy property.
		HttpServer server = SessionServer.start(0, "127.0.0.1", content);
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + server.getAddress().getPort());
		return server;
	}

	static void stop(HttpServer server) {
		// Clears the proxy settings before stopping, so later HTTP connections go direct again.
		// stop(0) does not wait for open exchanges.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		server.stop(0);
	}

	static void waitFor(BooleanSupplier condition) throws InterruptedException {
		// Polls up to 200 times at 50 ms, about 10 s, then asserts once more so a condition that
		// is still false fails the test.
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
			Thread.sleep(50);
		assertTrue(condition.getAsBoolean());
	}

	static AbstractButton button(Container container, String text) {
		for (Component c : container.getComponents()) {
			// Searches depth-first through nested containers. The first button with exactly that
			// text wins, and null means none was found.
			AbstractButton b = c instanceof AbstractButton && text.equals(((AbstractButton) c).getText()) ? (AbstractButton) c
					: c instanceof Container ? button((Container) c, text) : null;
			if (b != null)
				return b;
		}
		return null;
	}
}
