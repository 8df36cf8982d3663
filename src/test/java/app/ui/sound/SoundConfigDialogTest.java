/*
 * Each test gets a fresh temp folder as its user files path, which tearDown resets and deletes.
 * runDialog opens the modal sound dialog on the test thread while a driver thread waits for it to
 * show, switches the sound on, sets both sliders and presses a button. OK must save the values and
 * set the blade sounds' master volume, and Cancel must keep both. A new AppContext applies the
 * saved settings at start.
 */
package app.ui.sound;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.paths.ResourcePaths;
import app.scene.SceneObject;
import app.settings.SoundSettings;
import game.blade.BladeSoundPlayer;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.swing.AbstractButton;
import javax.swing.JSlider;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The sound dialog saves SoundSettings and OK applies them to the live blade sounds. */
public class SoundConfigDialogTest {

	private File dir;
	/**
	 * Owner of the dialog, disposed after each test.
	 */
	private final Frame frame = new Frame();

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("sound").toFile();
		ResourcePaths.setUserFilesPath(dir.getPath());
	}

	@After
	public void tearDown() throws Exception {
		frame.dispose();
		ResourcePaths.setUserFilesPath("files/");
		// Reverse order deletes the deepest paths first, so each folder is empty when its turn
		// comes.
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	private static void collect(Container c, List<Component> out) {
		for (Component x : c.getComponents()) {
			out.add(x);
			if (x instanceof Container)
				collect((Container) x, out);
		}
	}

	/**
	 * Opens the dialog (it blocks until closed) while another thread sets the helicopter volume and
	 * the ambient sound and presses the named button; the dialog is closed in any case.
	 */
	private void runDialog(AppContext context, final int volume, final String button) throws Exception {
		// The dialog constructor blocks until the dialog closes, so the clicks must come from a
		// thread started before it.
		Thread driver = new Thread() {
			public void run() {
				try {
					SoundConfigDialog dialog = null;
					// Polls every 50 ms with no limit; join(5000) below bounds only the test
					// thread's wait.
					while (dialog == null) {
						Thread.sleep(50);
						for (Window w : Window.getWindows())
							if (w instanceof SoundConfigDialog && w.isShowing())
								dialog = (SoundConfigDialog) w;
					}
					final SoundConfigDialog shown = dialog;
					EventQueue.invokeAndWait(new Runnable() {
						public void run() {
							List<Component> all = new ArrayList<Component>();
							collect(shown.getContentPane(), all);
							List<JSlider> sliders = new ArrayList<JSlider>();
							AbstractButton press = null;
							for (Component c : all) {
								if (c instanceof JSlider)
									sliders.add((JSlider) c);
								else if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals("On") && !((AbstractButton) c).isSelected())
									((AbstractButton) c).doClick();
								else if (c instanceof AbstractButton && ((AbstractButton) c).getText().equals(button))
									press = (AbstractButton) c;
							}
							// In layout order the first slider is the helicopter volume and the
							// second is the ambient volume.
							sliders.get(0).setValue(volume);
							sliders.get(1).setValue(30);
							press.doClick();
						}
					});
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					// Disposing here lets the blocked constructor return even if finding or
					// clicking failed.
					for (Window w : Window.getWindows())
						if (w instanceof SoundConfigDialog)
							w.dispose();
				}
			}
		};
		driver.start();
		new SoundConfigDialog(frame, context);
		driver.join(5000);
	}

	@Test
	public void okSavesAndAppliesCancelKeeps() throws Exception {
		AppContext context = new AppContext(null);
		SceneObject heli = context.loadHelicopter("helicopter/Logo600/Logo600.obj");
		BladeSoundPlayer player = null;
		for (Object effect : heli.getEffects())
			if (effect instanceof BladeSoundPlayer)
				player = (BladeSoundPlayer) effect;
		runDialog(context, 40, "OK");
		SoundSettings saved = new SoundSettings();
		assertTrue(new File(ResourcePaths.getApplicationPath() + "SoundSettings.xml").isFile());
		assertTrue(saved.isSoundOn() && saved.isAmbientSoundOn());
		assertEquals(40, saved.getVolume());
		assertEquals(30, saved.getAmbientVolume());
		// The saved volume of 40 gives a master volume of 0.4.
		assertEquals(0.4f, BladeSoundPlayer.getMasterVolume(), 1e-6f);
		for (int i = 0; i < 20; i++)
			context.step(20000);
		// After OK, a blade sound's volume is its pitch times the master volume of 0.4.
		assertEquals(player.getSounds()[0].getPitch() * 0.4f, player.getSounds()[0].getVolume(), 1e-6f);

		runDialog(context, 90, "Cancel");
		assertEquals(40, new SoundSettings().getVolume());
		// Cancel at 90 leaves both the saved volume and the master volume at 40 %.
		assertEquals(0.4f, BladeSoundPlayer.getMasterVolume(), 1e-6f);

		// the saved settings are applied at start; the helicopter sound off mutes the blades
		new SoundSettings().saveSettings(false, 40, true, 30, 1f);
		// The master volume is set to 1 first, so the 0 checked below can only come from the new
		// context reading "sound off".
		BladeSoundPlayer.setMasterVolume(1f);
		new AppContext(null).end();
		assertEquals(0f, BladeSoundPlayer.getMasterVolume(), 0f);
		context.end();
	}
}
