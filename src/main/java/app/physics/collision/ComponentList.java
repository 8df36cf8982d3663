/*
 * Exposes a compound body's parts by index, from zero to getPartCount() minus one.
 */
package app.physics.collision;

/**
 * A body made of several collidable parts, each registered with ContactManager on its own.
 */
public interface ComponentList {

    int getPartCount();

    Collidable getPart(int index);
}
