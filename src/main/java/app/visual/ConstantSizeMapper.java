/*
 * Value mapper that ignores the body, so every marker gets the colour of value 1.
 */
package app.visual;

import app.physics.RigidBody;

/** The same value, 1, for every marker. */
public final class ConstantSizeMapper extends Environment {

	public ConstantSizeMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public float computeValue(RigidBody body) {
		return 1f;
	}
}
