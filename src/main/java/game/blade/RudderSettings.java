package game.blade;

/**
 * Settings of the rudder widget. The widget has no settings of its own yet.
 */
public final class RudderSettings {
}
