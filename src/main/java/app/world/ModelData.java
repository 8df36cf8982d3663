/*
 * Parses an OBJ file line by line in the constructor and keeps two results: merged ground planes
 * (faces) and the bounding boxes of "@" groups (meshPoints). Vertices accumulate in a list that
 * later "f" and "p" lines index into. The current group decides whether a polygon widens a named
 * point's box or goes to addFace, which merges coplanar polygons. Both result lists are built only
 * after reading ends, so whatever was read before an error is still kept.
 */
package app.world;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.openmali.vecmath2.Vector3f;

/**
 * The collision data of a level model, read from a Wavefront OBJ file. Read are "v x y z",
 * "g name" / "o name", "f i j k ..." and "p i ..." (1-based indices, negative ones relative to the
 * vertices read so far, "i/t/n" forms allowed); everything else is ignored.
 * <ul>
 * <li>Faces of ordinary groups are ground faces. Faces in one plane are merged into one Face
 * (normal·p + distance = 0, normal turned upward; width and depth are the x and z extent). The
 * contact manager and the height map take these planes as unbounded, so a level model holds whole
 * ground planes; raised parts belong in collidable level parts.</li>
 * <li>A group named "@Type" or "@Type_anything" is a named point of shape type "Type": the
 * bounding box of the vertices its faces and points use gives its position (centre) and half
 * extents; rotation 0, scale 1, mass 0 (static), friction 0.5, restitution 0.2, damping 0.1.</li>
 * </ul>
 * A missing or unreadable file gives neither faces nor points.
 */
public final class ModelData {

    /**
     * The tolerance applies separately to each normal component and to the distance.
     */
    private static final float TOLERANCE = 1E-3f;

    private final Vector faces = new Vector();

    private final Vector meshPoints = new Vector();

