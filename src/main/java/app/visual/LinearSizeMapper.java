/*
 * Value mapper for height above WorldBuilder's ground under the body, divided by 20 m. Five metres
 * gives 0.25, and a body below the ground gives a negative value.
 */
package app.visual;

import app.physics.RigidBody;
import app.world.WorldBuilder;

import org.openmali.vecmath2.Vector3f;

/** The height above the ground, linear: 0 on the ground, 1 at 20 m. */
public final class LinearSizeMapper extends Environment {

	public LinearSizeMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public float computeValue(RigidBody body) {
		Vector3f p = body.getPosition();
		return (p.getY() - WorldBuilder.getGroundHeight(p.getX(), p.getZ())) / 20f;
	}
}
