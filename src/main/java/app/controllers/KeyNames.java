/*
 * A stateless singleton around KeyEvent.getKeyText. The text comes from AWT and can depend on the
 * platform's locale. It therefore suits display, not storing bindings.
 */
package app.controllers;

import java.awt.event.KeyEvent;

/**
 * Display names of the keys the keyboard map binds to channels (AWT key codes, as MappingDialog
 * stores them).
 */
public final class KeyNames {

	private static KeyNames instance = null;

	private KeyNames() {
	}

	public static synchronized KeyNames getInstance() {
		if (instance == null) {
			instance = new KeyNames();
		}
		return instance;
	}

	/** The key's name, such as "F5" or "A". */
	public final String getKeyName(int keyCode) {
		return KeyEvent.getKeyText(keyCode);
	}
}
