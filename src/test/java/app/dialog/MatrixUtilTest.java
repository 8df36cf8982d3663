/*
 * Checks the 3x3 vector and matrix helpers against hand-computed values. It also checks that
 * orthonormalization turns a drifted rotation back into one whose columns are orthonormal. Last,
 * it checks that the four contact-block helpers each write into their own quadrant of a 6x6
 * matrix.
 */
package app.dialog;

import static org.junit.Assert.*;

import org.junit.Test;
import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.MatrixMxNf;
import org.openmali.vecmath2.Vector3f;

public class MatrixUtilTest {

    /**
     * Its last entry is 10 rather than 9, which keeps the matrix from being singular.
     */
    private static final Matrix3f M = new Matrix3f(1, 2, 3, 4, 5, 6, 7, 8, 10);

    @Test
    public void productsAndCross() {
        Vector3f v = new Vector3f(1, -1, 2);
        Vector3f out = new Vector3f();
        // Row by row, M times (1, -1, 2) is 1-2+6=5, 4-5+12=11 and 7-8+20=19.
        MatrixUtil.multiplyVector(out, M, v);
        assertVec(5, 11, 19, out);
        // The transposed product uses columns: 1-4+14=11, 2-5+16=13 and 3-6+20=17.
        MatrixUtil.multiplyTransposed(out, M, v);
        assertVec(11, 13, 17, out);
        // aliased output
        Vector3f a = new Vector3f(1, 0, 0);
        // The output is also the first input, so cross must read both inputs before writing; x
        // cross y gives z.
        MatrixUtil.cross(a, a, new Vector3f(0, 1, 0));
        assertVec(0, 0, 1, a);
        Matrix3f yaw = new Matrix3f();
        // A yaw of 90 degrees must turn +Z into +X.
        MatrixUtil.setYawRotation(yaw, (float) Math.PI / 2);
        MatrixUtil.multiplyVector(out, yaw, new Vector3f(0, 0, 1));
        assertVec(1, 0, 0, out);
    }

    @Test
    public void orthonormalizeRepairsADriftedRotation() {
        Matrix3f m = new Matrix3f(1.02f, 0.05f, 0, -0.04f, 0.98f, 0.01f, 0, 0, 1.03f);
        MatrixUtil.orthonormalize(m);
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                float d = 0;
                for (int k = 0; k < 3; k++) {
                    // Sums over the rows, so d is the dot product of columns i and j; M transposed
                    // times M must come out as the identity.
                    d += m.get(k, i) * m.get(k, j);
                }
                assertEquals(i == j ? 1 : 0, d, 1e-5);
            }
        }
    }

    @Test
    public void contactBlocksFillTheirQuadrants() {
        MatrixMxNf a = new MatrixMxNf(6, 6);
        Matrix3f id = new Matrix3f(1, 0, 0, 0, 1, 0, 0, 0, 1);
        MatrixUtil.addLinearBlock(a, 0.5f, 2, M, 1);
        MatrixUtil.addCouplingBlock(a, 0.5f, M, id, 1);
        MatrixUtil.addCrossCouplingBlock(a, 0.5f, M, id, 1);
        MatrixUtil.addAngularBlock(a, 0.5f, M, id, id, 1);
        // One entry is checked in each quadrant: top-left, top-right, bottom-left and bottom-right
        // of the 6x6 matrix.
        assertEquals(2 - 0.5f, a.get(0, 0), 1e-6);
        assertEquals(-1, a.get(0, 4), 1e-6);
        assertEquals(-2.5f, a.get(4, 1), 1e-6);
        assertEquals(1 - 2.5f, a.get(4, 4), 1e-6);
    }

    private static void assertVec(float x, float y, float z, Vector3f v) {
        assertEquals(x, v.getX(), 1e-5);
        assertEquals(y, v.getY(), 1e-5);
        assertEquals(z, v.getZ(), 1e-5);
    }
}
