/*
 * Tests the controller configuration dialog end to end against a scripted stick. The dialog is
 * opened from the main window's Options menu or built directly, then driven on the event thread
 * through the Gui helpers. Each test checks both the saved controller file and the live input
 * sets. The @After hook closes leftover dialogs, so a failed test does not leave one open for the
 * next.
 */
package app.stick.calibration;

import static app.stick.calibration.Gui.*;
import static org.junit.Assert.*;

import app.demo.session.AppManager;
import app.input.ControllerSet;
import app.menu.MainWindow;
import app.paths.ResourcePaths;
import app.settings.ControllerSettings;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

public class ControllerConfigDialogTest {

	@After
	public void close() throws Exception {
		closeDialogs();
	}

	/** Options menu → dialog: axes listed, live bars, OK saves, applies and a restart reads it. */
	@Test(timeout = 30000)
	public void okSavesTheDeviceFileAndTheRunningAndARestartedInputUseIt() throws Exception {
		MainWindow window = window();
		MenuItem item = window.getMenuBar().getMenu(1).getItem(0);
		later(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "")));
		ControllerConfigDialog dialog = showing(ControllerConfigDialog.class);
		// The game stays paused while the dialog is open, and cancel resumes it.
		assertTrue(AppManager.getInstance().isPaused());
		List<JComboBox> combos = all(dialog, JComboBox.class);
		assertEquals(5, combos.get(0).getItemCount());
		assertEquals("Throttle", combos.get(0).getItemAt(4));
		for (int f = 0; f < 5; f++) {
			// f % 4 gives indices 0, 1, 2, 3, 0, so the fifth combo starts on the same item as the
			// first.
			assertEquals(f % 4, combos.get(f).getSelectedIndex());
		}
		click(dialog, text("buttonCancel"), true);
		assertFalse(AppManager.getInstance().isPaused());

		// The returned path names the device file that the later ControllerSettings read checks.
		String path = bindIdleUpKeys();
		later(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "")));
		ControllerConfigDialog again = showing(ControllerConfigDialog.class);
		List<JComboBox> axes = all(again, JComboBox.class);
		List<JCheckBox> inverts = all(again, JCheckBox.class);
		List<JProgressBar> bars = all(again, JProgressBar.class);
		AtomicBoolean offEdt = new AtomicBoolean();
		// compareAndSet(false, …) latches: once an update comes off the event thread the flag
		// stays true, even if later updates come on it.
		onEdt(() -> bars.get(1).addChangeListener(e -> offEdt.compareAndSet(false, !SwingUtilities.isEventDispatchThread())));
		// An axis value of 0.5 should show as 50 on the bar.
		STICK.setAxisValue(1, 0.5f);
		waitFor(() -> bars.get(1).getValue() == 50);
		assertFalse("live bar set off the event thread", offEdt.get());
		onEdt(() -> {
			axes.get(3).setSelectedIndex(4);
			// Inverting axis 1 flips its bar from 50 to -50 without moving the stick.
			inverts.get(1).doClick();
		});
		STICK.setAxisValue(4, 0.25f);
		// After combo 3 switches to item 4 ("Throttle"), setting axis 4 to 0.25 drives bar 3 to
		// 25.
		waitFor(() -> bars.get(3).getValue() == 25 && bars.get(1).getValue() == -50);
		click(again, text("buttonOK"), true);
		assertFalse(again.isShowing());
		assertFalse(AppManager.getInstance().isPaused());

		// Reads the file back from disk, so this checks what OK saved, not only the dialog's
		// state.
		assertEquals("Throttle", new ControllerSettings(path, true).getString("Yaw", false, ""));
		// The running context's set and a fresh set over the same stick, as a restart would build,
		// must both apply the saved mapping.
		ControllerSet[] sets = { window.getContext().getControllerSet(), new ControllerSet(STICK) };
		for (ControllerSet set : sets) {
			set.poll();
			// -0.5 is the 0.5 set earlier, inverted.
			assertEquals(-0.5f, set.getPrimaryAxis(), 1e-6f);
			assertEquals(0.25f, set.getTorqueAxis(), 1e-6f);
		}
	}

	/** Buttons and keys: idle-up 1 on a key and a button is refused, on two buttons saved and applied. */
	@Test(timeout = 30000)
	public void buttonAndKeyBindingsAreCheckedSavedAndApplied() throws Exception {
		MainWindow window = window();
		later(() -> new ControllerConfigDialog(window, window.getContext()));
		ControllerConfigDialog dialog = showing(ControllerConfigDialog.class);

		click(dialog, text("buttonButtonConfiguration"), false);
		AdvancedDialog buttons = showing(AdvancedDialog.class);
		List<JLabel> labels = all(buttons, JLabel.class);
		// Pressing button 0 should turn its label green.
		STICK.setButton(0, true);
		waitFor(() -> labels.get(2).getBackground() == java.awt.Color.GREEN);
		STICK.setButton(0, false);
		JComboBox first = all(buttons, JComboBox.class).get(0);
		onEdt(() -> first.setSelectedItem("idleUp1"));
		click(buttons, text("buttonOK"), true);
		bindKeys(dialog, KeyEvent.VK_3, "idleUp2", KeyEvent.VK_I, "idleUp1");

		Path path = Paths.get(ResourcePaths.getControllerPath() + "Keyboard_Stick.xml");
		byte[] before = Files.readAllBytes(path);
		click(dialog, text("buttonOK"), false);
		JDialog error = showing(JDialog.class, "Error");
		assertEquals(text("noIdleUp1Double"), all(error, JOptionPane.class).get(0).getMessage());
		click(error, "OK", true);
		assertTrue(dialog.isShowing());
		// A refused OK must leave the file byte for byte as it was.
		assertArrayEquals(before, Files.readAllBytes(path));

		bindKeys(dialog, KeyEvent.VK_I, "autoRotation");
		click(dialog, text("buttonButtonConfiguration"), false);
		buttons = showing(AdvancedDialog.class);
		JComboBox second = all(buttons, JComboBox.class).get(1);
		onEdt(() -> second.setSelectedItem("idleUp1"));
		click(buttons, text("buttonOK"), true);
		click(dialog, text("buttonOK"), true);
		assertFalse(dialog.isShowing());

		ControllerSettings file = new ControllerSettings(path.toString(), true);
		assertEquals("idleUp1", file.getString("Button2", false, ""));
		// 73 is KeyEvent.VK_I, the key stored with its channel.
		assertTrue(file.getString("Keyboard", false, "").contains("73,autoRotation"));
		assertArrayEquals(new String[] { "idleUp1", "idleUp1" }, new ControllerSet(STICK).getChannelNames());
		ControllerSet set = window.getContext().getControllerSet();
		STICK.setButton(1, true);
		set.poll();
		// Button 1 pressed must activate idleUp1 through the running set.
		assertTrue(set.isChannelActive("idleUp1"));
		STICK.setButton(1, false);
	}

	/** Opens the keys dialog, binds each key to the channel after it, and closes it with OK. */
	private static void bindKeys(ControllerConfigDialog dialog, Object... keyThenChannel) throws Exception {
		click(dialog, text("buttonKeysConfiguration"), false);
		app.input.MappingDialog keys = showing(app.input.MappingDialog.class);
		JTextField keyField = all(keys, JTextField.class).get(0);
		// Arguments come in key, channel pairs: an odd count fails at i + 1, and a key that is not
		// an Integer fails at the cast.
		for (int i = 0; i < keyThenChannel.length; i += 2) {
			int key = (Integer) keyThenChannel[i];
			Object channel = keyThenChannel[i + 1];
			onEdt(() -> {
				// A synthetic KEY_PRESSED sets the key in the capture field before the channel is
				// chosen.
				keyField.dispatchEvent(new KeyEvent(keyField, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
				all(keys, JComboBox.class).get(0).setSelectedItem(channel);
			});
			click(keys, text("buttonAssign"), true);
		}
		click(keys, text("buttonOK"), true);
	}
}
