/*
 * Immutable record of one merged ground plane, as ModelData builds it. The normal array is stored
 * as given and returned as is, so a caller that changes it changes the face.
 */
package app.world;

/**
 * A ground plane of a level model: normal·p + distance = 0 for the points p on it, with the unit
 * normal pointing up out of the ground. width and depth are its extent along x and z.
 */
public final class Face {

    private final float[] normal;

    private final float distance;

    private final float width;

    private final float depth;

    public Face(float[] normal, float distance, float width, float depth) {
        this.normal = normal;
        this.distance = distance;
        this.width = width;
        this.depth = depth;
    }

    public float[] getNormal() {
        return normal;
    }

    public float getDistance() {
        return distance;
    }

    public float getWidth() {
        return width;
    }

    public float getDepth() {
        return depth;
    }
}
