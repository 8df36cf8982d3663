package app.hud;

import java.awt.Color;

/**
 * Horizontal gauge with a marker that moves from the left (0) to the right (100).
 */
public final class VerticalGauge extends ValueGauge {

	public VerticalGauge(Color color, float width, float height) {
		super(color, width, height);
	}
}
