/*
 * Immutable description of one static collision object, as ModelData makes it from an "@Type"
 * group. It only holds values and checks none of them.
 */
package app.world;

import org.openmali.vecmath2.Vector3f;

/**
 * A named point of a level model: a static collision object with position, rotation (radians),
 * scale, half extents, material values and shape type (e.g. "Box").
 */
public final class MeshPoint {

    /**
     * The vectors are stored as passed and returned by the getters without copying, so a caller
     * that changes one changes this point.
     */
    private final Vector3f position;
    private final Vector3f rotation;
    private final Vector3f scale;
    /**
     * Half sizes per axis. ModelData sets them to half the bounding-box size, so a box running
     * from x 1 to x 3 gets centre 2 and extent 1.
     */
    private final Vector3f extent;
    private final float mass;
    private final float friction;
    private final float restitution;
    private final float damping;
    private final String shapeType;

    public MeshPoint(Vector3f position, Vector3f rotation, Vector3f scale, Vector3f extent, float mass,
            float friction, float restitution, float damping, String shapeType) {
        this.position = position;
        this.rotation = rotation;
        this.scale = scale;
        this.extent = extent;
        this.mass = mass;
        this.friction = friction;
        this.restitution = restitution;
        this.damping = damping;
        this.shapeType = shapeType;
    }

    public Vector3f getPosition() {
        return position;
    }

    public Vector3f getRotation() {
        return rotation;
    }

    public Vector3f getScale() {
        return scale;
    }

    public Vector3f getExtent() {
        return extent;
    }

    public float getMass() {
        return mass;
    }

    public float getFriction() {
        return friction;
    }

    public float getRestitution() {
        return restitution;
    }

    public float getDamping() {
        return damping;
    }

    public String getShapeType() {
        return shapeType;
    }
}
