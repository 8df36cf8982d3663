/*
 * A singleton with two separate jobs. First, it keeps a list of bodies that update steps. Second,
 * it holds a set of control values that setControls writes together and the getters read one at a
 * time. AppContext's loop calls update once for every 1000 µs of simulated time. The body list is
 * a Vector, so single adds, removes and reads are synchronized.
 */
package app.balloon;

import app.physics.RigidBody;

import java.util.Vector;

/**
 * Steps free bodies that no scene object owns (released balloon debris), and holds the control
 * values an automatic pilot hands to the transmitter mixer (SteeringWheel in its position, direct
 * and torque modes).
 */
public final class Physics {

	private static Physics instance = null;

	private final Vector<RigidBody> objects = new Vector<RigidBody>();

	/**
	 * The mode stays 2 until setControls is first called.
	 */
	private int mode = 2;

	private float steer;

	private float primaryAxis;

	private float secondaryAxis;

	private float torqueAxis;

	private Physics() {
	}

	public static synchronized Physics getInstance() {
		if (instance == null) {
			instance = new Physics();
		}
		return instance;
	}

	/**
	 * Adds a body that update steps from now on; a body already added is not added twice.
	 */
	public final void addObject(RigidBody body) {
		// contains uses equals, so a body equal to one already in the list is skipped as well.
		if (!objects.contains(body)) {
			objects.add(body);
		}
	}

	public final void removeObject(RigidBody body) {
		objects.remove(body);
	}

	/**
	 * Runs one step (applyLayout and transform) of every added body.
	 */
	public final void update() {
		for (int i = 0; i < objects.size(); i++) {
			// No elapsed time is passed here; how far a body moves is decided inside setPose.
			objects.get(i).setPose(false, 0, 0);
		}
	}

	/**
	 * Sets the values the mixer reads in its automatic modes.
	 *
	 * @param mode flight mode as ModelSettingsUtil.getMode
	 * @param steer collective pitch (radians, clamped by the mixer to its pitch range)
	 * @param primaryAxis, secondaryAxis cyclic values in the mixer's rate units
	 * @param torqueAxis tail rotor pitch in the mixer's tail range
	 */
	public final void setControls(int mode, float steer, float primaryAxis, float secondaryAxis, float torqueAxis) {
		// Values are stored exactly as given; any clamping is left to whoever reads them.
		this.mode = mode;
		this.steer = steer;
		this.primaryAxis = primaryAxis;
		this.secondaryAxis = secondaryAxis;
		this.torqueAxis = torqueAxis;
	}

	public final int getMode() {
		return mode;
	}

	public final float getSteer() {
		return steer;
	}

	public final float getPrimaryAxis() {
		return primaryAxis;
	}

	public final float getSecondaryAxis() {
		return secondaryAxis;
	}

	public final float getTorqueAxis() {
		return torqueAxis;
	}
}
