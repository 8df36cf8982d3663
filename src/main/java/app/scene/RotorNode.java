/*
 * Spins one helicopter rotor's visual shapes. The constructor hangs the shapes under tg1 and
 * writes the start angle into tg2. Each update converts the frame time to seconds and the current
 * rpm to radians. It adds them to the angle, wraps the sum into 0..2π and writes it into tg2 as a
 * rotation about the fixed axis. getRpm prefers the live rpm of the helicopter's flight body over
 * the configured value, and scales it for a tail rotor.
 */
package app.scene;

import app.physics.RigidBody;

import java.util.Vector;

import org.openmali.vecmath2.AxisAngle3f;
import org.xith3d.loop.UpdatingThread.TimingMode;
import org.xith3d.scenegraph.Node;
import org.xith3d.scenegraph.Transform3D;
import org.xith3d.scenegraph.TransformGroup;

/**
 * One rotor of a helicopter (RotorLoader builds it): the rotor shapes hang under tg1, and each
 * frame the angle about the turn axis advances at the rotor's rpm and is written into tg2's
 * transform, which turns the shapes about the rotor position.
 */
public final class RotorNode {

	/**
	 * A body that knows its main rotor's current rpm. RotorNode asks the helicopter's body
	 * through it; a body that does not implement it turns the rotors at the configured rpm.
	 */
	public interface RpmSource {
		/** @return the current main rotor speed in revolutions per minute */
		float getRotorRpm();
	}

	private static final float TWO_PI = (float) (2 * Math.PI);

	private final EntityNode entity;
	private final Vector shapes;
	private final TransformGroup tg1;
	private final int direction;
	private final AxisAngle3f axisAngle;
	private final Transform3D t2;
	private final TransformGroup tg2;
	private final boolean visual;
	/**
	 * Used as the rpm whenever the entity's body is not an RpmSource, including while it has no
	 * body.
	 */
	private final float freq;
	private final boolean isTail;
	private final float tailRatio;
	private final float visualFactor;
	/**
	 * Always kept within 0..2π by setAngle.
	 */
	private float angle;

	/**
	 * Puts the (detached) shapes under tg1. The start angle is startAngles[0] (radians) if given,
	 * otherwise the angle axisAngle already holds. meanFreq, stallRpm, fvPitch, fvCyclic and
	 * rotorNo (1..6 main, 0 tail) describe the elastic blade look and are not used by the turn.
	 *
	 * @param dir 1 or -1, the sense of rotation
	 * @param visual false leaves the rotor standing
	 * @param freq configured rpm
	 * @param tailRatio tail rpm / main rpm; applied only if isTail
	 * @param visualFactor factor on the turning speed
	 */
	public RotorNode(EntityNode entity, Vector shapes, TransformGroup tg1, int dir, float[] startAngles, AxisAngle3f axisAngle, Transform3D t2, TransformGroup tg2, boolean visual, float freq, float meanFreq, float stallRpm, boolean isTail, float tailRatio, float fvPitch, float fvCyclic, float visualFactor, int rotorNo) {
		this.entity = entity;
		this.shapes = shapes;
		this.tg1 = tg1;
		this.direction = dir;
		this.axisAngle = axisAngle;
		this.t2 = t2;
		this.tg2 = tg2;
		this.visual = visual;
		this.freq = freq;
		this.isTail = isTail;
		this.tailRatio = tailRatio;
		this.visualFactor = visualFactor;
		// Shapes are attached here, once. The shapes Vector itself is kept for getShapes.
		for (int i = 0; i < shapes.size(); i++) {
			tg1.addChild((Node) shapes.get(i));
		}
		// The transform is written even for a rotor with visual false, which then stays at this
		// angle.
		setAngle(startAngles != null && startAngles.length > 0 ? startAngles[0] : axisAngle.getAngle());
	}

	/**
	 * @return the rpm of this rotor now: the body's main rotor rpm (RpmSource) or the configured
	 *         one, times the tail ratio for the tail
	 */
	public float getRpm() {
		float rpm = freq;
		RigidBody body = entity.getPhysicsBody();
		// A null body fails instanceof, so the configured rpm applies.
		if (body instanceof RpmSource) {
			rpm = ((RpmSource) body).getRotorRpm();
		}
		// Example: a main rpm of 1500 with tailRatio 5 gives a tail rpm of 7500.
		return isTail ? rpm * tailRatio : rpm;
	}

	/**
	 * Advances the angle by dir·rpm·2π/60·dt·visualFactor (dt in seconds) and turns tg2.
	 */
	public void update(long frameTime, TimingMode timingMode) {
		if (!visual) {
			return;
		}
		// Converts the frame time to seconds, e.g. 20000 µs gives 0.02 s.
		float dt = timingMode.getMicroSeconds(frameTime) / 1000000f;
		// Example: rpm 1500, dt 0.02 s, dir 1 and visualFactor 1 add 1500·2π/60·0.02 ≈ 3.14 rad,
		// half a turn per frame.
		setAngle(angle + direction * getRpm() * TWO_PI / 60f * dt * visualFactor);
	}

	/** Sets the angle (kept within 0..2π) and writes it into tg2, keeping its translation. */
	private void setAngle(float value) {
		// Java's % keeps the sign, so -0.5 stays -0.5 and then becomes 2π - 0.5 ≈ 5.78.
		angle = value % TWO_PI;
		if (angle < 0) {
			angle += TWO_PI;
		}
		axisAngle.setAngle(angle);
		t2.setRotation(axisAngle);
		tg2.setTransform(t2);
	}

	/** @return the angle about the turn axis in radians, 0..2π */
	public float getAngle() {
		return angle;
	}

	public boolean isTail() {
		return isTail;
	}

	/** @return the group the rotor shapes hang under */
	public TransformGroup getShapeGroup() {
		return tg1;
	}

	/** @return the rotor shapes */
	public Vector getShapes() {
		return shapes;
	}
}
