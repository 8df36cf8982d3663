/*
 * Describes a helicopter by its .obj path. getName, getSource and getSettingsString all return
 * that same path, and getType and getOptions always return TYPE. The replay and remote flags are
 * only stored and returned, and nothing here acts on them.
 */
package app.scene;

/**
 * A helicopter model: its .obj path relative to the models folder, e.g.
 * "helicopter/Logo600/Logo600.obj".
 */
public final class ObjModel extends Model3D {

	/** The type and the loading options of every helicopter. */
	public static final String TYPE = "Helicopter";

	private final String objPath;
	private final boolean replay;
	private final boolean remote;

	/**
	 * @param objPath .obj path relative to the models folder
	 * @param replay true for the model of a replay overlay
	 * @param remote true for the model of a remote pilot
	 */
	public ObjModel(String objPath, boolean replay, boolean remote) {
		// Each field is set once here and never changed.
		this.objPath = objPath;
		this.replay = replay;
		this.remote = remote;
	}

	/** @return the .obj path, which ModelFactory.load takes */
	@Override
	public String getName() {
		return objPath;
	}

	/** @return the .obj path */
	public String getSource() {
		return objPath;
	}

	/** @return the options ModelFactory.load takes with the path: the type */
	public String getOptions() {
		return TYPE;
	}

	@Override
	public String getType() {
		return TYPE;
	}

	/** @return the .obj path, the HelicopterToLoad value */
	@Override
	public String getSettingsString() {
		return objPath;
	}

	public boolean isReplay() {
		return replay;
	}

	public boolean isRemote() {
		return remote;
	}
}
