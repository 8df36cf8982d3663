/*
 * Holds two separate pieces of menu state: the SettingsModel the last choice was loaded from and
 * the window a choice is being applied from. Both start null and are plain field writes. attach
 * and detach both just overwrite the window field, so detach(null) is what clears it.
 */
package app.menu;

import java.awt.Window;

/**
 * Knows which content list is the current one and, while a chooser applies its choice, which
 * window that chooser is (so that messages about the choice can be shown on top of it).
 */
public final class SettingsController {

	private SettingsModel currentSettings = null;

	private Window attached = null;

	/** The list the last choice was loaded from, or null. */
	public final SettingsModel getCurrentSettings() {
		return currentSettings;
	}

	public final void setCurrentSettings(SettingsModel settings) {
		currentSettings = settings;
	}

	/** Makes the given window the one a choice is being applied from. */
	public final void attach(Window window) {
		attached = window;
	}

	/** Replaces the attached window by the given one, usually null. */
	public final void detach(Window window) {
		attached = window;
	}

	/** The window a choice is being applied from, or null. */
	public final Window getAttached() {
		return attached;
	}
}
