/*
 * Describes a utility object by model file, type and position. The constructor copies the
 * coordinates into its own array, and getPosition hands out that array itself, so changes through
 * it reach getSettingsString.
 */
package app.scene;

/**
 * A utility object of a scene: its model file relative to the utils folder (e.g. "Box/Box.obj"),
 * its type (Box, DynamicBox, DynamicBall, Pylon, Heliport, ActiveHeliport) and its position.
 */
public final class UtilityEntry extends Model3D {

	private final String file;
	private final String type;
	private final float[] position;

	public UtilityEntry(String file, String type, float x, float y, float z) {
		this.file = file;
		this.type = type;
		this.position = new float[] { x, y, z };
	}

	public String getFile() {
		return file;
	}

	@Override
	public String getName() {
		return file;
	}

	@Override
	public String getType() {
		return type;
	}

	/** @return the live array {x, y, z} */
	public float[] getPosition() {
		return position;
	}

	/** @return "file,x,y,z", the form LevelLoader reads from the &lt;type&gt;ToLoad&lt;n&gt; keys */
	@Override
	public String getSettingsString() {
		// Float concatenation gives e.g. "Box/Box.obj,1.0,0.0,2.5" for file Box/Box.obj at (1, 0,
		// 2.5).
		return file + "," + position[0] + "," + position[1] + "," + position[2];
	}
}
