/*
 * Holds one immutable collision object of a level model; the constructor sets every field once.
 * Only getTopAt reads the fields, and it treats the object as an axis-aligned box, ignoring its
 * rotation, material values and shape type.
 */
package app.physics.collision;

/**
 * A static collision object of a level model (a mesh point): position, rotation (radians),
 * scale and half extents, the material values and the shape type. The height map treats it as
 * the axis-aligned box position ± extent·scale.
 */
public final class Vertex {

    public final float x, y, z;
    public final float rotationX, rotationY, rotationZ;
    public final float scaleX, scaleY, scaleZ;
    public final float extentX, extentY, extentZ;
    public final float mass, friction, restitution, damping;
    public final String shapeType;

    public Vertex(float x, float y, float z, float rotationX, float rotationY, float rotationZ,
            float scaleX, float scaleY, float scaleZ, float extentX, float extentY, float extentZ,
            float mass, float friction, float restitution, float damping, String shapeType) {
        this.x = x;
        this.y = y;
        this.z = z;
        this.rotationX = rotationX;
        this.rotationY = rotationY;
        this.rotationZ = rotationZ;
        this.scaleX = scaleX;
        this.scaleY = scaleY;
        this.scaleZ = scaleZ;
        this.extentX = extentX;
        this.extentY = extentY;
        this.extentZ = extentZ;
        this.mass = mass;
        this.friction = friction;
        this.restitution = restitution;
        this.damping = damping;
        this.shapeType = shapeType;
    }

    /** The top of the box over (px, pz), or NaN if the point is not over it. */
    public float getTopAt(float px, float pz) {
        // Edges count as inside, and abs keeps negative extents or scales from inverting the test;
        // with x = 0, extentX = 1 and scaleX = 2 the box covers px from −2 to 2.
        if (Math.abs(px - x) <= Math.abs(extentX * scaleX) && Math.abs(pz - z) <= Math.abs(extentZ * scaleZ)) {
            return y + Math.abs(extentY * scaleY);
        }
        // NaN lets callers tell a point outside every box from a real height of zero.
        return Float.NaN;
    }
}
