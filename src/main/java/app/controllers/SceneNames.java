package app.controllers;

import java.awt.event.KeyEvent;

/**
 * Display names of the keys the keyboard map binds to channels (AWT key codes, as MappingDialog
 * stores them).
 */
public final class SceneNames {

	private static SceneNames instance = null;

	private SceneNames() {
	}

	public static synchronized SceneNames getInstance() {
		if (instance == null) {
			instance = new SceneNames();
		}
		return instance;
	}

	/** The key's name, such as "F5" or "A". */
	public final String getSceneName(int keyCode) {
		return KeyEvent.getKeyText(keyCode);
	}
}
