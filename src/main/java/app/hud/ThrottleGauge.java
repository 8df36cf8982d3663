/*
 * Stores a throttle for a HUD widget. setThrottle only records the value, and refresh() is what
 * calls the widget's update().
 */
package app.hud;

import org.xith3d.ui.hud.base.Widget;

/**
 * Gauge showing the main rotor throttle, 0..1.
 */
public final class ThrottleGauge extends Widget {
	/**
	 * Throttle shown.
	 */
	private float throttle;

	/**
	 * Creates the gauge.
	 * 
	 * @param width of the gauge
	 * @param height of the gauge
	 */
	public ThrottleGauge(float width, float height) {
		super(false, width, height);
	}

	/**
	 * Sets the throttle to show on the next refresh.
	 */
	public final void setThrottle(float throttle) {
		this.throttle = throttle;
	}

	public final float getThrottle() {
		return throttle;
	}

	/**
	 * Redraws the gauge.
	 */
	public final void refresh() {
		// This is the only call to update() in this class; setThrottle on its own triggers
		// nothing.
		update();
	}
}
