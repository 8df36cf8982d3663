// Stand-in for the Xith3D class org.xith3d.scenegraph.LineArray, written for this project (nothing is drawn).
package org.xith3d.scenegraph;

/** Independent line segments: every 2 vertices form one line. */
public class LineArray extends Geometry {
    /** @param coordinates x,y,z per vertex (copied); vertex count must be even */
    public LineArray(float[] coordinates) {
        super(coordinates);
        if (getVertexCount() % 2 != 0)
            throw new IllegalArgumentException("vertex count must be even");
    }

    public int getLineCount() { return getVertexCount() / 2; }
}
