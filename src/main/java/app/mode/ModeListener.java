package app.mode;

/**
 * Told by ModeManager whenever the mode changes.
 */
public interface ModeListener {
	/** Called with the new mode after every change. */
	void onModeChanged(NetworkMode mode);
}
