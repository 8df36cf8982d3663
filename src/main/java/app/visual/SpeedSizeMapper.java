/*
 * Value mapper for the body's speed divided by 20 m/s, whatever the direction; 5 m/s gives 0.25.
 */
package app.visual;

import app.physics.RigidBody;

/** The speed: 1 at 20 m/s. */
public final class SpeedSizeMapper extends Environment {

	public SpeedSizeMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public float computeValue(RigidBody body) {
		return body.getVelocity().length() / 20f;
	}
}
