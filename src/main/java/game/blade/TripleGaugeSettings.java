package game.blade;

/**
 * Settings of the triple gauge widget. The widget has no settings of its own yet.
 */
public final class TripleGaugeSettings {
}
