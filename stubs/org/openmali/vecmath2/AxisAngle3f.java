// Stand-in for the OpenMali class org.openmali.vecmath2.AxisAngle3f, written for this project.
// It holds only the members the project calls. The axis is the inherited x, y, z (read it
// with getX/getY/getZ); the angle is in radians.
package org.openmali.vecmath2;

public class AxisAngle3f extends Tuple3f {

	private float angle;

	public AxisAngle3f(Tuple3f axis, float angle) {
		set(axis);
		this.angle = angle;
	}

	public float getAngle() {
		return angle;
	}

	public void setAngle(float angle) {
		this.angle = angle;
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ", " + angle + ")";
	}
}
