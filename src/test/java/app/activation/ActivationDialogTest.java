/*
 * Drives the activation dialog with a made-up key and reads the message it shows. It then checks
 * that, with every registration refused, the download helpers report failure and leave the jar
 * unchanged.
 */
package app.activation;

import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.Test;

import com.sun.net.httpserver.HttpServer;

import app.locale.Localizer;

public class ActivationDialogTest {

	@Test
	public void refusesAMadeUpKeyAndTheRefusedRegistrationKeepsTheJar() throws Exception {
		Frame frame = new Frame();
		ActivationDialog dialog = new ActivationDialog(frame, null, "Test Pilot");
		String[] shown = new String[1];
		// The message dialog is modal and opens inside the click on the event thread, so
		// invokeAndWait would not return until it closes. This thread finds the dialog, keeps its
		// text and disposes it. It gives up after 200 polls of 50 ms.
		Thread closer = new Thread(() -> {
			for (int i = 0; i < 200 && shown[0] == null; i++) {
				for (Window w : Window.getWindows())
					if (w instanceof JDialog && w.isShowing() && ((JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane) {
						shown[0] = ((JOptionPane) ((JDialog) w).getContentPane().getComponent(0)).getMessage().toString();
						SwingUtilities.invokeLater(w::dispose);
					}
				try {
					Thread.sleep(50);
				} catch (InterruptedException e) {
					return;
				}
			}
		});
		closer.start();
		SwingUtilities.invokeAndWait(() -> {
			((JTextField) ((java.awt.Container) dialog.getContentPane().getComponent(2)).getComponent(0)).setText("123456789");
			UpdateDialogTest.button(dialog, "Activate").doClick();
		});
		closer.join();
		assertEquals(Localizer.getInstance().getBundle().getString("failActivationKey"), shown[0]);
		// The activation dialog must have been disposed after the refusal.
		assertFalse(dialog.isDisplayable());
		frame.dispose();

		// behind the check: the stand-in refuses every registration, the jar is left as it was
		File dir = Files.createTempDirectory("activation").toFile();
		UpdateDialogTest.write(new File(dir, "HeliX.jar"), "current");
		UpdateDialogTest.write(new File(dir, "HeliX.jar.back"), "older");
		HttpServer server = UpdateDialogTest.proxyTo(null);
		try {
			// The folder must be writable before any attempt is made. Both downloads then fail,
			// and the jar keeps its text.
			assertTrue(Downloader.checkWritable(dir + "/"));
			assertFalse(Downloader.registerAndDownload("Test Pilot", dir + "/", 123456789L));
			assertFalse(Downloader.downloadJar("Test Pilot", dir + "/"));
			assertEquals("current", new String(Files.readAllBytes(new File(dir, "HeliX.jar").toPath())));
		} finally {
			UpdateDialogTest.stop(server);
		}
	}
}
