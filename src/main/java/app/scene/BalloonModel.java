/*
 * Describes a balloon by model file name and integer coordinates, all fixed at construction. Its
 * settings string joins them with commas, e.g. "Balloon3.obj,10,5,-3" for name Balloon3.obj at
 * (10, 5, -3).
 */
package app.scene;

/**
 * A balloon of the balloon training: its model file (e.g. "Balloon3.obj", in the balloon folder)
 * and a whole-metre position. Balloons are not stored in scene files.
 */
public final class BalloonModel extends Model3D {

	private final String name;
	private final int x;
	private final int y;
	private final int z;

	public BalloonModel(String name, int x, int y, int z) {
		this.name = name;
		this.x = x;
		this.y = y;
		this.z = z;
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public String getType() {
		return "Balloon";
	}

	/** @return "name,x,y,z" */
	@Override
	public String getSettingsString() {
		return name + "," + x + "," + y + "," + z;
	}
}
