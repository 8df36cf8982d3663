/*
 * Drives the controller configuration dialog and its auto configuration wizard with the scripted
 * stick from Gui, and checks the axis mapping and invert flags the wizard produces, and that a
 * cancelled wizard leaves the calibration alone. Each step sets stick axes and waits until the
 * dialog shows the result, because the dialog reads the stick on its own poller. close runs after
 * each test so no dialog stays open for the next.
 */
package app.stick.calibration;

import static app.stick.calibration.Gui.*;
import static org.junit.Assert.*;

import app.menu.MainWindow;
import app.settings.ControllerSettings;

import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JProgressBar;

import org.junit.After;
import org.junit.Test;

public class AutoConfigDialogTest {

	@After
	public void close() throws Exception {
		closeDialogs();
	}

	/** Puts an axis there and waits until the dialog's poller has read it. */
	private static void move(int axis, float value) throws Exception {
		// waitFor holds until the stick reports the new value, and the extra 200 ms gives the
		// dialog's poller time to read it.
		STICK.setAxisValue(axis, value);
		waitFor(() -> STICK.getComponents()[axis].getPollData() == value);
		Thread.sleep(200);
	}

	/** Cancel keeps the calibration; the scripted moves become pitch, roll, nick, yaw in order. */
	@Test(timeout = 30000)
	public void theAxesMovedAtEachStepBecomeTheMapping() throws Exception {
		MainWindow window = window();
		String path = bindIdleUpKeys();
		later(() -> new ControllerConfigDialog(window, window.getContext()));
		ControllerConfigDialog dialog = showing(ControllerConfigDialog.class);

		click(dialog, text("buttonAutoConfiguration"), false);
		AutoConfigDialog wizard = showing(AutoConfigDialog.class);
		click(wizard, text("buttonNext"), true);
		List<JProgressBar> bars = all(wizard, JProgressBar.class);
		// Calibration step: each of the five axes goes to 1 and then to -0.5, and its bar must
		// reach 100 and -100, so the shorter lower travel is scaled up to full range; the axis
		// then returns to 0.
		for (int axis = 0; axis < 5; axis++) {
			int a = axis;
			STICK.setAxisValue(axis, 1f);
			waitFor(() -> bars.get(a).getValue() == 100);
			STICK.setAxisValue(axis, -0.5f);
			waitFor(() -> bars.get(a).getValue() == -100);
			move(axis, 0f);
		}
		// pitch: throttle up; roll: yaw axis to -1; nick: roll axis up; yaw: nick axis down
		int[] axes = { 4, 3, 1, 2 };
		float[] values = { 0.8f, -1f, 0.6f, -0.4f };
		for (int step = 0; step < 4; step++) {
			// Each assignment step moves one axis away from centre and back, and that axis becomes
			// the function of the step.
			click(wizard, text("buttonNext"), true);
			move(axes[step], values[step]);
			move(axes[step], 0f);
		}
		click(wizard, text("buttonNext"), true);
		click(wizard, text("buttonFinish"), true);
		assertFalse(wizard.isShowing());

		List<JComboBox> combos = all(dialog, JComboBox.class);
		List<JCheckBox> inverts = all(dialog, JCheckBox.class);
		// A negative move, -1 for roll and -0.4 for yaw, makes that function inverted; the
		// positive moves leave pitch and nick plain.
		boolean[] inverted = { false, true, false, true };
		for (int f = 0; f < 4; f++) {
			assertEquals(axes[f], combos.get(f).getSelectedIndex());
			assertEquals(inverted[f], inverts.get(f).isSelected());
		}
		// The fifth combo, which none of the four steps sets, ends on axis 4.
		assertEquals(4, combos.get(4).getSelectedIndex());


		// A cancelled wizard leaves the calibration as it was: OK saves the first one.
		move(0, 0.5f);
		click(dialog, text("buttonAutoConfiguration"), false);
		wizard = showing(AutoConfigDialog.class);
		click(wizard, text("buttonNext"), true);
		click(wizard, text("buttonCancel"), true);
		click(dialog, text("buttonOK"), true);
		ControllerSettings file = new ControllerSettings(path, true);
		// The file still holds the first wizard's result: pitch on Throttle and roll inverted,
		// with collective scales from the calibration moves, 1/1 = 1 up and 1/0.5 = 2 down, and
		// offset 0.
		assertEquals("Throttle", file.getString("Pitch", false, ""));
		assertTrue(file.isInvertRoll());
		assertEquals(1f, file.getFloat("ServoPlusCollective", false, 0f), 1e-6f);
		assertEquals(2f, file.getFloat("ServoMinusCollective", false, 0f), 1e-6f);
		assertEquals(0f, file.getFloat("OffsetCollective", false, 1f), 1e-6f);
	}
}
