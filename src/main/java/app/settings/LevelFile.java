/*
 * Reads every setting of a level file once, in the constructor, into final fields, so the parsed
 * values outlive the XML document. Relative names in the file are resolved against a folder
 * computed first. That folder is under the temp path for environment resources, else the file's
 * own parent directory. Scalar tags come from XmlConfig getters with defaults, and repeatable tags
 * are collected in one pass over root's children, keeping file order. Private helpers parse comma
 * lists leniently, turning bad text into defaults. The getters hand out copies of the vector and
 * points, but the live Vectors of paths and parts.
 */
package app.settings;

import app.paths.ResourcePaths;
import app.world.LevelEntry;

import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import org.jdom.Element;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Vector3f;

/**
 * The level file of an environment (resources/environments/&lt;type&gt;/&lt;name&gt;/&lt;name&gt;.xml).
 * File names in it are relative to the level's folder under the temp path (for
 * ".../environments/SkyBox1024/Dietersdorf/Dietersdorf.xml" that is
 * "files/temp/SkyBox1024/Dietersdorf/"), where EnvironmentLoader also finds the sky box faces and
 * the parts. Tags (all optional):
 * <pre>
 * Name                 display name
 * BaseHeight           ground height (m), default 0
 * EyeHeight            pilot eye height (m), default 1.7
 * SpawnCollision       true/false, default true
 * FallEnabled          true/false: bodies may fall beyond HalfWidth/HalfDepth, default false
 * HalfWidth, HalfDepth half size of the flying field (m), default 500
 * Floor                "width,depth": a floor plane at BaseHeight
 * Model                a level model (see app.world.ModelData); repeatable
 * Sound                ambient sound (.wav or .ogg)
 * LightDirection       "x,y,z", default (-1,-1,-1)
 * StartPosition        "x,y,z"; repeatable, one per car id (the first is the default)
 * LandCollisionPoint   "x,y,z"; repeatable
 * Part                 attributes name, file, position "x,y,z", rotation "x,y,z" (degrees),
 *                      scale "x,y,z" or "s", mass, size, collidable, shadowed, transparent,
 *                      friction, bounce, windFactor, textureScale, lodDistance; repeatable
 * </pre>
 * Everything is read in the constructor, so all getters still answer after release().
 */
public final class LevelFile extends XmlConfig {

    /**
     * Model and Sound names are joined to this by plain string concatenation, with no separator
     * added here.
     */
    private final String folder;
    private final float baseHeight;
    private final float eyeHeight;
    private final boolean spawnCollision;
    private final boolean fallEnabled;
    private final float halfWidth;
    private final float halfDepth;
    /**
     * True only when Floor held at least two valid numbers; width and depth are then its first two
     * values, otherwise both are 0.
     */
    private final boolean floor;
    private final float floorWidth;
    private final float floorDepth;
    private final String soundFile;
    private final Vector3f lightDirection;
    private final Vector modelPaths = new Vector();
    private final Vector startPositions = new Vector();
    private final Vector landCollisionPoints = new Vector();
    private final Vector parts = new Vector();

    public LevelFile(String path) {
        super(path);
        String stripped = ResourcePaths.stripEnvironmentPrefix(path);
        // If stripEnvironmentPrefix returns the path unchanged, the file's own folder is used.
        // Otherwise the remainder's folder is placed under the temp path.
        folder = stripped.equals(path) ? ResourcePaths.getParentDirectory(path)
                : ResourcePaths.getTempPath() + ResourcePaths.getParentDirectory(stripped);

        baseHeight = getFloat("BaseHeight", false, 0f);
        eyeHeight = getFloat("EyeHeight", false, 1.7f);
        spawnCollision = getBoolean("SpawnCollision", true);
        fallEnabled = getBoolean("FallEnabled", false);
        halfWidth = getFloat("HalfWidth", false, 500f);
        halfDepth = getFloat("HalfDepth", false, 500f);
        // A bad number anywhere in Floor makes parse return null, so the whole floor is dropped,
        // not just one axis.
        float[] size = parse(getString("Floor", false, null));
        floor = size != null && size.length >= 2;
        floorWidth = floor ? size[0] : 0f;
        floorDepth = floor ? size[1] : 0f;
        String sound = getString("Sound", false, null);
        // An empty Sound tag counts as none, so folder alone is never returned as a sound path.
        soundFile = (sound == null || sound.length() == 0) ? null : folder + sound;
        Vector3f light = toVector(getString("LightDirection", false, null), -1f);
        // An absent or bad tag already yields (-1,-1,-1) from toVector. A zero-length vector like
        // "0,0,0" gives no direction, so it falls back to the same default.
        lightDirection = light.length() > 0f ? light : new Vector3f(-1f, -1f, -1f);

        // A single pass over all direct children keeps each repeatable tag in file order, which
        // getStartPosition and getLandCollisionPoints rely on to map car ids to entries.
        for (Iterator it = root.getChildren().iterator(); it.hasNext();) {
            Element e = (Element) it.next();
            String text = e.getTextTrim();
            if (e.getName().equals("Model")) {
                modelPaths.add(folder + text);
            } else if (e.getName().equals("StartPosition")) {
                // A missing or bad position becomes the origin rather than being skipped, so list
                // indexes stay aligned with car ids.
                startPositions.add(new Point3f(toVector(text, 0f)));
            } else if (e.getName().equals("LandCollisionPoint")) {
                landCollisionPoints.add(new Point3f(toVector(text, 0f)));
            } else if (e.getName().equals("Part")) {
                parts.add(readPart(e));
            }
        }
    }

