package app.physics.collision;

/**
 * A dynamic body that ContactManager steps each frame (see ContactManager.update).
 */
public interface Collidable {
}
