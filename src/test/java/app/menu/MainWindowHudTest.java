/*
 * Drives the main window's HUD through its simulation loop, the mouse of its view and the one
 * throttle-display controller of the program. Setup points the user files at a temporary folder
 * and takes down any throttle display left ignited by earlier tests, since that controller is
 * shared program-wide. One test feeds stick axes through many loop steps and compares every
 * widget's value, then moves and resizes the stick widget with the mouse and checks that this is
 * saved and used after a restart. The other steps the controller through ignite, throttle, stop,
 * restart and fade, counting updates between request and effect.
 */
package app.menu;

import static org.junit.Assert.*;

import app.hud.AngleGauge;
import app.hud.BarGauge;
import app.hud.DescentRateLabel;
import app.hud.DualStickWidget;
import app.hud.RudderWidget;
import app.hud.StickGauge;
import app.hud.ThrottleGauge;
import app.hud.ThrottleWidget;
import app.hud.TripleGaugeWidget;
import app.paths.ResourcePaths;
import app.settings.ApplicationSettings;
import app.zaldetro.FlightModel;
import game.blade.BladeEffectController;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import jinput.keyboard.KeyboardStick;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xith3d.ui.hud.base.Widget;
import org.xith3d.ui.hud.base.WidgetContainer;

/** The HUD widgets of the main window, fed by the loop, and the throttle display. */
public class MainWindowHudTest {

	private File dir;
	private MainWindow window;

	@Before
	public void setUp() throws Exception {
		// Settings and HUD placement are written under this folder, so each test starts from
		// defaults and leaves the real user files alone.
		dir = Files.createTempDirectory("hud").toFile();
		ResourcePaths.setUserFilesPath(dir.getPath());
		// The controller must be stopped before the window is built, or the new window would start
		// with a display left over from an earlier test.
		stopThrottleDisplay();
		window = new MainWindow(new ApplicationSettings());
	}

