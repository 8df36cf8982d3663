/*
 * Lists the three kinds of content a save can target.
 */
package app.ui.dialog;

/**
 * What SaveDialog saves: a flight, a scene or the stick curves.
 */
public enum SaveType {
	FLIGHT, SCENE, STICK_CURVE
}
