/*
 * Colour mapper that sets all three channels to the clamped value, so 0.5 gives mid grey (0.5,
 * 0.5, 0.5).
 */
package app.visual;

import org.openmali.vecmath2.Colorf;

/** Black at 0 to white at 1. */
public final class GrayColorMapper extends ColorMapper {

	public GrayColorMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public void computeColor(Colorf out, float v) {
		v = clamp(v);
		out.set(v, v, v);
	}
}
