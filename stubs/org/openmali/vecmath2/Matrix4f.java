// Stand-in for the OpenMali class org.openmali.vecmath2.Matrix4f, written for this project.
// It holds only the members the project calls. Row-major: mRC is row R, column C; get/set(row, col)
// are inherited. The translation lives in column 3 (m03, m13, m23).
package org.openmali.vecmath2;

public class Matrix4f extends MatrixMxNf {

	/** Creates the zero matrix. */
	public Matrix4f() {
		super(4, 4);
	}

	public void m00(float v) { values[0] = v; }
	public void m01(float v) { values[1] = v; }
	public void m02(float v) { values[2] = v; }
	public void m03(float v) { values[3] = v; }
	public void m10(float v) { values[4] = v; }
	public void m11(float v) { values[5] = v; }
	public void m12(float v) { values[6] = v; }
	public void m13(float v) { values[7] = v; }
	public void m20(float v) { values[8] = v; }
	public void m21(float v) { values[9] = v; }
	public void m22(float v) { values[10] = v; }
	public void m23(float v) { values[11] = v; }
	public void m30(float v) { values[12] = v; }
	public void m31(float v) { values[13] = v; }
	public void m32(float v) { values[14] = v; }
	public void m33(float v) { values[15] = v; }
}
