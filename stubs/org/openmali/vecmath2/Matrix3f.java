// Stand-in for the OpenMali class org.openmali.vecmath2.Matrix3f, written for this project.
// It holds only the members the project calls. Row-major: mRC is row R, column C; get/set(row, col)
// are inherited. Two-operand forms are safe when this is one of the operands.
package org.openmali.vecmath2;

public class Matrix3f extends MatrixMxNf {

	/** Creates the zero matrix (as OpenMali does). */
	public Matrix3f() {
		super(3, 3);
	}

	/** Elements given row by row. */
	public Matrix3f(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
		super(3, 3);
		setAll(m00, m01, m02, m10, m11, m12, m20, m21, m22);
	}

	private void setAll(float m00, float m01, float m02, float m10, float m11, float m12, float m20, float m21, float m22) {
		float[] v = values;
		v[0] = m00; v[1] = m01; v[2] = m02;
		v[3] = m10; v[4] = m11; v[5] = m12;
		v[6] = m20; v[7] = m21; v[8] = m22;
	}

	public float m00() { return values[0]; }
	public float m01() { return values[1]; }
	public float m02() { return values[2]; }
	public float m10() { return values[3]; }
	public float m11() { return values[4]; }
	public float m12() { return values[5]; }
	public float m20() { return values[6]; }
	public float m21() { return values[7]; }
	public float m22() { return values[8]; }

	public void m00(float v) { values[0] = v; }
	public void m01(float v) { values[1] = v; }
	public void m02(float v) { values[2] = v; }
	public void m10(float v) { values[3] = v; }
	public void m11(float v) { values[4] = v; }
	public void m12(float v) { values[5] = v; }
	public void m20(float v) { values[6] = v; }
	public void m21(float v) { values[7] = v; }
	public void m22(float v) { values[8] = v; }

	/** Copies m. */
	public void set(Matrix3f m) {
		System.arraycopy(m.values, 0, values, 0, 9);
	}

	public void setIdentity() {
		setAll(1f, 0f, 0f, 0f, 1f, 0f, 0f, 0f, 1f);
	}

	/** this = a * b (matrix product). */
	public void mul(Matrix3f a, Matrix3f b) {
		float[] p = a.values, q = b.values, r = new float[9];
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				r[i * 3 + j] = p[i * 3] * q[j] + p[i * 3 + 1] * q[3 + j] + p[i * 3 + 2] * q[6 + j];
			}
		}
		System.arraycopy(r, 0, values, 0, 9);
	}

	/** Multiplies every element by s. */
	public void mul(float s) {
		for (int i = 0; i < 9; i++) {
			values[i] *= s;
		}
	}

	/** this += m, element by element. */
	public void add(Matrix3f m) {
		for (int i = 0; i < 9; i++) {
			values[i] += m.values[i];
		}
	}

	/** this = m^-1 via adjugate / determinant; if m is singular this becomes a copy of m. */
	public void invert(Matrix3f m) {
		float[] v = m.values;
		float c00 = v[4] * v[8] - v[5] * v[7];
		float c01 = v[5] * v[6] - v[3] * v[8];
		float c02 = v[3] * v[7] - v[4] * v[6];
		float det = v[0] * c00 + v[1] * c01 + v[2] * c02;
		if (det == 0f) {
			set(m);
			return;
		}
		float s = 1f / det;
		setAll(c00 * s, (v[2] * v[7] - v[1] * v[8]) * s, (v[1] * v[5] - v[2] * v[4]) * s,
			c01 * s, (v[0] * v[8] - v[2] * v[6]) * s, (v[2] * v[3] - v[0] * v[5]) * s,
			c02 * s, (v[1] * v[6] - v[0] * v[7]) * s, (v[0] * v[4] - v[1] * v[3]) * s);
	}

	/** this = a + (b - a) * t, element by element (no re-orthonormalisation). */
	public void interpolate(Matrix3f a, Matrix3f b, float t) {
		for (int i = 0; i < 9; i++) {
			values[i] = a.values[i] + (b.values[i] - a.values[i]) * t;
		}
	}
}
