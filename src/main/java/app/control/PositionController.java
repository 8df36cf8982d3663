package app.control;

/**
 * Receives the outcome of SkyBoxChooserDialog: the chosen item, or that nothing was chosen.
 */
public interface PositionController {

	/**
	 * OK was pressed on an item.
	 * 
	 * @param path the full path of the item's main file
	 * @param fileName the item's name (for airports: the environment type)
	 * @param root the root folder of the list the item comes from
	 */
	void select(String path, String fileName, String root);

	/** Cancel was pressed or the window was closed. */
	void cancel();
}
