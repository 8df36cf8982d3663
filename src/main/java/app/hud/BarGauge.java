/*
 * The bar variant of ValueGauge; its constructor only forwards colour and size.
 */
package app.hud;

import java.awt.Color;

/**
 * Vertical bar gauge filled from the bottom, 0..100 (percent).
 */
public final class BarGauge extends ValueGauge {

	public BarGauge(Color color, float width, float height) {
		super(color, width, height);
	}
}