    private static LevelEntry readPart(Element e) {
        LevelEntry part = new LevelEntry();
        part.name = e.getAttributeValue("name");
        part.fileName = e.getAttributeValue("file");
        part.position = toVector(e.getAttributeValue("position"), 0f);
        part.rotation = toVector(e.getAttributeValue("rotation"), 0f);
        // Scale defaults to 1 on each axis, and a single value such as "2" scales uniformly
        // through toVector.
        part.scale = toVector(e.getAttributeValue("scale"), 1f);
        part.mass = number(e, "mass", 0f);
        part.size = number(e, "size", 0f);
        // Any value other than "true" in any letter case, including a missing attribute, reads as
        // false.
        part.collidable = "true".equalsIgnoreCase(e.getAttributeValue("collidable"));
        part.shadowed = "true".equalsIgnoreCase(e.getAttributeValue("shadowed"));
        part.transparent = "true".equalsIgnoreCase(e.getAttributeValue("transparent"));
        // The part's current field is passed as the fallback, so a missing or bad attribute keeps
        // LevelEntry's own default for friction, bounce, windFactor, textureScale and lodDistance.
        part.friction = number(e, "friction", part.friction);
        part.bounce = number(e, "bounce", part.bounce);
        part.windFactor = number(e, "windFactor", part.windFactor);
        part.textureScale = number(e, "textureScale", part.textureScale);
        part.lodDistance = number(e, "lodDistance", part.lodDistance);
        return part;
    }

    private static float number(Element e, String attribute, float defaultValue) {
        try {
            // Catching Exception covers both a missing attribute, where trim on null fails, and
            // unparsable text.
            return Float.parseFloat(e.getAttributeValue(attribute).trim());
        } catch (Exception ex) {
            return defaultValue;
        }
    }

    /** Comma-separated floats, or null for null text or a bad number. */
    private static float[] parse(String text) {
        if (text == null) {
            return null;
        }
        StringTokenizer tokens = new StringTokenizer(text, ",");
        // An empty or all-comma text yields an empty array rather than null; toVector treats that
        // the same as missing text.
        float[] values = new float[tokens.countTokens()];
        try {
            for (int i = 0; i < values.length; i++) {
                values[i] = Float.parseFloat(tokens.nextToken().trim());
            }
        } catch (NumberFormatException ex) {
            return null;
        }
        return values;
    }

    /** "x,y,z", or one value for all three; defaultValue on each axis for missing or bad text. */
    private static Vector3f toVector(String text, float defaultValue) {
        float[] v = parse(text);
        if (v == null || v.length == 0) {
            return new Vector3f(defaultValue, defaultValue, defaultValue);
        }
        // With one or two values only the first is used, so "3,4" gives (3,3,3).
        return v.length < 3 ? new Vector3f(v[0], v[0], v[0]) : new Vector3f(v);
    }

    /** Base height (m): the first height parameter of WorldBuilder.load. */
    public float getBaseHeight() {
        return baseHeight;
    }

    /** Eye height (m): the eye parameter of WorldBuilder.load. */
    public float getEyeHeight() {
        return eyeHeight;
    }

    /** The spawnCollision parameter of WorldBuilder.load. */
    public boolean isSpawnCollision() {
        return spawnCollision;
    }

    /** The fallEnabled parameter of WorldBuilder.load. */
    public boolean isFallEnabled() {
        return fallEnabled;
    }

    /** Half width (m) of the field: the halfWidth parameter of WorldBuilder.load. */
    public float getHalfWidth() {
        return halfWidth;
    }

    /** Half depth (m) of the field: the halfDepth parameter of WorldBuilder.load. */
    public float getHalfDepth() {
        return halfDepth;
    }

    /** The level models' paths. */
    public Vector getModelPaths() {
        // The live Vector is returned, so a caller's changes alter this LevelFile's list; the same
        // holds for getParts.
        return modelPaths;
    }

    /** The ambient sound's path, or null. */
    public String getSoundFile() {
        return soundFile;
    }

    public boolean hasFloor() {
        return floor;
    }

    public float getFloorWidth() {
        return floorWidth;
    }

    public float getFloorDepth() {
        return floorDepth;
    }

    public Vector3f getLightDirection() {
        // Returns a copy, so callers cannot change the stored direction.
        return new Vector3f(lightDirection);
    }

    /** The start position for that car id, else the first one; null if the file has none. */
    public Point3f getStartPosition(short carId) {
        if (startPositions.isEmpty()) {
            return null;
        }
        // Ids out of range, negative or past the end, fall back to the first entry; e.g. with two
        // positions, car id 5 gets entry 0.
        Point3f p = (Point3f) startPositions.get(carId >= 0 && carId < startPositions.size() ? carId : 0);
        return new Point3f(p);
    }

    /** All land collision points (Point3f) for carId -1, else the one with that index, if any. */
    public Vector getLandCollisionPoints(short carId) {
        if (carId < 0) {
            // Any negative id returns a new Vector of all points; the Point3f objects in it are
            // the stored ones, not copies.
            return new Vector(landCollisionPoints);
        }
        Vector one = new Vector();
        // An id past the end gives an empty Vector, unlike getStartPosition, which falls back to
        // the first entry.
        if (carId < landCollisionPoints.size()) {
            one.add(landCollisionPoints.get(carId));
        }
        return one;
    }

    /** The parts (LevelEntry) in file order. */
    public Vector getParts() {
        return parts;
    }

    /** Drops the XML document; the values read from it stay. */
    public void release() {
        clear();
    }
}
