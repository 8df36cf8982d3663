package app.physics.collision;

import app.scene.debris.Debris;

/**
 * Receives the events of a rope (see Body.setListener): the helicopter caught the rope, a balloon
 * on it burst or flew off.
 */
public interface PhysicsListener {

    /** The rope now hangs on the body (its end at the body's surface point nearest its middle). */
    void attachBalloon(Body rope, Collidable2 body);

    /** The rope let go of the body (null: of nothing in particular). */
    void detachBalloon(Body rope, Collidable2 body);

    /** A balloon is gone. */
    void decrementTimer();

    /** The balloon burst where it is now. */
    void updateSensor(Debris balloon);
}
