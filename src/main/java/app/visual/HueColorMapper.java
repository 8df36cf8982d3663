/*
 * Colour mapper that turns the clamped value into a hue angle. Value 0.5 gives 180°, which
 * ColorMapper.hue makes cyan (0, 1, 1).
 */
package app.visual;

import org.openmali.vecmath2.Colorf;

/** Once round the colour circle: red at 0, green at 1/3, blue at 2/3, red again at 1. */
public final class HueColorMapper extends ColorMapper {

	public HueColorMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public void computeColor(Colorf out, float v) {
		hue(out, 360f * clamp(v));
	}
}
