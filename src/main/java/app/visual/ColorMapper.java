/*
 * Base of the trail colour mappers. A subclass writes an RGB colour for a marker value, using
 * clamp to hold inputs in 0..1 and hue for colours on the colour circle.
 */
package app.visual;

import org.openmali.vecmath2.Colorf;

/**
 * Turns the value of a trail marker (see Environment, the value mappers) into its colour. Values
 * are taken in 0..1; others are clamped.
 */
public abstract class ColorMapper {

	protected final ParticleVisualizer visualizer;

	protected ColorMapper(ParticleVisualizer visualizer) {
		this.visualizer = visualizer;
	}

	/** Writes the colour of value v into out. */
	public abstract void computeColor(Colorf out, float v);

	protected static float clamp(float v) {
		return v < 0f ? 0f : (v > 1f ? 1f : v);
	}

	/** The fully saturated, full-brightness colour of the hue (degrees, 0 red, 120 green, 240 blue). */
	protected static void hue(Colorf out, float degrees) {
		// Degrees are wrapped into 0..360, so -30 becomes 330, and split into six 60° sectors in
		// which x rises or falls. For example, 330 gives sector 5 and x 0.5, which yields (1, 0,
		// 0.5).
		float h = ((degrees % 360f) + 360f) % 360f / 60f;
		float x = 1f - Math.abs(h % 2f - 1f);
		switch ((int) h) {
			case 0: out.set(1f, x, 0f); break;
			case 1: out.set(x, 1f, 0f); break;
			case 2: out.set(0f, 1f, x); break;
			case 3: out.set(0f, x, 1f); break;
			case 4: out.set(x, 0f, 1f); break;
			default: out.set(1f, 0f, x); break;
		}
	}
}