	@After
	public void tearDown() throws Exception {
		close();
		// Puts the user files path back to its default.
		ResourcePaths.setUserFilesPath("files/");
		// Paths are deleted in reverse order so each file goes before the folder holding it.
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	/** Closes the window and takes its throttle display down (the controller is one per program). */
	private void close() {
		window.shutdown();
		// The window shutdown alone is not relied on; the stop runs again so the next window
		// starts with no display.
		stopThrottleDisplay();
	}

	/** Takes down a throttle display that an earlier window left (the controller is one per program). */
	private static void stopThrottleDisplay() {
		if (BladeEffectController.isIgnited()) {
			BladeEffectController.requestStop();
			// The update is what acts on the stop request; without it the controller would still
			// count as ignited.
			BladeEffectController.getInstance().update(0, 0, null);
		}
	}

	/**
	 * Returns the first top-level HUD widget of that type, or null when there is none.
	 */
	private static <T extends Widget> T find(MainWindow w, Class<T> type) {
		for (Widget x : w.getHUD().getWidgets())
			if (type.isInstance(x))
				return type.cast(x);
		return null;
	}

	/**
	 * Returns the n-th direct child (counting from 0) of that type; n is decremented only on
	 * matching children, so n = 1 skips the first match. The widget must be a WidgetContainer.
	 */
	private static <T extends Widget> T child(Widget w, Class<T> type, int n) {
		for (Widget x : ((WidgetContainer) w).getWidgets())
			if (type.isInstance(x) && n-- == 0)
				return type.cast(x);
		return null;
	}

	@Test
	public void widgetsFollowTheSticksAndKeepTheirPlace() {
		assertNotNull(window.getContext().loadHelicopter("helicopter/Logo600/Logo600.obj"));
		KeyboardStick stick = (KeyboardStick) window.getContext().getControllerSet().getDevice();
		stick.setAxisValue(0, 0.2f);
		stick.setAxisValue(1, 0.5f);
		stick.setAxisValue(2, -0.3f);
		stick.setAxisValue(3, 0.8f);
		// 50 loop steps of 20000 let the HUD take up the axis values set above.
		for (int i = 0; i < 50; i++)
			window.getContext().step(20000);
		// Each stick gauge shows its axis times 100: axis 3 at 0.8 gives 80 and axis 0 at 0.2
		// gives 20 on the left, axis 1 at 0.5 gives 50 and axis 2 at -0.3 gives -30 on the right.
		DualStickWidget sticks = find(window, DualStickWidget.class);
		// default sticks.xml (mode 2): left = (yaw, collective), right = (roll, nick)
		assertEquals(80, child(sticks, StickGauge.class, 0).getHorizontalValue());
		assertEquals(20, child(sticks, StickGauge.class, 0).getVerticalValue());
		assertEquals(50, child(sticks, StickGauge.class, 1).getHorizontalValue());
		assertEquals(-30, child(sticks, StickGauge.class, 1).getVerticalValue());
		assertEquals(42, child(find(window, RudderWidget.class), AngleGauge.class, 0).getValue());
		assertEquals(-29, child(find(window, app.hud.AileronWidget.class), AngleGauge.class, 0).getValue());
		FlightModel body = (FlightModel) window.getContext().getPlayerObject().getPhysicsBody();
		TripleGaugeWidget triple = find(window, TripleGaugeWidget.class);
		// The first bar shows rotor speed ratio times 1.1, capped at 1, as a whole percent; a
		// ratio of 0.8 gives 88, and the tolerance of 1 absorbs the truncation.
		assertEquals((int) (Math.min(1f, 1.1f * body.getRotorSpeedRatio(0)) * 100f), child(triple, BarGauge.class, 0).getValue(), 1);
		assertTrue(find(window, DescentRateLabel.class).getText().startsWith("Rate of Descent: "));
		assertEquals(body.getThrottle(), child(find(window, ThrottleWidget.class), ThrottleGauge.class, 0).getThrottle(), 1e-6f);

		// the view's mouse reaches the widget under the pointer (the sticks alone hold 120,30, the
		// other widgets are 100 x 100 at 1,1); the place and size are kept and used after a restart
		Component view = window.getContentPane().getComponent(0);
		// Pressing at 120,30 grabs the stick widget, the only one covering that point.
		mouse(view, MouseEvent.MOUSE_PRESSED, 120, 30, 0);
		// The drag moves it by (299, 199), from 1,1 to 300,200, the place the settings read back
		// below.
		mouse(view, MouseEvent.MOUSE_DRAGGED, 419, 229, 0);
		mouse(view, MouseEvent.MOUSE_RELEASED, 419, 229, 0);
		mouse(view, MouseEvent.MOUSE_WHEEL, 120, 30, -1);
		// This wheel event lands on the moved stick widget, whose kept area is then 12100, that is
		// 110 squared.
		mouse(view, MouseEvent.MOUSE_WHEEL, 420, 230, -2);
		// A fresh ApplicationSettings reads the saved file, so the new place and area were written
		// as soon as the mouse changed them.
		ApplicationSettings saved = new ApplicationSettings();
		assertEquals(300f, saved.getHudXSticks(), 0f);
		assertEquals(200f, saved.getHudYSticks(), 0f);
		assertEquals(12100f, saved.getHudArea(), 0.5f);
		// The old window is closed first so its throttle display is down before the new one is
		// built.
		close();
		window = new MainWindow(new ApplicationSettings());
		assertEquals(300f, find(window, DualStickWidget.class).getLeft(), 0f);
		assertEquals(155.56f, find(window, DualStickWidget.class).getWidth(), 0.01f);
	}

	/** A mouse or wheel event (rotation) at (x, y) of the view, with the left button down. */
	private static void mouse(Component view, int id, int x, int y, int rotation) {
		// Wheel events scroll by unit with amount 1 and the given rotation; all other events carry
		// the left-button-down mask and a click count of 1.
		view.dispatchEvent(id == MouseEvent.MOUSE_WHEEL
				? new MouseWheelEvent(view, id, 0, 0, x, y, 0, false, MouseWheelEvent.WHEEL_UNIT_SCROLL, 1, rotation)
				: new MouseEvent(view, id, 0, InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
	}

	@Test
	public void throttleDisplayIgnitesStopsRestartsAndFades() {
		BladeEffectController effects = BladeEffectController.getInstance();
		EffectSwitch effectSwitch = window.getEffectSwitch();
		// The first update lets the window's effect switch ignite the display and show the widget
		// at its default place 1 and width 100.
		effects.update(0, 0, null);
		ThrottleWidget shown = find(window, ThrottleWidget.class);
		assertNotNull(shown);
		assertTrue(effectSwitch.isActive() && BladeEffectController.isIgnited());
		assertEquals(1f, shown.getLeft(), 0f);
		assertEquals(100f, shown.getWidth(), 0.01f);

		// a throttle value reaches the shown widget; it is not rebuilt
		for (int i = 0; i < 3; i++) {
			// Throttle goes 0.3, 0.4, 0.5; the gauge must end on the last value, 0.5, in the same
			// widget.
			BladeEffectController.setThrottle(0.3f + i / 10f);
			effects.update(0, 0, null);
		}
		assertSame(shown, find(window, ThrottleWidget.class));
		assertEquals(0.5f, child(shown, ThrottleGauge.class, 0).getThrottle(), 1e-6f);

		BladeEffectController.requestStop();
		// The update after the stop request removes the widget and turns both the switch and the
		// controller off.
		effects.update(0, 0, null);
		assertNull(find(window, ThrottleWidget.class));
		assertFalse(effectSwitch.isActive() || BladeEffectController.isIgnited());

		// restart without a widget ignites two updates after the one taking it, with one it only removes it
		BladeEffectController.requestRestart();
		// With no widget shown, the first two updates after the restart request show nothing and
		// the third brings the widget back.
		effects.update(0, 0, null);
		effects.update(0, 0, null);
		assertNull(find(window, ThrottleWidget.class));
		effects.update(0, 0, null);
		assertNotNull(find(window, ThrottleWidget.class));
		BladeEffectController.requestRestart();
		// With a widget shown, the restart request only removes it on the next update.
		effects.update(0, 0, null);
		assertNull(find(window, ThrottleWidget.class));

		// a fade, five updates after it was asked for, removes the widget and builds it again at full throttle
		BladeEffectController.requestIgnite();
		effects.update(0, 0, null);
		shown = find(window, ThrottleWidget.class);
		// The fade request leaves the same widget up for four updates; the fifth removes it and
		// the sixth builds a new one at throttle 1.
		BladeEffectController.requestFadeOut();
		for (int i = 0; i < 4; i++)
			effects.update(0, 0, null);
		assertSame(shown, find(window, ThrottleWidget.class));
		effects.update(0, 0, null);
		assertNull(find(window, ThrottleWidget.class));
		effects.update(0, 0, null);
		assertNotSame(shown, find(window, ThrottleWidget.class));
		assertEquals(1f, child(find(window, ThrottleWidget.class), ThrottleGauge.class, 0).getThrottle(), 0f);
	}
}
