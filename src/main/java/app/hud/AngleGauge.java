package app.hud;

import java.awt.Color;

import org.xith3d.ui.hud.base.Widget;

/**
 * Half-circle gauge showing an angle, -100..100 (-100 = -90 degrees, 100 = 90 degrees).
 */
public final class AngleGauge extends Widget {
	/**
	 * Colour of the angle marker.
	 */
	private final Color color;
	/**
	 * Value shown.
	 */
	private int value;

	/**
	 * Creates the gauge.
	 * 
	 * @param color of the angle marker
	 * @param width of the gauge
	 * @param height of the gauge
	 */
	public AngleGauge(Color color, float width, float height) {
		super(false, width, height);
		this.color = color;
	}

	/**
	 * Sets the value shown.
	 */
	public final void setValue(int value) {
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
