/*
 * Value mapper for acceleration. The body's impulse is copied into one reused vector and its
 * length divided by 2 g, so 9.81 m/s² gives 0.5.
 */
package app.visual;

import app.physics.RigidBody;

import org.openmali.vecmath2.Vector3f;

/**
 * The net force of the last step per mass (the body's impulse, m/s², gravity included): 0 when the
 * forces balance (hover, rest), 0.5 in free fall, 1 at 2 g.
 */
public final class ForceSizeMapper extends Environment {

	private final Vector3f impulse = new Vector3f();

	public ForceSizeMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public float computeValue(RigidBody body) {
		body.copyImpulse(impulse);
		return impulse.length() / (2f * GRAVITY);
	}
}
