/*
 * Collision hull data for a rigid body. The points array is shared with the caller, and changes
 * made through getPoints reach the body directly. The bounds are copied in and out, so no caller
 * can alter the stored box. The shape serves as its own InputDevice.
 */
package app.physics;

import app.input.InputDevice;

import org.openmali.vecmath2.Point3f;

/**
 * The collision hull of a body: the distinct scaled vertices of its model (rotor blades left
 * out) and their bounding box [xmin, xmax, ymin, ymax, zmin, zmax]. The body takes it as its input
 * (RigidBody.setInput(getInput())).
 */
public final class BodyShape implements InputDevice {

	private final Point3f[] points;
	private final float[] bounds;

	/**
	 * @param points the hull points (kept)
	 * @param bounds the box around them (copied)
	 */
	public BodyShape(Point3f[] points, float[] bounds) {
		this.points = points;
		this.bounds = bounds.clone();
	}

	/** @return this shape, the body's input */
	public InputDevice getInput() {
		return this;
	}

	/** @return the live array of hull points */
	public Point3f[] getPoints() {
		return points;
	}

	/** @return a copy of [xmin, xmax, ymin, ymax, zmin, zmax] */
	public float[] getBounds() {
		return bounds.clone();
	}
}
