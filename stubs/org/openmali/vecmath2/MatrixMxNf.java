// Stand-in for the OpenMali class org.openmali.vecmath2.MatrixMxNf, written for this project.
// It holds only the members the project calls. Storage is row-major: element (r, c) is
// values[r * cols + c].
package org.openmali.vecmath2;

public class MatrixMxNf {

	final int rows, cols;
	final float[] values;

	/** Creates a zero-filled rows x cols matrix. */
	public MatrixMxNf(int rows, int cols) {
		this.rows = rows;
		this.cols = cols;
		this.values = new float[rows * cols];
	}

	public float get(int row, int col) {
		return values[row * cols + col];
	}

	public void set(int row, int col, float v) {
		values[row * cols + col] = v;
	}

	public void setZero() {
		java.util.Arrays.fill(values, 0f);
	}

	/**
	 * LU decomposition of this square matrix with partial pivoting (row swaps). Afterwards lu
	 * holds L below the diagonal (unit diagonal, not stored) and U on and above it, so that
	 * row i of L*U is row perm[i] of this. This matrix is unchanged unless lu == this.
	 *
	 * @param perm receives the original row index of each row of lu (as floats)
	 * @return +1 for an even number of row swaps, -1 for an odd number
	 */
	public int LUD(MatrixMxNf lu, VectorNf perm) {
		final int n = rows;
		final float[] a = lu.values;
		if (lu != this) {
			System.arraycopy(values, 0, a, 0, n * n);
		}
		for (int i = 0; i < n; i++) {
			perm.values[i] = i;
		}
		int parity = 1;
		for (int k = 0; k < n; k++) {
			int p = k;
			float max = Math.abs(a[k * n + k]);
			for (int i = k + 1; i < n; i++) {
				float v = Math.abs(a[i * n + k]);
				if (v > max) {
					max = v;
					p = i;
				}
			}
			if (p != k) {
				for (int j = 0; j < n; j++) {
					float t = a[k * n + j];
					a[k * n + j] = a[p * n + j];
					a[p * n + j] = t;
				}
				float t = perm.values[k];
				perm.values[k] = perm.values[p];
				perm.values[p] = t;
				parity = -parity;
			}
			float pivot = a[k * n + k];
			if (pivot == 0f) {
				continue; // column is already zero below the diagonal; U stays singular
			}
			for (int i = k + 1; i < n; i++) {
				float l = a[i * n + k] / pivot;
				a[i * n + k] = l;
				for (int j = k + 1; j < n; j++) {
					a[i * n + j] -= l * a[k * n + j];
				}
			}
		}
		return parity;
	}
}
