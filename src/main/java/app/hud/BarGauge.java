package app.hud;

import java.awt.Color;

import org.xith3d.ui.hud.base.Widget;

/**
 * Vertical bar gauge filled from the bottom, 0..100 (percent).
 */
public final class BarGauge extends Widget {
	/**
	 * Colour of the bar.
	 */
	private final Color color;
	/**
	 * Value shown.
	 */
	private int value;

	/**
	 * Creates the gauge.
	 * 
	 * @param color of the bar
	 * @param width of the gauge
	 * @param height of the gauge
	 */
	public BarGauge(Color color, float width, float height) {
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
