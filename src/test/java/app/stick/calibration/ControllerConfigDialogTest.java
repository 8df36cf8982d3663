package app.stick.calibration;

import static app.stick.calibration.Gui.*;
import static org.junit.Assert.*;

import app.demo.session.AppManager;
import app.input.ControllerSet;
import app.menu.MainWindow;
import app.paths.ResourcePaths;
import app.physics.ModelSettingsUtil;
import app.settings.ControllerSettings;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;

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
		assertTrue(AppManager.getInstance().isPaused());
		List<JComboBox> combos = all(dialog, JComboBox.class);
		assertEquals(5, combos.get(0).getItemCount());
		assertEquals("Throttle", combos.get(0).getItemAt(4));
		for (int f = 0; f < 5; f++) {
			assertEquals(f % 4, combos.get(f).getSelectedIndex());
		}
		click(dialog, text("buttonCancel"), true);
		assertFalse(AppManager.getInstance().isPaused());

		String path = bindIdleUpKeys();
		later(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "")));
		ControllerConfigDialog again = showing(ControllerConfigDialog.class);
		List<JComboBox> axes = all(again, JComboBox.class);
		List<JCheckBox> inverts = all(again, JCheckBox.class);
		List<JProgressBar> bars = all(again, JProgressBar.class);
		STICK.setAxisValue(1, 0.5f);
		waitFor(() -> bars.get(1).getValue() == 50);
		onEdt(() -> {
			axes.get(3).setSelectedIndex(4);
			inverts.get(1).doClick();
		});
		STICK.setAxisValue(4, 0.25f);
		waitFor(() -> bars.get(3).getValue() == 25 && bars.get(1).getValue() == -50);
		click(again, text("buttonOK"), true);
		assertFalse(again.isShowing());
		assertFalse(AppManager.getInstance().isPaused());

		assertEquals("Throttle", new ControllerSettings(path, true).getString("Yaw", false, ""));
		ControllerSet[] sets = { window.getContext().getControllerSet(), new ControllerSet(STICK) };
		for (ControllerSet set : sets) {
			set.poll();
			assertEquals(-0.5f, set.getPrimaryAxis(), 1e-6f);
			assertEquals(0.25f, set.getTorqueAxis(), 1e-6f);
		}
	}

	/** Buttons and keys: two buttons on idle-up 1 are refused; the bindings reach the input. */
	@Test(timeout = 30000)
	public void buttonAndKeyBindingsAreCheckedSavedAndApplied() throws Exception {
		MainWindow window = window();
		later(() -> new ControllerConfigDialog(window, window.getContext()));
		ControllerConfigDialog dialog = showing(ControllerConfigDialog.class);

		click(dialog, text("buttonButtonConfiguration"), false);
		AdvancedDialog buttons = showing(AdvancedDialog.class);
		List<JLabel> labels = all(buttons, JLabel.class);
		STICK.setButton(0, true);
		waitFor(() -> labels.get(2).getBackground() == java.awt.Color.GREEN);
		STICK.setButton(0, false);
		List<JComboBox> combos = all(buttons, JComboBox.class);
		onEdt(() -> {
			combos.get(0).setSelectedItem("idleUp1");
			combos.get(1).setSelectedItem("idleUp1");
		});
		click(buttons, text("buttonOK"), true);

		click(dialog, text("buttonKeysConfiguration"), false);
		app.input.MappingDialog keys = showing(app.input.MappingDialog.class);
		JTextField keyField = all(keys, JTextField.class).get(0);
		onEdt(() -> {
			keyField.dispatchEvent(new KeyEvent(keyField, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_3, '3'));
			all(keys, JComboBox.class).get(0).setSelectedItem("idleUp2");
		});
		click(keys, text("buttonAssign"), true);
		click(keys, text("buttonOK"), true);

		click(dialog, text("buttonOK"), false);
		JDialog error = showing(JDialog.class, "Error");
		assertEquals(text("noIdleUp1Double"), all(error, JOptionPane.class).get(0).getMessage());
		click(error, "OK", true);
		assertTrue(dialog.isShowing());

		click(dialog, text("buttonButtonConfiguration"), false);
		buttons = showing(AdvancedDialog.class);
		JComboBox second = all(buttons, JComboBox.class).get(1);
		onEdt(() -> second.setSelectedItem("autoRotation"));
		click(buttons, text("buttonOK"), true);
		click(dialog, text("buttonOK"), true);
		assertFalse(dialog.isShowing());

		ControllerSettings file = new ControllerSettings(ResourcePaths.getControllerPath() + "Keyboard_Stick.xml", true);
		assertEquals("autoRotation", file.getString("Button2", false, ""));
		assertEquals("51,idleUp2", file.getString("Keyboard", false, ""));
		ControllerSet set = window.getContext().getControllerSet();
		assertArrayEquals(new String[] { "idleUp1", "autoRotation" }, new ControllerSet(STICK).getChannelNames());
		STICK.setButton(1, true);
		set.poll();
		ModelSettingsUtil.apply(set);
		assertEquals(1, ModelSettingsUtil.getMode());
		STICK.setButton(1, false);
		set.poll();
		ModelSettingsUtil.apply(set);
		assertEquals(2, ModelSettingsUtil.getMode());
	}
}
