// Stand-in for the Xith3D class org.xith3d.scenegraph.Transform3D, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.AxisAngle3f;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Tuple3f;

/**
 * An affine transform held in a live row-major Matrix4f: upper 3x3 = rotation x scale,
 * translation in column 3 (m03, m13, m23), bottom row 0,0,0,1. Identity when created.
 * The scale last set through setScale is also remembered separately; direct writes into
 * getMatrix4f() do not change it (callers read it back with getScale()).
 */
public class Transform3D {
    private final Matrix4f matrix = new Matrix4f();
    private float scaleX = 1f, scaleY = 1f, scaleZ = 1f;

    public Transform3D() { setIdentity(); }

    public final void setIdentity() {
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                matrix.set(r, c, r == c ? 1f : 0f);
        scaleX = scaleY = scaleZ = 1f;
    }

    /** Copies all values of t. */
    public void set(Transform3D t) {
        if (t == this) return;
        for (int r = 0; r < 4; r++)
            for (int c = 0; c < 4; c++)
                matrix.set(r, c, t.matrix.get(r, c));
        scaleX = t.scaleX; scaleY = t.scaleY; scaleZ = t.scaleZ;
    }

    /** Upper 3x3 = m, translation 0, bottom row 0,0,0,1; the remembered scale becomes 1. */
    public void set(Matrix3f m) {
        setIdentity();
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 3; c++)
                matrix.set(r, c, m.get(r, c));
    }

    /** The live matrix (writes go straight into this transform). */
    public Matrix4f getMatrix4f() { return matrix; }

    /** Uniform scale; keeps rotation and translation. */
    public void setScale(float s) { setScale(s, s, s); }

    /** Per-axis scale: column j of the upper 3x3 is rescaled to length s_j (rotation and translation kept). */
    public void setScale(float x, float y, float z) {
        float[] s = { x, y, z };
        for (int c = 0; c < 3; c++) {
            float a = matrix.get(0, c), b = matrix.get(1, c), d = matrix.get(2, c);
            double len = Math.sqrt(a * a + b * b + d * d);
            if (len > 1e-12) {
                float f = (float) (s[c] / len);
                matrix.set(0, c, a * f); matrix.set(1, c, b * f); matrix.set(2, c, d * f);
            } else {
                for (int r = 0; r < 3; r++) matrix.set(r, c, r == c ? s[c] : 0f);
            }
        }
        scaleX = x; scaleY = y; scaleZ = z;
    }

    /** The uniform scale last set (for a per-axis scale: its x part); 1 by default. */
    public float getScale() { return scaleX; }

    /** Writes the per-axis scale last set into out. */
    public void getScale(Tuple3f out) { out.set(scaleX, scaleY, scaleZ); }

    public void setTranslation(Tuple3f t) { setTranslation(t.getX(), t.getY(), t.getZ()); }

    public void setTranslation(float x, float y, float z) {
        matrix.set(0, 3, x); matrix.set(1, 3, y); matrix.set(2, 3, z);
    }

    public void getTranslation(Tuple3f out) { out.set(matrix.get(0, 3), matrix.get(1, 3), matrix.get(2, 3)); }

    /**
     * Sets the rotation part from an axis (normalised here; a zero axis means no rotation)
     * and an angle in radians; keeps translation and the remembered scale.
     */
    public void setRotation(AxisAngle3f aa) {
        double x = aa.getX(), y = aa.getY(), z = aa.getZ();
        double len = Math.sqrt(x * x + y * y + z * z);
        double[][] rot = new double[3][3];
        if (len < 1e-12) {
            rot[0][0] = rot[1][1] = rot[2][2] = 1;
        } else {
            x /= len; y /= len; z /= len;
            double a = aa.getAngle(), c = Math.cos(a), s = Math.sin(a), t = 1 - c;
            rot[0][0] = t * x * x + c;     rot[0][1] = t * x * y - s * z; rot[0][2] = t * x * z + s * y;
            rot[1][0] = t * x * y + s * z; rot[1][1] = t * y * y + c;     rot[1][2] = t * y * z - s * x;
            rot[2][0] = t * x * z - s * y; rot[2][1] = t * y * z + s * x; rot[2][2] = t * z * z + c;
        }
        float[] sc = { scaleX, scaleY, scaleZ };
        for (int r = 0; r < 3; r++)
            for (int col = 0; col < 3; col++)
                matrix.set(r, col, (float) (rot[r][col] * sc[col]));
    }

    /** Applies this transform to the point p in place: p = M * (p, 1). */
    public void transform(Tuple3f p) { transform(p, p); }

    /** out = M * (p, 1); p and out may be the same object. */
    public void transform(Tuple3f p, Tuple3f out) {
        float x = p.getX(), y = p.getY(), z = p.getZ();
        float[] res = new float[3];
        for (int r = 0; r < 3; r++)
            res[r] = matrix.get(r, 0) * x + matrix.get(r, 1) * y + matrix.get(r, 2) * z + matrix.get(r, 3);
        out.set(res[0], res[1], res[2]);
    }
}
