/*
 * Mutable record of one level part, filled field by field. The initializers give unit scale,
 * friction 0.5 and texture scale 1; every other field starts at zero, false or null. Each entry
 * gets its own Vector3f objects, so changing one entry's position changes no other entry.
 */
package app.world;

import org.openmali.vecmath2.Vector3f;

/**
 * One part of a level, read by LevelFile from a Part element; EnvironmentLoader makes an Emitter
 * of it.
 */
public final class LevelEntry {

    /** The part's OBJ file, relative to the level's folder under the temp path. */
    public String fileName;

    public String name;

    /** Position (m). */
    public Vector3f position = new Vector3f();

    /** Rotation about x, y and z (degrees). */
    public Vector3f rotation = new Vector3f();

    /** Scale per axis. */
    public Vector3f scale = new Vector3f(1f, 1f, 1f);

    /** Mass (kg); 0 for a static part. */
    public float mass;

    /** Largest extent (m) the model is scaled to before scale applies; 0 keeps its own size. */
    public float size;

    /** Whether bodies collide with the part (it then counts for the ground height). */
    public boolean collidable;

    public boolean shadowed;

    public boolean transparent;

    public float friction = 0.5f;

    public float bounce;

    public float windFactor;

    public float textureScale = 1f;

    /** Distance (m) beyond which the part may be left out of rendering; 0 means never. */
    public float lodDistance;
}
