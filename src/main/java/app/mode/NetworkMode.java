/*
 * The values ModeManager holds and passes to every ModeListener.
 */
package app.mode;

/**
 * The mode the simulation runs in. OFFLINE is the default that ModeManager returns to.
 */
public enum NetworkMode {
	OFFLINE,
	ONLINE_CLIENT,
	ONLINE_SERVER,
	VIDEO,
	TRAINING_WITH_OBJECTS
}
