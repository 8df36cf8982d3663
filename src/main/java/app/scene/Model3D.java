package app.scene;

/**
 * What a scene object is made from, as stored in a scene file (LevelLoader) or handed to the
 * loaders: a name, a type and the value of its settings entry.
 */
public abstract class Model3D {

	/** @return the model's file, relative to its root folder */
	public abstract String getName();

	/** @return the object type, e.g. "Helicopter" or "Box" */
	public abstract String getType();

	/** @return the value LevelLoader stores for this object and reads back */
	public abstract String getSettingsString();
}
