/*
 * Lets ropes hang on a collidable body; the flip flag picks which rope end is attached.
 */
package app.physics.collision;

/**
 * A collidable that ropes can be attached to.
 */
public interface Collidable2 extends Collidable {

    /**
     * Attaches a rope; with flip false the rope's end hangs on this body (its pull comes from
     * Body.accumulateContact), with flip true its start (Body.accumulateFlippedContact).
     */
    void attachBody(Body body, boolean flip);

    /**
     * Undoes attachBody for the given rope.
     */
    void detachBody(Body body);
}
