// Stand-in for the OpenMali class org.openmali.vecmath2.Tuple3f, written for this project.
// It holds only the members the project calls. Mutators change this tuple in place.
package org.openmali.vecmath2;

public class Tuple3f {

	protected float x, y, z;

	/** Creates (0, 0, 0). */
	public Tuple3f() {
	}

	public float getX() {
		return x;
	}

	public float getY() {
		return y;
	}

	public float getZ() {
		return z;
	}

	public void setX(float x) {
		this.x = x;
	}

	public void setY(float y) {
		this.y = y;
	}

	public void setZ(float z) {
		this.z = z;
	}

	public void set(float x, float y, float z) {
		this.x = x;
		this.y = y;
		this.z = z;
	}

	/** Copies the components of t. */
	public void set(Tuple3f t) {
		set(t.x, t.y, t.z);
	}

	/** Writes x, y, z into buffer[0..2]. */
	public void get(float[] buffer) {
		buffer[0] = x;
		buffer[1] = y;
		buffer[2] = z;
	}

	/** Component by index: 0 = x, 1 = y, 2 = z. */
	public float getValue(int i) {
		switch (i) {
			case 0: return x;
			case 1: return y;
			case 2: return z;
			default: throw new IndexOutOfBoundsException("index " + i);
		}
	}

	public void setValue(int i, float v) {
		switch (i) {
			case 0: x = v; break;
			case 1: y = v; break;
			case 2: z = v; break;
			default: throw new IndexOutOfBoundsException("index " + i);
		}
	}

	public void addValue(int i, float v) {
		setValue(i, getValue(i) + v);
	}

	public void addX(float v) {
		x += v;
	}

	public void addY(float v) {
		y += v;
	}

	public void addZ(float v) {
		z += v;
	}

	public void subX(float v) {
		x -= v;
	}

	public void subY(float v) {
		y -= v;
	}

	public void subZ(float v) {
		z -= v;
	}

	/** this += t */
	public void add(Tuple3f t) {
		set(x + t.x, y + t.y, z + t.z);
	}

	/** this = a + b */
	public void add(Tuple3f a, Tuple3f b) {
		set(a.x + b.x, a.y + b.y, a.z + b.z);
	}

	/** this -= t */
	public void sub(Tuple3f t) {
		set(x - t.x, y - t.y, z - t.z);
	}

	/** this = a - b */
	public void sub(Tuple3f a, Tuple3f b) {
		set(a.x - b.x, a.y - b.y, a.z - b.z);
	}

	/** Scales every component by s. */
	public void mul(float s) {
		set(x * s, y * s, z * s);
	}

	public void negate() {
		set(-x, -y, -z);
	}

	public void setZero() {
		set(0f, 0f, 0f);
	}

	@Override
	public String toString() {
		return "(" + x + ", " + y + ", " + z + ")";
	}
}
