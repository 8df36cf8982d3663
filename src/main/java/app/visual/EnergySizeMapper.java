/*
 * Value mapper for energy per mass: half the speed squared plus g times the height above
 * WorldBuilder's ground, divided by 400. For example, 20 m/s on the ground gives 0.5.
 */
package app.visual;

import app.physics.RigidBody;
import app.world.WorldBuilder;

import org.openmali.vecmath2.Vector3f;

/** The energy per mass, kinetic plus height above the ground: 1 at 400 J/kg (20 m/s at 20 m). */
public final class EnergySizeMapper extends Environment {

	public EnergySizeMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public float computeValue(RigidBody body) {
		Vector3f p = body.getPosition();
		float v = body.getVelocity().length();
		return (0.5f * v * v + GRAVITY * (p.getY() - WorldBuilder.getGroundHeight(p.getX(), p.getZ()))) / 400f;
	}
}
