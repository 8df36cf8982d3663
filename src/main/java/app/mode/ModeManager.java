/*
 * Process-wide holder of the current NetworkMode with change notification. activate and deactivate
 * change the field under the instance lock but call listeners only after releasing it, so a
 * listener may call back into the manager. The copy-on-write list lets listeners be added or
 * removed while a notification runs.
 */
package app.mode;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the current mode and tells every listener when it changes. Activating the current mode
 * again changes nothing and notifies nobody; deactivating a mode that is not the current one is
 * ignored.
 */
public final class ModeManager {

	private static ModeManager instance = null;

	private final CopyOnWriteArrayList<ModeListener> listeners = new CopyOnWriteArrayList<ModeListener>();

	private NetworkMode mode = NetworkMode.OFFLINE;

	private ModeManager() {
	}

	public static synchronized ModeManager getInstance() {
		if (instance == null) {
			instance = new ModeManager();
		}
		return instance;
	}

	/** Adds the listener once. */
	public final void addListener(ModeListener listener) {
		if (listener != null) {
			listeners.addIfAbsent(listener);
		}
	}

	public final void removeListener(ModeListener listener) {
		listeners.remove(listener);
	}

	public final synchronized NetworkMode getMode() {
		return mode;
	}

	/** Makes the mode current and notifies the listeners, unless it is current already. */
	public final void activate(NetworkMode newMode) {
		synchronized (this) {
			if (newMode == null || newMode == mode) {
				return;
			}
			mode = newMode;
		}
		// Fired outside the lock, so two changes on different threads may reach listeners in
		// either order.
		fire(newMode);
	}

	/** Returns to OFFLINE if the given mode is the current one. */
	public final void deactivate(NetworkMode oldMode) {
		synchronized (this) {
			// If another mode became current meanwhile, nothing happens, so a late deactivate
			// cannot undo a newer activate.
			if (oldMode != mode || mode == NetworkMode.OFFLINE) {
				return;
			}
			mode = NetworkMode.OFFLINE;
		}
		fire(NetworkMode.OFFLINE);
	}

	private void fire(NetworkMode newMode) {
		for (ModeListener listener : listeners) {
			listener.onModeChanged(newMode);
		}
	}
}
