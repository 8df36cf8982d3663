/*
 * Lets ropes and similar objects run one step per frame after the bodies move.
 */
package app.physics.collision;

/**
 * Something ContactManager.update advances once per frame, after the collidables.
 */
public interface PhysicsUpdatable {

    void update();
}
