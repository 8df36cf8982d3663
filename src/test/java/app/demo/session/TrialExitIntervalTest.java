/*
 * Checks the trial check: each hit shows a notice while game time is held, raises a static hit
 * counter, and from the fifth hit on halves the wait. The interval is kept in microseconds, so 600
 * s reads back as 600000000. The static counter and user-files path are restored afterwards, since
 * other tests share them.
 */
package app.demo.session;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.Timer;

import org.junit.Test;
import org.xith3d.loop.UpdatingThread.TimingMode;

import app.menu.MainWindow;
import app.paths.ResourcePaths;
import app.settings.ApplicationSettings;

public class TrialExitIntervalTest {

	@Test
	public void hitShowsTheNoticeThenWaits600sAndFromTheFifthHit300s() throws Exception {
		String files = ResourcePaths.getUserFilesPath();
		int count = AppContext.demoCheckCount;
		ResourcePaths.setUserFilesPath(Files.createTempDirectory("trial").toString());
		MainWindow window = new MainWindow(new ApplicationSettings());
		try {
			TrialExitInterval trial = new TrialExitInterval(window.getContext(), window, 600);
			assertEquals(600000000L, trial.getInterval());
			// Starting at 3 means the first hit makes 4 and keeps 600 s, while the second makes 5
			// and drops to 300 s.
			AppContext.demoCheckCount = 3;
			hit(window.getContext(), trial);
			assertEquals(4, AppContext.demoCheckCount);
			assertEquals(600000000L, trial.getInterval());
			hit(window.getContext(), trial);
			assertEquals(5, AppContext.demoCheckCount);
			assertEquals(300000000L, trial.getInterval());
		} finally {
			AppContext.demoCheckCount = count;
			window.dispose();
			ResourcePaths.setUserFilesPath(files);
		}
	}

	/** One hit of the trial check; the notice, game time held and OK still disabled, is closed after 5.2 s. */
	private static void hit(AppContext context, TrialExitInterval trial) {
		boolean[] seen = new boolean[1];
		// The first check comes at 5.2 s, so the notice has time to show. setDelay changes only
		// the gap after that, giving checks every 100 ms until the dialog is found.
		Timer closer = new Timer(5200, e -> {
			for (Window w : Window.getWindows())
				if (w instanceof JDialog && w.isShowing() && "RotorSim Demo Version".equals(((JDialog) w).getTitle())) {
					// The flag records whether game time was paused and OK still disabled at the
					// moment of closing; the dialog is found by its title.
					seen[0] = AppManager.getInstance().isPaused() && !ok(w).isEnabled();
					w.dispose();
					((Timer) e.getSource()).stop();
				}
		});
		closer.setDelay(100);
		closer.start();
		// The assert after this call relies on onIntervalHit returning only after the timer has
		// closed the notice.
		trial.onIntervalHit(trial, 0, 0, TimingMode.MICROSECONDS);
		assertTrue(seen[0]);
		// A step of zero advances no time but lets the context resume, which unpauses the game.
		context.step(0);
		assertFalse(AppManager.getInstance().isPaused());
	}

	private static JButton ok(Container container) {
		for (Component c : container.getComponents()) {
			// Searches nested containers depth-first and returns the first button labelled OK, or
			// null if none exists.
			JButton b = c instanceof JButton && "OK".equals(((JButton) c).getText()) ? (JButton) c
					: c instanceof Container ? ok((Container) c) : null;
			if (b != null)
				return b;
		}
		return null;
	}
}
