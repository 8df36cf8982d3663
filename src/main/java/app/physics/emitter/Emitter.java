/*
 * Loads one level part's OBJ model, places it with a scale, rotation and translation matrix, and
 * hangs it in the scene. load() also bakes the transformed triangles into a flat array with an x–z
 * bounding rectangle, which getHeightAt searches for the highest surface over a point. Until
 * load() runs, shapes and triangles are empty and getHeightAt returns NaN. Position, rotation and
 * scale are copied into new vectors, so later changes by the caller do not move the part.
 */
package app.physics.emitter;

import app.demo.session.AppContext;
import app.scene.Environment;

import java.io.IOException;
import java.util.HashMap;
import java.util.Vector;

import org.openmali.vecmath2.Matrix4f;
import org.openmali.vecmath2.Vector3f;
import org.xith3d.loaders.models.Model;
import org.xith3d.loaders.models.OBJLoader;
import org.xith3d.scenegraph.Geometry;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TransformGroup;
import org.xith3d.scenegraph.TransparencyAttributes;

/**
 * A part of a level (a LevelEntry): an OBJ model placed by position, rotation (degrees about x,
 * y and z, combined as Ry·Rx·Rz) and scale under a transform group in the environment's group.
 * A collidable part is registered with ContactManager and then counts for the ground height
 * through its triangles (getHeightAt).
 */
public final class Emitter {

    private final String name;
    private final Vector3f position;
    private final Vector3f rotation;
    private final Vector3f scale;
    private final float size;
    private final String fullPath;
    private final boolean transparent;
    private final Environment environment;

    private final Vector shapes = new Vector();

    /** World coordinates of the part's triangles, 9 floats each. */
    private float[] triangles = new float[0];

    /**
     * Rectangle around all baked vertices in x and z, letting getHeightAt reject distant points
     * without scanning triangles.
     */
    private float minX, maxX, minZ, maxZ;

    /**
     * The stand-in OBJ loader reads geometry only, so materials, textures, textureScale, dir
     * and lodDistance are not used; mass, friction, bounce and windFactor belong to dynamic
     * parts, which the level format does not move.
     */
    public Emitter(AppContext app, String name, Vector3f position, Vector3f rotation, Vector3f scale, float mass,
            float size, String fullPath, boolean collidable, boolean shadowed, boolean transparent, int id,
            float friction, Environment environment, HashMap materials, HashMap textures, float bounce,
            float windFactor, float textureScale, String dir, float lodDistance) {
        this.name = name;
        this.position = new Vector3f(position);
        this.rotation = new Vector3f(rotation);
        this.scale = new Vector3f(scale);
        this.size = size;
        this.fullPath = fullPath;
        this.transparent = transparent;
        this.environment = environment;
    }

