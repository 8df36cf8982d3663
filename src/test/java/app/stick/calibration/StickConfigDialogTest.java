/*
 * Opens the stick configuration dialog from the Options menu, ticks four boxes and finishes. It
 * then checks the axis slots and inversions written to sticks.xml, and how a DualStickWidget
 * splits four stick values across its two gauges. Finally it writes a file that uses one slot
 * twice and checks that reading it falls back to the mode 2 slot order.
 */
package app.stick.calibration;

import static app.stick.calibration.Gui.*;
import static org.junit.Assert.*;

import app.demo.session.AppManager;
import app.hud.DualStickWidget;
import app.hud.StickGauge;
import app.menu.MainWindow;
import app.paths.ResourcePaths;
import app.settings.StickConfig;
import game.blade.AppSession;

import java.awt.MenuItem;
import java.awt.event.ActionEvent;
import java.util.List;

import javax.swing.JCheckBox;

import org.junit.After;
import org.junit.Test;
import org.xith3d.ui.hud.HUD;

public class StickConfigDialogTest {

	@After
	public void close() throws Exception {
		closeDialogs();
	}

	/** Options menu → the four ticks write sticks.xml and the live stick display follows it. */
	@Test(timeout = 30000)
	public void theStepsWriteSticksXmlAndTheStickDisplayReadsIt() throws Exception {
		MainWindow window = window();
		// Created before the dialog runs, so the checks below show that an existing display
		// follows the newly written file.
		DualStickWidget display = new DualStickWidget(new HUD(800, 600), window, AppSession.getInstance(), 200, 100);
		// Menu 1, item 1 of the main menu bar; its listener is called through later() because it
		// opens a modal dialog.
		MenuItem item = window.getMenuBar().getMenu(1).getItem(1);
		later(() -> item.getActionListeners()[0].actionPerformed(new ActionEvent(item, ActionEvent.ACTION_PERFORMED, "")));
		StickConfigDialog dialog = showing(StickConfigDialog.class);
		// The application stays paused while the dialog is shown; the wait below shows that Finish
		// resumes it.
		assertTrue(AppManager.getInstance().isPaused());

		// Mode 1: pitch right stick up, roll right stick right, nick left stick down, yaw left stick left.
		List<JCheckBox> boxes = all(dialog, JCheckBox.class);
		onEdt(() -> {
			// Box indices follow the layout order returned by all(); once box 6 is ticked, box 4
			// is disabled.
			boxes.get(6).doClick();
			assertFalse(boxes.get(4).isEnabled());
			boxes.get(5).doClick();
			boxes.get(0).doClick();
			boxes.get(3).doClick();
		});
		// The wait flag is true because Finish closes the dialog instead of opening one.
		click(dialog, text("buttonFinish"), true);
		assertFalse(dialog.isShowing());
		waitFor(() -> !AppManager.getInstance().isPaused());

		StickConfig file = new StickConfig(ResourcePaths.getApplicationPath() + "sticks.xml", true);
		assertEquals(2, file.getThrottleIndex());
		assertTrue(file.isThrottleInverted());
		assertEquals(3, file.getAileronIndex());
		assertEquals(0, file.getElevatorIndex());
		assertEquals(1, file.getRudderIndex());
		assertTrue(file.isRudderInverted());

		display.setStickValues(10, 20, 30, 40);
		StickGauge left = (StickGauge) display.getWidgets().get(0);
		StickGauge right = (StickGauge) display.getWidgets().get(1);
		assertEquals(-40, left.getHorizontalValue());
		assertEquals(30, left.getVerticalValue());
		assertEquals(10, right.getHorizontalValue());
		assertEquals(-20, right.getVerticalValue());

		// A file with a slot used twice is refused: the display keeps to the mode 2 defaults.
		file.setPitchAxis(0, false);
		file.commit();
		file.save();
		StickConfig bad = new StickConfig(ResourcePaths.getApplicationPath() + "sticks.xml", true);
		// The expected values are read in the order throttle, aileron, elevator, rudder, giving 0,
		// 3, 2, 1.
		assertArrayEquals(new int[] { 0, 3, 2, 1 }, new int[] { bad.getThrottleIndex(), bad.getAileronIndex(), bad.getElevatorIndex(), bad.getRudderIndex() });
	}
}
