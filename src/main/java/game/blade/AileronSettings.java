package game.blade;

/**
 * Settings of the aileron widget. The widget has no settings of its own yet.
 */
public final class AileronSettings {
}