    /**
     * Reads the OBJ file into shapes and hangs them, transformed, into the environment's group.
     * A missing or bad file leaves the part without shapes.
     */
    public void load() {
        Model model;
        try {
            model = OBJLoader.load(fullPath);
        } catch (IOException ex) {
            System.out.println("Problems loading level part " + fullPath + ": " + ex.getMessage());
            return;
        }
        Shape3D[] parts = model.getShapes();
        float factor = 1f;
        // A positive size rescales the model so that its largest bounding extent equals size, on
        // top of scale: an extent of 4 with size 2 gives factor 0.5. A model without vertices
        // yields a negative extent and keeps factor 1.
        if (size > 0f) {
            float[] b = bounds(parts);
            float extent = Math.max(b[1] - b[0], Math.max(b[3] - b[2], b[5] - b[4]));
            if (extent > 0f) {
                factor = size / extent;
            }
        }
        TransformGroup node = new TransformGroup();
        node.setName(name);
        Matrix4f m = node.getTransform().getMatrix4f();
        float[][] r = rotationMatrix();
        float[] s = { scale.getX() * factor, scale.getY() * factor, scale.getZ() * factor };
        // Column j of the rotation is scaled by s[j], giving R·S: vertices are scaled along the
        // model axes first, then rotated, then moved by position.
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                m.set(i, j, r[i][j] * s[j]);
            }
        }
        m.set(0, 3, position.getX());
        m.set(1, 3, position.getY());
        m.set(2, 3, position.getZ());
        node.addChild(model);

        int count = 0;
        for (int i = 0; i < parts.length; i++) {
            shapes.add(parts[i]);
            if (transparent && parts[i].getAppearance() != null) {
                parts[i].getAppearance().setTransparencyAttributes(new TransparencyAttributes(0.5f));
            }
            // Vertex counts are rounded down to whole triangles: 10 vertices count as 9, which is
            // three triangles.
            count += (parts[i].getGeometry() == null) ? 0 : parts[i].getGeometry().getVertexCount() / 3 * 3;
        }
        // count is in vertices, with three floats each, so 9 vertices give 27 floats.
        triangles = new float[count * 3];
        // The rectangle starts inverted so that the first vertex sets both ends.
        minX = minZ = Float.MAX_VALUE;
        maxX = maxZ = -Float.MAX_VALUE;
        Vector3f v = new Vector3f();
        int k = 0;
        for (int i = 0; i < parts.length; i++) {
            Geometry g = parts[i].getGeometry();
            for (int j = 0; g != null && j < g.getVertexCount() / 3 * 3; j++) {
                g.getVertex(j, v);
                // Vertices pass through the same transform as the rendered node, so the heights
                // match the drawn model.
                node.getTransform().transform(v);
                triangles[k++] = v.getX();
                triangles[k++] = v.getY();
                triangles[k++] = v.getZ();
                minX = Math.min(minX, v.getX());
                maxX = Math.max(maxX, v.getX());
                minZ = Math.min(minZ, v.getZ());
                maxZ = Math.max(maxZ, v.getZ());
            }
        }
        // Without an environment group the node is not shown, but the triangles above are already
        // built.
        if (environment != null && environment.getGroup() != null) {
            environment.getGroup().addChild(node);
        }
    }

    /** Ry·Rx·Rz of the rotation angles. */
    private float[][] rotationMatrix() {
        // Angles are in degrees; applied to a vector, the product turns it about z first, then x,
        // then y.
        double ax = Math.toRadians(rotation.getX()), ay = Math.toRadians(rotation.getY()), az = Math.toRadians(rotation.getZ());
        double[][] rx = { { 1, 0, 0 }, { 0, Math.cos(ax), -Math.sin(ax) }, { 0, Math.sin(ax), Math.cos(ax) } };
        double[][] ry = { { Math.cos(ay), 0, Math.sin(ay) }, { 0, 1, 0 }, { -Math.sin(ay), 0, Math.cos(ay) } };
        double[][] rz = { { Math.cos(az), -Math.sin(az), 0 }, { Math.sin(az), Math.cos(az), 0 }, { 0, 0, 1 } };
        double[][] a = multiply(multiply(ry, rx), rz);
        float[][] result = new float[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                result[i][j] = (float) a[i][j];
            }
        }
        return result;
    }

    private static double[][] multiply(double[][] a, double[][] b) {
        double[][] c = new double[3][3];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                c[i][j] = a[i][0] * b[0][j] + a[i][1] * b[1][j] + a[i][2] * b[2][j];
            }
        }
        return c;
    }

    /** {xmin, xmax, ymin, ymax, zmin, zmax} of the model coordinates. */
    private static float[] bounds(Shape3D[] parts) {
        // The bounds start inverted; a part without vertices gets them back unchanged, which is
        // why the caller checks that the extent is positive.
        float[] b = { Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE };
        Vector3f v = new Vector3f();
        for (int i = 0; i < parts.length; i++) {
            Geometry g = parts[i].getGeometry();
            for (int j = 0; g != null && j < g.getVertexCount(); j++) {
                g.getVertex(j, v);
                for (int a = 0; a < 3; a++) {
                    b[2 * a] = Math.min(b[2 * a], v.getValue(a));
                    b[2 * a + 1] = Math.max(b[2 * a + 1], v.getValue(a));
                }
            }
        }
        return b;
    }

    public String getName() {
        return name;
    }

    /** The part's shapes (Shape3D); empty until load() has read the model. */
    public Vector getShapes() {
        return shapes;
    }

    /**
     * The highest point of the part's surface straight over or under (x, z), or NaN if the part
     * does not cover that point.
     */
    public float getHeightAt(float x, float z) {
        float best = Float.NaN;
        // Outside the bounding rectangle no triangle can cover the point.
        if (triangles.length == 0 || x < minX || x > maxX || z < minZ || z > maxZ) {
            return best;
        }
        for (int i = 0; i < triangles.length; i += 9) {
            float ax = triangles[i], ay = triangles[i + 1], az = triangles[i + 2];
            float bx = triangles[i + 3], by = triangles[i + 4], bz = triangles[i + 5];
            float cx = triangles[i + 6], cy = triangles[i + 7], cz = triangles[i + 8];
            // d is twice the signed area of the triangle projected onto x–z; near zero the
            // triangle stands on edge and covers no area.
            float d = (bz - cz) * (ax - cx) + (cx - bx) * (az - cz);
            if (Math.abs(d) < 1E-9f) {
                continue; // vertical triangle
            }
            // l1, l2 and l3 are the barycentric weights of (x, z); the small negative tolerance
            // keeps points on shared edges from falling between triangles.
            float l1 = ((bz - cz) * (x - cx) + (cx - bx) * (z - cz)) / d;
            float l2 = ((cz - az) * (x - cx) + (ax - cx) * (z - cz)) / d;
            float l3 = 1f - l1 - l2;
            if (l1 < -1E-5f || l2 < -1E-5f || l3 < -1E-5f) {
                continue;
            }
            // Interpolates the height: for a = (0, 0, 0), b = (1, 0, 0), c = (0, 2, 1) and the
            // point (0, 0.5), d = 1, l1 = 0.5, l2 = 0 and l3 = 0.5, giving y = 1.
            float y = l1 * ay + l2 * by + l3 * cy;
            // The highest covering triangle wins, so a roof is reported over the floor beneath it.
            if (Float.isNaN(best) || y > best) {
                best = y;
            }
        }
        return best;
    }
}
