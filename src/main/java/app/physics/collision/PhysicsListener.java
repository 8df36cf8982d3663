package app.physics.collision;

/**
 * Receives the events of a rope (see Body.setListener).
 */
public interface PhysicsListener {
}
