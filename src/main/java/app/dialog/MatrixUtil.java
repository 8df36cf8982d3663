/*
 * Works on the openmali 3x3 and tuple types and on the general MatrixMxNf and VectorNf, through
 * get and set calls only. The 3x3 helpers read every input into locals or arrays before writing,
 * which is what lets out also be an operand. The block helpers add rather than set, so several
 * contact terms accumulate and a new system must start from zero. An optional second Jacobian Jt
 * is summed in by sum. The residual helpers instead set the angular part of b.
 */
package app.dialog;

import org.openmali.vecmath2.Matrix3f;
import org.openmali.vecmath2.MatrixMxNf;
import org.openmali.vecmath2.Tuple3f;
import org.openmali.vecmath2.VectorNf;

/**
 * Static vector and matrix helpers of the physics code. Vectors are column vectors, matrices are
 * row-major. Every method writes its result into the first argument and may be called with that
 * argument also passed as an operand.
 * <p>
 * The block methods fill the 6x6 implicit contact system of Capsule and Slab: rows and columns
 * 0..2 stand for the linear velocity, 3..5 for the angular velocity in body axes. The contact
 * Jacobians J give the change of the contact force (world) per change of velocity.
 */
public final class MatrixUtil {

    private MatrixUtil() {
    }

    /** out = m·v */
    public static void multiplyVector(Tuple3f out, Matrix3f m, Tuple3f v) {
        // Reading v into locals first lets out be v itself.
        float x = v.getX(), y = v.getY(), z = v.getZ();
        out.set(m.get(0, 0) * x + m.get(0, 1) * y + m.get(0, 2) * z,
                m.get(1, 0) * x + m.get(1, 1) * y + m.get(1, 2) * z,
                m.get(2, 0) * x + m.get(2, 1) * y + m.get(2, 2) * z);
    }

    /** out = mᵀ·v */
    public static void multiplyTransposed(Tuple3f out, Matrix3f m, Tuple3f v) {
        float x = v.getX(), y = v.getY(), z = v.getZ();
        // Each output is a column of m dotted with v, the inverse rotation when m is a rotation.
        out.set(m.get(0, 0) * x + m.get(1, 0) * y + m.get(2, 0) * z,
                m.get(0, 1) * x + m.get(1, 1) * y + m.get(2, 1) * z,
                m.get(0, 2) * x + m.get(1, 2) * y + m.get(2, 2) * z);
    }

    /** out = m·v, where the rows of m are the axes of the target frame. */
    public static void transformVector(Tuple3f out, Matrix3f m, Tuple3f v) {
        multiplyVector(out, m, v);
    }

    /** m = rotation by yaw (radians) about +Y. */
    public static void setYawRotation(Matrix3f m, float yaw) {
        float c = (float) Math.cos(yaw), s = (float) Math.sin(yaw);
        // With yaw π/2, (0, 0, -1) maps to (-1, 0, 0).
        m.set(0, 0, c);  m.set(0, 1, 0); m.set(0, 2, s);
        m.set(1, 0, 0);  m.set(1, 1, 1); m.set(1, 2, 0);
        m.set(2, 0, -s); m.set(2, 1, 0); m.set(2, 2, c);
    }

