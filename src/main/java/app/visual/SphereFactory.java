/*
 * Builds a sphere mesh as one unindexed triangle list. Each latitude/longitude quad becomes two
 * triangles whose corners are computed from their band indices.
 */
package app.visual;

import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;

/** Builds trail markers as spheres of latitude/longitude bands (8 around, 6 from pole to pole). */
public final class SphereFactory {

	private static final int SLICES = 8;
	private static final int STACKS = 6;

	private SphereFactory() {
	}

	/** A sphere of the radius round the origin, with the appearance. */
	public static Shape3D createSphere(float radius, Appearance appearance) {
		// 8 slices × 6 stacks × 2 triangles × 3 corners × 3 coordinates gives 864 floats, filled
		// in order through n.
		float[] c = new float[SLICES * STACKS * 18];
		int n = 0;
		for (int i = 0; i < STACKS; i++) {
			for (int j = 0; j < SLICES; j++) {
				// quad (i, j)-(i+1, j+1) as two triangles
				int[][] corners = { { i, j }, { i + 1, j }, { i + 1, j + 1 }, { i, j }, { i + 1, j + 1 }, { i, j + 1 } };
				for (int k = 0; k < 6; k++) {
					// phi runs from 0 at the +Y pole to π at the -Y pole, and theta goes once
					// round. The index j = SLICES repeats the points of j = 0, which closes the
					// seam.
					double phi = Math.PI * corners[k][0] / STACKS, theta = 2 * Math.PI * corners[k][1] / SLICES;
					c[n++] = (float) (radius * Math.sin(phi) * Math.cos(theta));
					c[n++] = (float) (radius * Math.cos(phi));
					c[n++] = (float) (radius * Math.sin(phi) * Math.sin(theta));
				}
			}
		}
		return new Shape3D(new TriangleArray(c), appearance);
	}
}
