// Stand-in for the OpenMali class org.openmali.vecmath2.Vector3f, written for this project.
// It holds only the members the project calls.
package org.openmali.vecmath2;

public class Vector3f extends Tuple3f {

	/** Creates (0, 0, 0). */
	public Vector3f() {
	}

	public Vector3f(float x, float y, float z) {
		set(x, y, z);
	}

	/** Copy constructor. */
	public Vector3f(Tuple3f t) {
		set(t);
	}

	/** Copies values[0..2]; the array is not kept. */
	public Vector3f(float[] values) {
		set(values[0], values[1], values[2]);
	}

	/** this = a x b (safe when this is a or b). */
	public void cross(Vector3f a, Vector3f b) {
		set(a.y * b.z - a.z * b.y, a.z * b.x - a.x * b.z, a.x * b.y - a.y * b.x);
	}

	public float dot(Vector3f v) {
		return x * v.x + y * v.y + z * v.z;
	}

	public float length() {
		return (float) Math.sqrt(x * x + y * y + z * z);
	}

	/** Divides by length() in place; a zero vector becomes NaN. */
	public void normalize() {
		float len = length();
		set(x / len, y / len, z / len);
	}
}
