package app.physics.collision;

/**
 * Something a body can be in contact with through a rope or string (see Body).
 */
public interface Collider {
}
