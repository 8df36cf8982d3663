/*
 * Stores one stick's horizontal and vertical value and a marker colour for a HUD widget. setValues
 * records both as given, with no clamping to -100..100 and no redraw. The colour is fixed at
 * construction.
 */
package app.hud;

import java.awt.Color;

import org.xith3d.ui.hud.base.Widget;

/**
 * Cross gauge showing one stick: a horizontal and a vertical value, each -100..100.
 */
public final class StickGauge extends Widget {
	/**
	 * Colour of the stick marker.
	 */
	private final Color color;
	/**
	 * Horizontal stick value.
	 */
	private int horizontalValue;
	/**
	 * Vertical stick value.
	 */
	private int verticalValue;

	/**
	 * Creates the gauge.
	 * 
	 * @param color of the stick marker
	 * @param width of the gauge
	 * @param height of the gauge
	 */
	public StickGauge(Color color, float width, float height) {
		super(false, width, height);
		this.color = color;
	}

	/**
	 * Sets the stick position.
	 * 
	 * @param horizontal value, -100..100
	 * @param vertical value, -100..100
	 */
	public final void setValues(int horizontal, int vertical) {
		horizontalValue = horizontal;
		verticalValue = vertical;
	}

	public final int getHorizontalValue() {
		return horizontalValue;
	}

	public final int getVerticalValue() {
		return verticalValue;
	}

	public final Color getColor() {
		return color;
	}

	/**
	 * Changes the size of the gauge.
	 */
	public final void setGaugeSize(float width, float height) {
		// Only the widget size changes; the values and the colour are kept.
		setSize(width, height);
	}
}
