// Stand-in for the OpenMali class org.openmali.vecmath2.VectorNf, written for this project.
// It holds only the members the project calls.
package org.openmali.vecmath2;

public class VectorNf {

	final float[] values;

	/** Creates a zero-filled vector of length n. */
	public VectorNf(int n) {
		values = new float[n];
	}

	public float getValue(int i) {
		return values[i];
	}

	public void setValue(int i, float v) {
		values[i] = v;
	}

	/**
	 * Sets this = x with A*x = b, where lu and perm come from A.LUD(lu, perm): permutes b,
	 * then forward substitution with the unit lower L and back substitution with U.
	 */
	public void LUDBackSolve(MatrixMxNf lu, VectorNf b, VectorNf perm) {
		final int n = lu.rows;
		final float[] a = lu.values;
		final float[] y = new float[n];
		for (int i = 0; i < n; i++) {
			float sum = b.values[(int) perm.values[i]];
			for (int j = 0; j < i; j++) {
				sum -= a[i * n + j] * y[j];
			}
			y[i] = sum;
		}
		for (int i = n - 1; i >= 0; i--) {
			float sum = y[i];
			for (int j = i + 1; j < n; j++) {
				sum -= a[i * n + j] * y[j];
			}
			y[i] = sum / a[i * n + i];
		}
		System.arraycopy(y, 0, values, 0, n);
	}
}
