package app.physics.collision;

/**
 * A body whose ground contact ContactManager.getContact computes.
 */
public interface Contactable {
}
