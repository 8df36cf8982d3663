/*
 * Answers ground-height queries from a snapshot of three collider lists. update copies the lists
 * into one array, and each query asks every entry for its height at (x, z) by its runtime type,
 * keeping the highest. Entries that give NaN (vertical planes, unknown types, or NaN from Vertex
 * and Emitter) never win and are left out of getCollidersAt.
 */
package app.world;

import app.physics.collision.Vertex;
import app.physics.emitter.Emitter;

import java.util.Vector;

/**
 * The ground height of the level: the highest surface over a point among the collision planes
 * (float[] {nx, ny, nz, d, width, depth}, the plane n·p = d taken as unbounded), the level model
 * points (Vertex, as boxes) and the collidable level parts (Emitter, by their triangles), as
 * ContactManager held them at the last update.
 */
public final class HeightMap {

    private Object[] colliders = new Object[0];

    /** Takes a snapshot of the given lists. */
    public void update(Vector planes, Vector meshes, Vector bodies) {
        // Because the lists are copied into a fresh array, later changes to them are not seen
        // until the next update.
        Vector all = new Vector(planes);
        all.addAll(meshes);
        all.addAll(bodies);
        colliders = all.toArray();
    }

    /** The highest surface over (x, z), or -Float.MAX_VALUE where there is none. */
    public float getHeight(float x, float z) {
        float height = -Float.MAX_VALUE;
        for (int i = 0; i < colliders.length; i++) {
            float h = getHeightOf(colliders[i], x, z);
            // A NaN height fails this comparison, so it is skipped without a separate test.
            if (h > height) {
                height = h;
            }
        }
        return height;
    }

    /** The planes, points and parts that have a surface over (x, z). */
    public Vector getCollidersAt(float x, float z) {
        Vector result = new Vector();
        for (int i = 0; i < colliders.length; i++) {
            if (!Float.isNaN(getHeightOf(colliders[i], x, z))) {
                result.add(colliders[i]);
            }
        }
        return result;
    }

    /** The height of the plane n·p = d over (x, z); NaN for a vertical plane. */
    public static float getPlaneHeight(float[] plane, float x, float z) {
        // A plane with |ny| under 1E-6 has no single height over a point.
        if (Math.abs(plane[1]) < 1E-6f) {
            return Float.NaN;
        }
        // Solves nx·x + ny·y + nz·z = d for y; the plane {0, 1, 0, 2} gives height 2 everywhere.
        return (plane[3] - plane[0] * x - plane[2] * z) / plane[1];
    }

    private static float getHeightOf(Object collider, float x, float z) {
        if (collider instanceof float[]) {
            return getPlaneHeight((float[]) collider, x, z);
        } else if (collider instanceof Vertex) {
            return ((Vertex) collider).getTopAt(x, z);
        } else if (collider instanceof Emitter) {
            return ((Emitter) collider).getHeightAt(x, z);
        }
        return Float.NaN;
    }
}
