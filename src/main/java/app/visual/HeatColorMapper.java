/*
 * Colour mapper that ramps red, then green, then blue, each over a third of the range. Value 0.5
 * gives (1, 0.5, 0), orange.
 */
package app.visual;

import org.openmali.vecmath2.Colorf;

/** Glowing metal: black at 0, red at 1/3, yellow at 2/3, white at 1. */
public final class HeatColorMapper extends ColorMapper {

	public HeatColorMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public void computeColor(Colorf out, float v) {
		v = clamp(v);
		out.set(clamp(3f * v), clamp(3f * v - 1f), clamp(3f * v - 2f));
	}
}
