/*
 * Shared helpers for the modal-dialog tests in this package. window() builds one MainWindow for
 * the whole run but points the user files path at a new temp folder on every call, refreshes the
 * window's context and zeroes the keyboard stick axes. Dialog-opening actions go through later(),
 * so the caller is not blocked, and showing() then polls until the dialog is visible. click()
 * finds a button by its text, and closeDialogs() restores the user files path and closes whatever
 * a test left open, so it belongs in each test's cleanup.
 */
package app.stick.calibration;

import static org.junit.Assert.fail;

import app.locale.Localizer;
import app.menu.MainWindow;
import app.paths.ResourcePaths;
import app.settings.ApplicationSettings;
import app.settings.ControllerSettings;
import app.settings.FileUtil;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.EventQueue;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.SwingUtilities;

import jinput.keyboard.KeyboardEnvironment;
import jinput.keyboard.KeyboardStick;

/** Drives the modal dialogs of these tests: one main window, user files in a fresh temp folder. */
final class Gui {

	/**
	 * One keyboard stick shared by all tests; window() sets its axes 0 to 4 back to 0 so a value
	 * left by one test does not leak into the next.
	 */
	static final KeyboardStick STICK = KeyboardEnvironment.getStick();

	/**
	 * Read when the class loads, before any window() call changes the path, so closeDialogs() can
	 * restore the original.
	 */
	private static final String USER_FILES = ResourcePaths.getUserFilesPath();

	private static MainWindow window;

	/** The main window (built once, not shown); each call moves the user files to a new folder. */
	static MainWindow window() throws Exception {
		File dir = Files.createTempDirectory("controllerdialogs").toFile();
		dir.deleteOnExit();
		// Set before the window is built and before the refresh below, so both see the new folder.
		ResourcePaths.setUserFilesPath(dir.getPath() + "/files/");
		if (window == null) {
			window = new MainWindow(new ApplicationSettings());
		}
		// Runs on every call, including when the existing window is reused after the path change
		// above.
		window.getContext().refresh();
		for (int i = 0; i < 5; i++) {
			STICK.setAxisValue(i, 0f);
		}
		return window;
	}

	/** Binds keys 1 and 2 to idle-up 1 and 2 in the device file (OK needs both bound). */
	static String bindIdleUpKeys() {
		String path = ResourcePaths.getControllerPath() + "Keyboard_Stick.xml";
		FileUtil.createFile(path);
		ControllerSettings file = new ControllerSettings(path, true);
		// Entries are "keycode,action" pairs separated by semicolons; 49 and 50 are the key codes
		// of the keys 1 and 2.
		file.setValue("Keyboard", "49,idleUp1;50,idleUp2");
		file.save();
		return path;
	}

	static String text(String key) {
		return Localizer.getInstance().getBundle().getString(key);
	}

	/** Runs on the event thread without waiting (for actions that open a modal dialog). */
	static void later(Runnable r) {
		EventQueue.invokeLater(r);
	}

	static void onEdt(Runnable r) throws Exception {
		SwingUtilities.invokeAndWait(r);
	}

	static void waitFor(BooleanSupplier condition) throws Exception {
		// Polls every 10 ms for up to 10 s; fail() throws an AssertionError, which ends the loop.
		for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean();) {
			if (System.currentTimeMillis() > end) {
				fail("timed out");
			}
			Thread.sleep(10);
		}
	}

	/** The showing window of that type, waited for. */
	static <T extends Window> T showing(Class<T> type) throws Exception {
		return showing(type, null);
	}

	/** The showing dialog of that type and title (null: any), waited for. */
	static <T extends Window> T showing(Class<T> type, String title) throws Exception {
		List<T> found = new ArrayList<T>();
		waitFor(() -> {
			for (Window w : Window.getWindows()) {
				// The cast to Dialog happens only when a title is given, so a title may only be
				// passed for Dialog types.
				if (type.isInstance(w) && w.isShowing() && (title == null || title.equals(((Dialog) w).getTitle()))) {
					found.add(type.cast(w));
					return true;
				}
			}
			return false;
		});
		// Holds exactly one window here, because the lambda adds one and returns true in the same
		// pass.
		return found.get(0);
	}

	/** Closes the dialogs a failed test left open and puts the user files path back. */
	static void closeDialogs() throws Exception {
		ResourcePaths.setUserFilesPath(USER_FILES);
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				if (w instanceof Dialog && w.isShowing()) {
					// WINDOW_CLOSING lets the dialog's own closing listeners run first; dispose
					// then removes it even if a listener kept it open.
					w.dispatchEvent(new WindowEvent(w, WindowEvent.WINDOW_CLOSING));
					w.dispose();
				}
			}
		});
	}

	/** The components of that type inside c, in layout order. */
	static <T extends Component> List<T> all(Container c, Class<T> type) {
		List<T> result = new ArrayList<T>();
		// Depth-first, each child before its own children; c itself is never included.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) {
				result.add(type.cast(child));
			}
			if (child instanceof Container) {
				result.addAll(all((Container) child, type));
			}
		}
		return result;
	}

	/** Clicks the button with that text on the event thread; wait false for one opening a modal dialog. */
	static void click(Container c, String text, boolean wait) throws Exception {
		for (AbstractButton b : all(c, AbstractButton.class)) {
			if (text.equals(b.getText())) {
				if (wait) {
					// invokeAndWait blocks until the click handler returns, which would hang if
					// the handler opens a modal dialog; those callers pass false so invokeLater is
					// used.
					onEdt(b::doClick);
				} else {
					later(b::doClick);
				}
				return;
			}
		}
		// Only the first matching button is clicked; no match fails the test.
		fail("no button " + text);
	}
}
