// Stand-in for a Xith3D Wavefront OBJ model loader (org.xith3d.loaders.models), written for this project (nothing is drawn).
package org.xith3d.loaders.models;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.xith3d.scenegraph.Appearance;
import org.xith3d.scenegraph.Shape3D;
import org.xith3d.scenegraph.TriangleArray;

/**
 * Reads the geometry of a Wavefront OBJ file. Uses "v" (vertices), "f" (faces, triangulated as
 * fans; index forms i, i/t, i//n, i/t/n, negative = relative to the vertices read so far) and
 * "g"/"o" (start of a group). Each group with faces becomes one Shape3D named after the group
 * (full rest of the line; faces before any group go to "default"; repeated names are merged),
 * holding a TriangleArray of its face vertices and a fresh Appearance. Everything else
 * (vt, vn, usemtl, mtllib, s, l, ...) is ignored.
 */
public class OBJLoader {
    public static final String DEFAULT_GROUP = "default";

    private OBJLoader() {}

    /** @throws IOException if the file is missing, unreadable or malformed */
    public static Model load(String path) throws IOException {
        File f = new File(path);
        if (!f.isFile()) throw new java.io.FileNotFoundException(path);
        try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
            Model m = load(r);
            m.setName(f.getName());
            return m;
        } catch (java.nio.charset.MalformedInputException e) {
            // not UTF-8: read as Latin-1 instead
            try (Reader r = Files.newBufferedReader(f.toPath(), StandardCharsets.ISO_8859_1)) {
                Model m = load(r);
                m.setName(f.getName());
                return m;
            }
        }
    }

    /** Reads OBJ text from the reader (not closed here). */
    public static Model load(Reader source) throws IOException {
        BufferedReader in = source instanceof BufferedReader ? (BufferedReader) source : new BufferedReader(source);
        List<float[]> vertices = new ArrayList<float[]>();
        Map<String, FloatList> groups = new LinkedHashMap<String, FloatList>();
        String group = DEFAULT_GROUP;
        String line;
        int lineNo = 0;
        while ((line = in.readLine()) != null) {
            lineNo++;
            int hash = line.indexOf('#');
            if (hash >= 0) line = line.substring(0, hash);
            line = line.trim();
            if (line.isEmpty()) continue;
            String[] t = line.split("\\s+");
            try {
                switch (t[0]) {
                    case "v":
                        vertices.add(new float[] { Float.parseFloat(t[1]), Float.parseFloat(t[2]), Float.parseFloat(t[3]) });
                        break;
                    case "g":
                    case "o":
                        group = t.length > 1 ? line.substring(t[0].length()).trim() : DEFAULT_GROUP;
                        break;
                    case "f": {
                        int n = t.length - 1;
                        if (n < 3) throw new IOException("face with fewer than 3 vertices");
                        int[] idx = new int[n];
                        for (int i = 0; i < n; i++) idx[i] = resolve(t[i + 1], vertices.size());
                        FloatList out = groups.computeIfAbsent(group, k -> new FloatList());
                        for (int i = 1; i + 1 < n; i++) {
                            out.add(vertices.get(idx[0]));
                            out.add(vertices.get(idx[i]));
                            out.add(vertices.get(idx[i + 1]));
                        }
                        break;
                    }
                    default:
                        break;
                }
            } catch (NumberFormatException | ArrayIndexOutOfBoundsException e) {
                throw new IOException("OBJ line " + lineNo + ": cannot read \"" + line + "\"", e);
            } catch (IOException e) {
                throw new IOException("OBJ line " + lineNo + ": " + e.getMessage(), e);
            }
        }
        Model model = new Model();
        for (Map.Entry<String, FloatList> g : groups.entrySet()) {
            // Each shape gets a new, empty Appearance in this stub, whereas the Xith3D OBJ loader
            // builds appearances from the materials named by mtllib and usemtl.
            Shape3D shape = new Shape3D(new TriangleArray(g.getValue().toArray()), new Appearance());
            shape.setName(g.getKey());
            model.addShape(shape);
        }
        return model;
    }

    /** 0-based vertex index of a face token ("i", "i/t", "i//n", "i/t/n"; negative = relative). */
    private static int resolve(String token, int count) throws IOException {
        int slash = token.indexOf('/');
        int i = Integer.parseInt(slash < 0 ? token : token.substring(0, slash));
        int idx = i > 0 ? i - 1 : count + i;
        if (i == 0 || idx < 0 || idx >= count) throw new IOException("vertex index " + i + " out of range");
        return idx;
    }

    private static final class FloatList {
        private float[] data = new float[96];
        private int size;

        void add(float[] v) {
            if (size + 3 > data.length) data = java.util.Arrays.copyOf(data, data.length * 2);
            data[size++] = v[0]; data[size++] = v[1]; data[size++] = v[2];
        }

        float[] toArray() { return java.util.Arrays.copyOf(data, size); }
    }
}
