/*
 * Holds one remote pilot's state as plain public fields that callers fill in. The constructor sets
 * nothing, so every reference starts null and modelMissing starts false.
 */
package app.net.session;

import app.scene.SceneObject;

/**
 * One remote player of the session: his description, his newest status and his helicopter in the
 * scene (null while not loaded).
 */
public final class PilotEntry {
	public PlayerInfo info;
	public StatusHolder statusHolder;
	public SceneObject sceneObject;
	// true if the helicopter is not available on this computer
	public boolean modelMissing;

	public PilotEntry() {
	}
}
