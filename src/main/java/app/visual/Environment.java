/*
 * Base of the trail value mappers. Each subclass reads a body and returns one float scaled by its
 * own reference value; GRAVITY is shared by the energy and force mappers.
 */
package app.visual;

import app.physics.RigidBody;

/**
 * The value mappers of the particle trail (ParticleVisualizer keeps its mapper under this base
 * type): the value of the body when a marker is placed, about 0..1 over the mapper's range; the
 * colour mapper turns it into the marker's colour.
 */
public abstract class Environment {

	protected static final float GRAVITY = 9.81f;

	protected final ParticleVisualizer visualizer;

	protected Environment(ParticleVisualizer visualizer) {
		this.visualizer = visualizer;
	}

	public abstract float computeValue(RigidBody body);
}
