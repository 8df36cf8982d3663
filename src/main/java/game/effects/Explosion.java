/*
 * Extends WavPlayer with two stored points and reports their midpoint as the place the sound comes
 * from.
 */
package game.effects;

import app.sound.WavPlayer;

/**
 * A sound of a rotor blade: a WavPlayer that also knows where on the blade it sounds (between the
 * blade's base and tip).
 */
public class Explosion extends WavPlayer {

    private final float[] base = new float[3];

    private final float[] tip = new float[3];

    public Explosion(String file, boolean spatial, boolean loop, float volume) {
        super(file, spatial, loop, volume);
    }

    public void setBasePosition(float[] position) {
        // Copies the first three values, so the caller may reuse its array; an array shorter than
        // three throws.
        System.arraycopy(position, 0, base, 0, 3);
    }

    public void setTipPosition(float[] position) {
        System.arraycopy(position, 0, tip, 0, 3);
    }

    /** The middle between base and tip, where the sound is heard from. */
    public float[] getPosition() {
        // Returns a new array on every call. For example, base (0, 0, 0) and tip (2, 0, 4) give
        // (1, 0, 2).
        return new float[] { (base[0] + tip[0]) / 2, (base[1] + tip[1]) / 2, (base[2] + tip[2]) / 2 };
    }
}
