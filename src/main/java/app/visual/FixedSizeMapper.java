/*
 * Value mapper that ignores the body and uses the visualizer's current slot. Slot 3 of 10 markers
 * gives 0.3.
 */
package app.visual;

import app.physics.RigidBody;

/** A value fixed to the marker's slot in the trail: slot / number of markers (0 for the first). */
public final class FixedSizeMapper extends Environment {

	public FixedSizeMapper(ParticleVisualizer visualizer) {
		super(visualizer);
	}

	@Override
	public float computeValue(RigidBody body) {
		return (float) visualizer.getIndex() / visualizer.getSphereCount();
	}
}
