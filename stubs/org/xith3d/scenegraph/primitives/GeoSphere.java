// Stand-in for the Xith3D class org.xith3d.scenegraph.primitives.GeoSphere, written for this project (nothing is drawn).
package org.xith3d.scenegraph.primitives;

import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;

/**
 * A sphere shape. The stand-in keeps radius and subdivision count but its geometry is only an
 * octahedron of that radius (8 triangles; same extent, cheap for many particles).
 */
public class GeoSphere extends Shape3D {
    private final float radius;
    private final int divisions;

    public GeoSphere(float radius, int divisions, Appearance appearance) {
        // Divisions never alter this geometry, which is always 8 triangles, whereas Xith3D's
        // GeoSphere subdivides its mesh more finely as the value rises.
        super(octahedron(radius), appearance);
        this.radius = radius;
        this.divisions = divisions;
    }

    public float getRadius() { return radius; }

    public int getDivisions() { return divisions; }

    private static TriangleArray octahedron(float r) {
        float[][] p = { { r, 0, 0 }, { 0, r, 0 }, { -r, 0, 0 }, { 0, -r, 0 }, { 0, 0, r }, { 0, 0, -r } };
        int[] idx = { 0, 1, 4,  1, 2, 4,  2, 3, 4,  3, 0, 4,  1, 0, 5,  2, 1, 5,  3, 2, 5,  0, 3, 5 };
        float[] c = new float[idx.length * 3];
        for (int i = 0; i < idx.length; i++)
            System.arraycopy(p[idx[i]], 0, c, i * 3, 3);
        return new TriangleArray(c);
    }
}
