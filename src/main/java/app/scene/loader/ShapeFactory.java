/*
 * Turns a model's scaled vertex list into a collision hull: vertices are deduplicated by their
 * exact coordinates, keeping first-seen order, and handed with the six bounds values to a new
 * BodyShape.
 */
package app.scene.loader;

import app.physics.BodyShape;
import app.physics.RigidBody;

import java.util.LinkedHashMap;
import java.util.Vector;

import org.openmali.vecmath2.Point3f;

public final class ShapeFactory {

	/**
	 * Builds the collision hull of a body from its model's scaled vertices (a Vector of Point3f) and
	 * their bounds in ShapeBounds.pointBoundingBox order (x, y, z pairs). Repeated vertices, which
	 * a triangle mesh has at every shared corner, are kept once.
	 */
	public static BodyShape createShape(RigidBody body, Vector vertices, float xmin, float xmax, float ymin, float ymax, float zmin, float zmax) {
		LinkedHashMap distinct = new LinkedHashMap();
		for (int i = 0; i < vertices.size(); i++) {
			Point3f p = (Point3f) vertices.get(i);
			// Keying on the x,y,z text merges only exactly equal floats; a later duplicate
			// replaces the stored point, but LinkedHashMap keeps the key's first insertion
			// position.
			distinct.put(p.getX() + "," + p.getY() + "," + p.getZ(), p);
		}
		Point3f[] points = (Point3f[]) distinct.values().toArray(new Point3f[distinct.size()]);
		return new BodyShape(points, new float[] { xmin, xmax, ymin, ymax, zmin, zmax });
	}
}
