/*
 * Colour mapper that walks the hue backwards from 270° at value 0 to 0° at value 1. Value 0.5
 * gives 135°, the green (0, 1, 0.25).
 */
package app.visual;

import org.openmali.vecmath2.Colorf;

/** The rainbow from violet at 0 through blue, green and yellow to red at 1. */
public final class RainbowColorMapper extends ColorMapper {

	public RainbowColorMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public void computeColor(Colorf out, float v) {
		hue(out, 270f * (1f - clamp(v)));
	}
}
