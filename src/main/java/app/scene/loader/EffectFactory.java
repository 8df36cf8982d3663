/*
 * Builds an explosion effect when the application has effects enabled and returns null otherwise,
 * so callers must check the result before use. init runs before the fixed settings are applied:
 * speed 1, start 0, full alpha, 100 particles, lifetime 10.
 */
package app.scene.loader;

import app.demo.session.AppContext;
import app.effect.Explosion;

public final class EffectFactory {

    public static Explosion create( final String name, final AppContext app, final boolean billBoard, final boolean highQuality, final float explosionScale ) {
        final Explosion effectNode;

        if ( app.isEffectsEnabled() ) {
            effectNode = new Explosion( name, billBoard, highQuality, explosionScale );

            effectNode.init();
            effectNode.setSpeed(1f);
            effectNode.setStartTime(0f);
            effectNode.setAlpha(1.0f);
            effectNode.setParticleCount(100f);
            effectNode.setLifetime(10f);
        } else {
            effectNode = null;
        }

        return effectNode;
    }

}