    public ModelData(String path) {
        ArrayList vertices = new ArrayList();
        // per named-point group: {minX, maxX, minY, maxY, minZ, maxZ}
        Map points = new LinkedHashMap();
        ArrayList planes = new ArrayList(); // {nx, ny, nz, d, minX, maxX, minZ, maxZ}
        // Polygons that come before any g or o line belong to "default", an ordinary ground group.
        String group = "default";
        try (BufferedReader in = new BufferedReader(new FileReader(path))) {
            String line;
            while ((line = in.readLine()) != null) {
                // An empty line splits into one empty token, which matches no keyword.
                String[] t = line.trim().split("\\s+");
                if (t[0].equals("v") && t.length >= 4) {
                    vertices.add(new float[] { Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]) });
                } else if ((t[0].equals("g") || t[0].equals("o")) && t.length > 1) {
                    // The whole rest of the line becomes the name, so "g @Box_1 extra" gives
                    // "@Box_1 extra". A bare "g" keeps the previous group.
                    group = line.trim().substring(1).trim();
                } else if (t[0].equals("f") || t[0].equals("p")) {
                    float[][] v = new float[t.length - 1][];
                    for (int i = 1; i < t.length; i++) {
                        // Only the vertex index before a slash counts: "5/2/7" gives 5, and -1
                        // means the last vertex read so far. An index of 0, or one past the end,
                        // throws, and the catch below turns that into the end of reading.
                        String index = t[i].split("/")[0];
                        int n = Integer.parseInt(index);
                        v[i - 1] = (float[]) vertices.get(n > 0 ? n - 1 : vertices.size() + n);
                    }
                    if (group.startsWith("@")) {
                        float[] box = (float[]) points.get(group);
                        // LinkedHashMap keeps groups in first-seen order, so meshPoints follows
                        // the file. A group that appears again widens the same box.
                        if (box == null) {
                            box = new float[] { Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE };
                            points.put(group, box);
                        }
                        for (int i = 0; i < v.length; i++) {
                            for (int a = 0; a < 3; a++) {
                                box[2 * a] = Math.min(box[2 * a], v[i][a]);
                                box[2 * a + 1] = Math.max(box[2 * a + 1], v[i][a]);
                            }
                        }
                    } else if (t[0].equals("f") && v.length >= 3) {
                        // In ordinary groups, "p" lines and faces with fewer than three vertices
                        // are dropped. In "@" groups, every listed vertex widened the box above.
                        addFace(planes, v);
                    }
                }
            }
        } catch (IOException | RuntimeException ex) {
            // Errors are only printed, never thrown, so a missing file or a bad number leaves
            // whatever was read up to that point.
            System.out.println("Problems reading the level model " + path + ": " + ex);
        }
        for (int i = 0; i < planes.size(); i++) {
            float[] p = (float[]) planes.get(i);
            // Width and depth are the x and z spread of all merged polygons; a plane whose x runs
            // from -2 to 3 gets width 5.
            faces.add(new Face(new float[] { p[0], p[1], p[2] }, p[3], p[5] - p[4], p[7] - p[6]));
        }
        for (Object o : points.entrySet()) {
            Map.Entry e = (Map.Entry) o;
            // Strips the leading @. The type is the part before the first underscore, so "@Box_2"
            // gives "Box", while "@_x", with the underscore first, stays "_x".
            String name = ((String) e.getKey()).substring(1);
            float[] b = (float[]) e.getValue();
            meshPoints.add(new MeshPoint(new Vector3f((b[0] + b[1]) / 2, (b[2] + b[3]) / 2, (b[4] + b[5]) / 2),
                    new Vector3f(), new Vector3f(1f, 1f, 1f), new Vector3f((b[1] - b[0]) / 2, (b[3] - b[2]) / 2, (b[5] - b[4]) / 2),
                    0f, 0.5f, 0.2f, 0.1f, name.indexOf('_') > 0 ? name.substring(0, name.indexOf('_')) : name));
        }
    }

    /** Adds the polygon's plane, or widens the plane it lies in. Degenerate polygons are skipped. */
    private static void addFace(ArrayList planes, float[][] v) {
        // Only the first three vertices define the plane; any further vertices only widen its
        // extent.
        float ux = v[1][0] - v[0][0], uy = v[1][1] - v[0][1], uz = v[1][2] - v[0][2];
        float wx = v[2][0] - v[0][0], wy = v[2][1] - v[0][1], wz = v[2][2] - v[0][2];
        float nx = uy * wz - uz * wy, ny = uz * wx - ux * wz, nz = ux * wy - uy * wx;
        float length = (float) Math.sqrt(nx * nx + ny * ny + nz * nz);
        if (length < 1E-9f) {
            return;
        }
        // Normals are turned to point up (ny ≥ 0), so the same plane merges whichever way it is
        // wound. For (0,0,0), (1,0,0), (0,0,1), the cross product (0, -1, 0) becomes (0, 1, 0)
        // with d 0.
        float sign = (ny < 0) ? -1f : 1f;
        nx *= sign / length;
        ny *= sign / length;
        nz *= sign / length;
        float d = -(nx * v[0][0] + ny * v[0][1] + nz * v[0][2]);
        float[] plane = null;
        // Linear search; the first plane within TOLERANCE takes the polygon.
        for (int i = 0; i < planes.size() && plane == null; i++) {
            float[] p = (float[]) planes.get(i);
            if (Math.abs(p[0] - nx) < TOLERANCE && Math.abs(p[1] - ny) < TOLERANCE && Math.abs(p[2] - nz) < TOLERANCE
                    && Math.abs(p[3] - d) < TOLERANCE) {
                plane = p;
            }
        }
        if (plane == null) {
            plane = new float[] { nx, ny, nz, d, Float.MAX_VALUE, -Float.MAX_VALUE, Float.MAX_VALUE, -Float.MAX_VALUE };
            planes.add(plane);
        }
        for (int i = 0; i < v.length; i++) {
            plane[4] = Math.min(plane[4], v[i][0]);
            plane[5] = Math.max(plane[5], v[i][0]);
            plane[6] = Math.min(plane[6], v[i][2]);
            plane[7] = Math.max(plane[7], v[i][2]);
        }
    }

    /** The ground faces (Face). */
    public Vector getFaces() {
        return faces;
    }

    /** The named points (MeshPoint). */
    public Vector getMeshPoints() {
        return meshPoints;
    }
}
