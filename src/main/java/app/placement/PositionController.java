package app.placement;

/**
 * Receives the outcome of PositionDialog: the typed position, or that nothing was placed.
 */
public interface PositionController {

	/**
	 * OK was pressed.
	 * 
	 * @param name the name of the object to place
	 * @param type the type of the object to place
	 * @param position x, y and z
	 */
	void applyPosition(String name, String type, float[] position);

	/** Cancel was pressed or the window was closed. */
	void onCancel();
}
