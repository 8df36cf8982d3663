package game.blade;

import app.hud.ThrottleWidget;
import app.menu.EffectSwitch;
import app.menu.MainWindow;

import org.openmali.FastMath;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.ui.hud.HUD;

/**
 * Shows and removes the throttle widget on the HUD.
 */
public final class BladeEffectController extends PersistentEffect {

	/**
	 * The state is static so the static request methods work without an instance. Only update acts
	 * on it.
	 */
	private static ThrottleWidget throttleWidget = null;
	private static int startCounter = 0;
	private static boolean stopped = false;
	private static boolean restartRequested = false;
	private static int deactivateCounter = 0;
	private static float pendingThrottle = 0;
	/**
	 * Throttle shown by the widget. It lives here, so a widget rebuilt after a fade shows it too.
	 */
	private static float throttle = 0;

	private HUD hud = null;

	private static BladeEffectController instance = null;

	private MainWindow world;

	private EffectSwitch effectSwitch = null;

	private BladeEffectController() {
		super();
	}

	public final void setWorld(MainWindow newWorld) {
		world = newWorld;
	}

	public final void setEffectSwitch(EffectSwitch effectSwitch) {
		this.effectSwitch = effectSwitch;
	}

	public final void setHud(HUD hud) {
		this.hud = hud;
	}

	public static BladeEffectController getInstance() {
		if (instance == null)
			instance = new BladeEffectController();
		return instance;
	}

	public final boolean isPersistent() {
		return true;
	}

	/**
	 * The order matters. A finished fade sets stopped and startCounter to 1, so the widget is
	 * removed in this update and recreated on the next.
	 */
	public final void update(long t, long dt, TimingMode timingMode) {
		// Show the widget when the start counter runs out
		if (startCounter > 0) {
			startCounter--;
			if (startCounter == 0) {
				if (throttleWidget == null) {
					float distance = FastMath.sqrt(world.getThrottleDisplayArea());
					float scale = hud.getCoordinatesConverter().getEqualHeight(distance);

					throttleWidget = new ThrottleWidget(hud, world, this, distance, scale);
					ObjectRegistry.getInstance().add(throttleWidget, world.getThrottleDisplayX(), world.getThrottleDisplayY());
				}

				effectSwitch.setActive(true);
			}
		}

		if (pendingThrottle > 0) {
			// The shown widget takes the new value on its refresh below; it is not rebuilt.
			if (throttleWidget != null) {
				throttle = pendingThrottle;
			}

			pendingThrottle = 0;
		}

		if (deactivateCounter > 0) {
			deactivateCounter--;

			if (deactivateCounter == 0) {
				if (throttleWidget != null) {
					throttle = 1.0f;
					stopped = true;
					startCounter = 1;
				}
			}
		}

		if (stopped) {
			if (throttleWidget != null) {
				ObjectRegistry.getInstance().remove(throttleWidget);
			}

			throttleWidget = null;
			stopped = false;

			effectSwitch.setActive(false);
		}

		if (restartRequested) {
			if (throttleWidget == null) {
				// With no widget, restart ignites after two updates; with a widget, it only
				// removes it.
				startCounter = 2;
			} else {
				ObjectRegistry.getInstance().remove(throttleWidget);
				throttleWidget = null;
				effectSwitch.setActive(false);
			}

			restartRequested = false;
		}

		if (throttleWidget != null)
			throttleWidget.refreshGauge();
	}

	public static void requestStop() {
		stopped = true;
	}

	public static void requestIgnite() {
		startCounter = 1;
	}

	public static void delayIgnite(int delay) {
		// Ignition happens on the delay-th following update.
		startCounter = delay;
	}

	public static void requestRestart() {
		restartRequested = true;
	}

	public static void setThrottle(float value) {
		pendingThrottle = value;
	}

	public static void requestFadeOut() {
		// After five updates the throttle is set to full and the widget is rebuilt.
		deactivateCounter = 5;
	}

	/**
	 * The throttle the widget shows, 0..1.
	 */
	public static float getThrottle() {
		return throttle;
	}

	public static boolean isIgnited() {
		if (throttleWidget != null) {
			return true;
		}
		return false;
	}
}
