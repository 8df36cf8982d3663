// Stand-in for the Xith3D class org.xith3d.scenegraph.Geometry, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

import org.openmali.vecmath2.Tuple3f;

/** Vertex data of a shape: x,y,z per vertex in model coordinates. */
public abstract class Geometry {
    private final float[] coords;

    /** Copies the coordinates (3 floats per vertex). */
    protected Geometry(float[] coordinates) {
        if (coordinates.length % 3 != 0)
            throw new IllegalArgumentException("coordinate count must be a multiple of 3");
        this.coords = coordinates.clone();
    }

    public int getVertexCount() { return coords.length / 3; }

    /** Copies vertex i into out. */
    public void getVertex(int i, Tuple3f out) {
        if (i < 0 || i >= getVertexCount()) throw new IndexOutOfBoundsException("vertex " + i);
        out.set(coords[3 * i], coords[3 * i + 1], coords[3 * i + 2]);
    }

    /** Sets vertex i. */
    public void setVertex(int i, Tuple3f v) {
        if (i < 0 || i >= getVertexCount()) throw new IndexOutOfBoundsException("vertex " + i);
        coords[3 * i] = v.getX(); coords[3 * i + 1] = v.getY(); coords[3 * i + 2] = v.getZ();
    }

    /** A copy of all coordinates. */
    public float[] getCoordinates() { return coords.clone(); }
}
