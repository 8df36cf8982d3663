/*
 * The angle variant of ValueGauge; its constructor only forwards colour and size.
 */
package app.hud;

import java.awt.Color;

/**
 * Half-circle gauge showing an angle, -100..100 (-100 = -90 degrees, 100 = 90 degrees).
 */
public final class AngleGauge extends ValueGauge {

	public AngleGauge(Color color, float width, float height) {
		super(color, width, height);
	}
}
