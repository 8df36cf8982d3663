/*
 * Package-private base for the single-value gauges. It holds the marker colour and the current int
 * value, and setGaugeSize resizes the widget. The subclasses add only a constructor.
 */
package app.hud;

import java.awt.Color;

import org.xith3d.ui.hud.base.Widget;

/**
 * A HUD gauge showing one int value in a colour; the subclasses say how the value is shown.
 */
abstract class ValueGauge extends Widget {
	/**
	 * Colour of the marker.
	 */
	private final Color color;
	/**
	 * Value shown.
	 */
	private int value;

	/**
	 * Creates the gauge.
	 * 
	 * @param color of the marker
	 * @param width of the gauge
	 * @param height of the gauge
	 */
	ValueGauge(Color color, float width, float height) {
		super(false, width, height);
		this.color = color;
	}

	/**
	 * Sets the value shown.
	 */
	public final void setValue(int value) {
		// Stored as given; no subclass range is enforced here.
		this.value = value;
	}

	public final int getValue() {
		return value;
	}

	public final Color getColor() {
		return color;
	}

	/**
	 * Changes the size of the gauge.
	 */
	public final void setGaugeSize(float width, float height) {
		setSize(width, height);
	}
}
