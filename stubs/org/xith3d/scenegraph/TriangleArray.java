// Stand-in for the Xith3D class org.xith3d.scenegraph.TriangleArray, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

/** Independent triangles: every 3 vertices form one triangle. */
public class TriangleArray extends Geometry {
    /** @param coordinates x,y,z per vertex (copied); vertex count must be a multiple of 3 */
    public TriangleArray(float[] coordinates) {
        super(coordinates);
        if (getVertexCount() % 3 != 0)
            throw new IllegalArgumentException("vertex count must be a multiple of 3");
    }

    public int getTriangleCount() { return getVertexCount() / 3; }
}
