package app.physics.collision;

/**
 * Marks a body that is stepped by the physics loop rather than by its own timer.
 */
public interface Steppable {
}
