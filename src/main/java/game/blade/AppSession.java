/*
 * Keeps a static reference to the HUD's stick display so other code can centre its sticks or make
 * it read its configuration again. Until a widget registers itself, both calls do nothing.
 */
package game.blade;

import app.hud.DualStickWidget;

/**
 * The running simulation session as seen by the HUD: it knows the live stick display, so that a
 * new stick display configuration takes effect without a restart.
 */
public final class AppSession {

	private static final AppSession instance = new AppSession();

	/**
	 * The stick display on the HUD, null until one has been created.
	 */
	private static DualStickWidget stickWidget = null;

	private AppSession() {
	}

	public static AppSession getInstance() {
		return instance;
	}

	/**
	 * Registers the live stick display; called by the widget when it is created.
	 */
	public static void setStickWidget(DualStickWidget widget) {
		stickWidget = widget;
	}

	public static DualStickWidget getStickWidget() {
		return stickWidget;
	}

	/**
	 * Centres both sticks of the stick display.
	 */
	public static void reset() {
		// The field is read once into a local, so a setStickWidget call from another thread
		// between the null check and the call cannot slip a null in. All four stick values become
		// 0.
		DualStickWidget widget = stickWidget;
		if (widget != null)
			widget.setStickValues(0, 0, 0, 0);
	}

	/**
	 * Makes the stick display read sticks.xml again.
	 */
	public static void reload() {
		DualStickWidget widget = stickWidget;
		if (widget != null)
			widget.reloadConfig();
	}
}