    /** Makes the columns of m orthonormal in place (Gram-Schmidt, first column kept in direction). */
    public static void orthonormalize(Matrix3f m) {
        float[][] c = new float[3][3];
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 3; i++) {
                // Column j is copied out, then the projection on each earlier normalized column is
                // removed before scaling to unit length. Columns (2,0,0) and (1,1,0) become
                // (1,0,0) and (0,1,0).
                c[j][i] = m.get(i, j);
            }
            for (int k = 0; k < j; k++) {
                float d = c[j][0] * c[k][0] + c[j][1] * c[k][1] + c[j][2] * c[k][2];
                for (int i = 0; i < 3; i++) {
                    c[j][i] -= d * c[k][i];
                }
            }
            float len = (float) Math.sqrt(c[j][0] * c[j][0] + c[j][1] * c[j][1] + c[j][2] * c[j][2]);
            // A column that is zero after subtraction, such as one parallel to an earlier column,
            // stays zero rather than being divided by zero.
            if (len > 0) {
                for (int i = 0; i < 3; i++) {
                    c[j][i] /= len;
                }
            }
        }
        // Written back only once all three are done, since later columns read the new earlier
        // columns from c, not from m.
        for (int j = 0; j < 3; j++) {
            for (int i = 0; i < 3; i++) {
                m.set(i, j, c[j][i]);
            }
        }
    }

    /** out = a × b */
    public static void cross(Tuple3f out, Tuple3f a, Tuple3f b) {
        // All six products are evaluated as arguments before set, so out may be a or b.
        out.set(a.getY() * b.getZ() - a.getZ() * b.getY(),
                a.getZ() * b.getX() - a.getX() * b.getZ(),
                a.getX() * b.getY() - a.getY() * b.getX());
    }

    /** out = a × b */
    public static void crossProduct(Tuple3f out, Tuple3f a, Tuple3f b) {
        cross(out, a, b);
    }

    /** out = a × b */
    public static void multiply(Tuple3f out, Tuple3f a, Tuple3f b) {
        cross(out, a, b);
    }

    /** out = skew·v, for a skew-symmetric cross-product matrix. */
    public static void cross(Tuple3f out, Matrix3f skew, Tuple3f v) {
        multiplyVector(out, skew, v);
    }

    /** acc += Rᵀ·m: a world moment added to a body-axes sum. */
    public static void addRotatedMoment(Tuple3f acc, Matrix3f r, Tuple3f mWorld) {
        // Adds column k of r dotted with mWorld to each component, carrying a world moment into
        // body axes.
        float x = mWorld.getX(), y = mWorld.getY(), z = mWorld.getZ();
        acc.addX(r.get(0, 0) * x + r.get(1, 0) * y + r.get(2, 0) * z);
        acc.addY(r.get(0, 1) * x + r.get(1, 1) * y + r.get(2, 1) * z);
        acc.addZ(r.get(0, 2) * x + r.get(1, 2) * y + r.get(2, 2) * z);
    }

    /** True if v has a part perpendicular to the contact force. */
    public static boolean hasTangentialMotion(Tuple3f force, Tuple3f v) {
        float ff = force.getX() * force.getX() + force.getY() * force.getY() + force.getZ() * force.getZ();
        float vv = v.getX() * v.getX() + v.getY() * v.getY() + v.getZ() * v.getZ();
        // Zero force gives no direction to compare with, and a squared speed up to 1e-12 counts as
        // standing still.
        if (ff <= 0 || vv <= 1e-12f) {
            return false;
        }
        float d = force.getX() * v.getX() + force.getY() * v.getY() + force.getZ() * v.getZ();
        // vv − d²/ff is the squared length of v's part perpendicular to force and must exceed 1e-8
        // (a speed of 1e-4). Force (0,1,0) with v (0.001,1,0) gives 1e-6, so true.
        return vv - d * d / ff > 1e-8f;
    }

    /** A00 += m·1 − dt·s·J */
    public static void addLinearBlock(MatrixMxNf a, float dt, float mass, Matrix3f j, float s) {
        addLinearBlock(a, dt, mass, j, null, s);
    }

    /** A00 += m·1 − dt·s·(J + Jt) */
    public static void addLinearBlock(MatrixMxNf a, float dt, float mass, Matrix3f j, Matrix3f jt, float s) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                // Mass goes on the diagonal only. With dt 0.01, s 1 and J[0][0] 5, the entry (0,0)
                // gains mass − 0.05.
                float v = (r == c ? mass : 0) - dt * s * sum(j, jt, r, c);
                a.set(r, c, a.get(r, c) + v);
            }
        }
    }

    /** A01 += −dt·s·J·R */
    public static void addCouplingBlock(MatrixMxNf a, float dt, Matrix3f j, Matrix3f rot, float s) {
        addCouplingBlock(a, dt, j, null, rot, s);
    }

    /** A01 += −dt·s·(J + Jt)·R */
    public static void addCouplingBlock(MatrixMxNf a, float dt, Matrix3f j, Matrix3f jt, Matrix3f rot, float s) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float v = 0;
                for (int k = 0; k < 3; k++) {
                    // Column c of (J + Jt)·R: R carries a body-axes angular velocity into world
                    // axes before J turns it into force.
                    v += sum(j, jt, r, k) * rot.get(k, c);
                }
                // The column offset 3 places the block in rows 0..2, columns 3..5.
                a.set(r, c + 3, a.get(r, c + 3) - dt * s * v);
            }
        }
    }

    /** A10 += −dt·s·Rᵀ·J */
    public static void addCrossCouplingBlock(MatrixMxNf a, float dt, Matrix3f j, Matrix3f rot, float s) {
        addCrossCouplingBlock(a, dt, j, null, rot, s);
    }

    /** A10 += −dt·s·Rᵀ·(J + Jt) */
    public static void addCrossCouplingBlock(MatrixMxNf a, float dt, Matrix3f j, Matrix3f jt, Matrix3f rot, float s) {
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float v = 0;
                for (int k = 0; k < 3; k++) {
                    // rot.get(k, r) is Rᵀ at (r, k), taking the force back into body axes for the
                    // angular rows 3..5.
                    v += rot.get(k, r) * sum(j, jt, k, c);
                }
                a.set(r + 3, c, a.get(r + 3, c) - dt * s * v);
            }
        }
    }

    /** A11 += I − dt·s·Rᵀ·J·R */
    public static void addAngularBlock(MatrixMxNf a, float dt, Matrix3f j, Matrix3f rot, Matrix3f inertia, float s) {
        addAngularBlock(a, dt, j, null, rot, inertia, s);
    }

    /** A11 += I − dt·s·Rᵀ·(J + Jt)·R */
    public static void addAngularBlock(MatrixMxNf a, float dt, Matrix3f j, Matrix3f jt, Matrix3f rot, Matrix3f inertia, float s) {
        // jr holds (J + Jt)·R first, so the triple product is two plain 3x3 products.
        float[][] jr = new float[3][3];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                for (int k = 0; k < 3; k++) {
                    jr[r][c] += sum(j, jt, r, k) * rot.get(k, c);
                }
            }
        }
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                float v = 0;
                for (int k = 0; k < 3; k++) {
                    v += rot.get(k, r) * jr[k][c];
                }
                a.set(r + 3, c + 3, a.get(r + 3, c + 3) + inertia.get(r, c) - dt * s * v);
            }
        }
    }

    /** b[3..5] = I·ω + dt·τ, τ in body axes. */
    public static void addAngularResidual(VectorNf b, float dt, Tuple3f omega, Tuple3f torque, Matrix3f inertia) {
        for (int r = 0; r < 3; r++) {
            float v = inertia.get(r, 0) * omega.getX() + inertia.get(r, 1) * omega.getY() + inertia.get(r, 2) * omega.getZ();
            // Sets b[3..5] rather than adding to them and leaves 0..2 as they were; getValue(0..2)
            // reads x, y, z of the torque.
            b.setValue(r + 3, v + dt * torque.getValue(r));
        }
    }

    /** b[3..5] = I·ω + dt·Rᵀ·m, m a world moment. */
    public static void addAngularResidual(VectorNf b, float dt, Tuple3f omega, Tuple3f mWorld, Matrix3f rot, Matrix3f inertia) {
        // Converts the world moment to body axes in a new tuple, leaving mWorld untouched.
        Tuple3f torque = new Tuple3f();
        multiplyTransposed(torque, rot, mWorld);
        addAngularResidual(b, dt, omega, torque, inertia);
    }

    private static float sum(Matrix3f j, Matrix3f jt, int r, int c) {
        // A null jt means J alone, which is how the shorter overloads reuse these loops.
        return jt == null ? j.get(r, c) : j.get(r, c) + jt.get(r, c);
    }
}
