/*
 * Colour mapper that blends linearly from blue to red. Value 0.25 gives (0.25, 0, 0.75), and
 * out-of-range values are clamped first.
 */
package app.visual;

import org.openmali.vecmath2.Colorf;

/** Blue at 0, through purple, to red at 1. */
public final class DefaultColorMapper extends ColorMapper {

	public DefaultColorMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public void computeColor(Colorf out, float v) {
		v = clamp(v);
		out.set(v, 0f, 1f - v);
	}
}
