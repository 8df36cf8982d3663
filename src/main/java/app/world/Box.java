/*
 * Plain mutable holder with public fields; nothing here checks or derives them.
 */
package app.world;

/**
 * A collision point of the level: centre, radius and height.
 */
public final class Box {

    public float x;

    public float y;

    public float z;

    public float radius;

    public float height;
}
