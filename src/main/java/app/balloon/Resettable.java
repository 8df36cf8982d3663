/*
 * A one-method contract: update puts the implementer back into its starting state.
 */
package app.balloon;

/**
 * Something that can be put back to its start: the balloon training puts its balloons back on the
 * ground and hangs their strings on them again.
 */
public interface Resettable {

	void update();
}
