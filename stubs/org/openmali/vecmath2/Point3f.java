// Stand-in for the OpenMali class org.openmali.vecmath2.Point3f, written for this project.
// It holds only the members the project calls.
package org.openmali.vecmath2;

public class Point3f extends Tuple3f {

	/** Creates (0, 0, 0). */
	public Point3f() {
	}

	public Point3f(float x, float y, float z) {
		set(x, y, z);
	}

	/** Copy constructor. */
	public Point3f(Tuple3f t) {
		set(t);
	}
}
