/*
 * A positioned bang: WavPlayer does the playing, this class keeps a private copy of the position,
 * and applyCollisions only triggers play().
 */
package app.effects;

import app.sound.WavPlayer;

/**
 * A bang at a place in the scene, e.g. a bursting balloon.
 */
public class Explosion extends WavPlayer {

    private final float[] position = new float[3];

    public Explosion(String file, boolean spatial, boolean loop, float volume) {
        super(file, spatial, loop, volume);
    }

    public void setPosition(float[] position) {
        // Copies x, y and z, so later changes to the caller's array do not move the bang; an array
        // shorter than three throws.
        System.arraycopy(position, 0, this.position, 0, 3);
    }

    public float[] getPosition() {
        return position.clone();
    }

    /** Sets the bang off at the last position. */
    public void applyCollisions() {
        play();
    }
}
