package app.paths;

import org.openmali.vecmath2.Point3f;

/**
 * Keeps the index of the currently selected model and environment and
 * returns the names, folders, class files and sizes belonging to them.
 * A few "is this model known?" checks also live here.
 */
public final class ModelCatalog {
	/**
	 * Index of the current environment: 0 for Dietersdorf, 1 for
	 * Sporthalle.
	 */
	private static int environmentIndex = 0;
	
	/**
	 * Returns the relative name of the current environment.
	 */
	public static String getEnvironmentName() {
		// Any index other than 1 falls back to the name for index 0, so an out-of-range value
		// still yields a name.
		switch (environmentIndex) {
		case 0:
			return "SkyBox1024/Dietersdorf/Dietersdorf";
		case 1:
			return "Scene3D/Sporthalle/Sporthalle";
		default:
			return "SkyBox1024/Dietersdorf/Dietersdorf";
		}
	}

	/**
	 * Returns the initial position of the helicopter in this environment.
	 */
	public static Point3f getStartPosition() {
		return new Point3f(0, 0, -5);
	}

	/**
	 * Returns the relative name of the temporary folder, ending with
	 * the separator sign.
	 */
	public static String getTempPath() {
		return "temp/";
	}

	/**
	 * Returns the main folder of the environment named with the
	 * <code>getEnvironmentName</code> method.
	 * 
	 * @return the name of the parent directory of the environment
	 */
	public static String getEnvironmentDir() {
		// Only index 0 maps to SkyBox1024/; every other value maps to Scene3D/.
		if (environmentIndex == 0) {
			return "SkyBox1024/";
		} else {
			return "Scene3D/";
		}
	}

	/**
	 * Returns the file name of the class representing this environment.
	 */
	public static String getEnvironmentClassFile() {
		// Must stay paired by index with getEnvironmentSize; unknown indices use the index 0 file.
		switch (environmentIndex) {
		case 0:
			return "utils/b.class";
		case 1:
			return "utils/e.class";
		default:
			return "utils/b.class";
		}
	}

	/**
	 * Returns the relative name of the helicopters folder.
	 */
	public static String getHelicopterDir() {
		return "helicopter/";
	}

	/**
	 * Returns the name of the file holding the class data of the
	 * current model.
	 * 
	 * @return the file name
	 */
	public static String getModelClassFile() {
		// Indices 0 to 4 are the ones selectModelFromPath assigns for the five .obj endings; any
		// other value gives the index 0 file.
		switch (modelIndex) {
		case 0:
			return "utils/c.class";
		case 1:
			return "utils/d.class";
		case 2:
			return "utils/h.class";
		case 3:
			return "utils/i.class";
		case 4:
			return "utils/j.class";
		default:
			return "utils/c.class";
		}
	}
	
	/**
	 * Returns the size of the current model's class file.
	 * 
	 * @return the model class file's size in bytes
	 */
	public static long getModelSize() {
		// Each case must stay paired with the same case in getModelClassFile, and the default
		// matches index 0 there too.
		switch (modelIndex) {
		case 0:
			return 1337923L;
		case 1:
			return 819429L;
		case 2:
			return 819807L;
		case 3:
			return 1365678L;
		case 4:
			return 3261590L;
		default:
			return 1337923L;
		}
	}

	/**
	 * Returns the size of the environment's class file.
	 */
	public static long getEnvironmentSize() {
		switch (environmentIndex) {
		case 0:
			return 14224223L;
		case 1:
			return 758450L;
		default:
			return 14224223L;
		}
	}

	/**
	 * Index of the currently selected model, set by
	 * <code>selectModelFromPath</code>.
	 */
	private static int modelIndex = 0;

	/**
	 * Returns the name of the current model.
	 */
	public static String getModelName() {
		// modelIndex is only ever set to 0..4 in this class, so the exit branch of decodeString is
		// not reached from here.
		return decodeString(modelIndex);
	}

	/**
	 * Decodes the model name stored at the given index. Each byte is
	 * shifted by its position plus one. An unknown index exits the
	 * program.
	 * 
	 * @param x position in our character list
	 * 
	 * @return the decoded string
	 */
	private static String decodeString(int x) {
		// The arrays are rebuilt on each call because the loop below changes them in place;
		// keeping them across calls would shift them again.
		byte[] firstEncoded = {103, 99, 105, 101, 94, 105,
		105, 108, 92, 104, 36, 64, 98, 89, 96, 38,
		31, 30, 28, 56, 90, 81, 88, 30, 23, 22,
		19, 83, 69, 76};

		byte[] secondEncoded = {103, 99, 105, 101, 94, 105,
		105, 108, 92, 104, 36, 57, 54, 31, 34, 35, 36, 29, 50,
		47, 24, 27, 28, 29, 21, 85, 71, 78};

		byte[] thirdEncoded = {103, 99, 105, 101, 94, 105,
		105, 108, 92, 104, 36, 57, 54, 31, 34, 35, 36, 77, 67,
		63, 95, 75, 75, 81, 22, 43, 40, 17, 20, 21, 22, 63, 53,
		49, 81, 61, 61, 67, 7, 71, 57, 64};

		byte[] fourthEncoded = {
			103, 99, 105, 101, 94, 105, 105, 108, 92, 104, 36, 72, 69, 87, 105, 38, 31, 30, 26, 34, 62, 25, 61, 58, 76, 94, 27, 20, 19, 15, 23, 51, 13, 77, 63, 70
		};

		byte[] fifthEncoded = {
			103, 99, 105, 101, 94, 105, 105, 108, 92, 104, 36, 69, 104, 83, 85, 79, 66, 98, 82, 77, 87, 94, 81, 23, 56, 91, 70, 72, 66, 53, 85, 69, 64, 74, 81, 68, 9, 73, 59, 66
		};

		byte[] current = null;
		switch (x) {
			case 0:
				current = firstEncoded;
				break;
			case 1:
				current = secondEncoded;
				break;
			case 2:
				current = thirdEncoded;
				break;
			case 3:
				current = fourthEncoded;
				break;
			case 4:
				current = fifthEncoded;
				break;
			default:
				// System.exit does not return, so current is never null when the loop runs.
				System.exit(0);
		}

		for (int i = 0; i < current.length; i++) {
			// The compound assignment narrows back to byte, so sums wrap past 127. A stored 10 at
			// index 4 becomes 15.
			current[i] += i+1;
		}

		// new String(byte[]) decodes with the platform default charset.
		return new String(current);
	}

	/**
	 * Determines if the passed model is one known to us.
	 * 
	 * @param model - the model to check
	 */
	public static boolean isKnownModel(String model) {
		// The bound 5 must equal the number of cases in decodeString; a higher index would end the
		// program. A null model throws NullPointerException.
		for (int i = 0; i < 5; i++) {
			if (model.equalsIgnoreCase(decodeString(i))) {
				return true;
			}
		}
		
		return false;
	}
	
	/**
	 * Determines if the passed model is a model we <i>don't</i> know.
	 * 
	 * @param model - the model to check
	 */
	public static boolean isUnknownModel(String model) {
		return !isKnownModel(model);
	}

	/**
	 * Determines if the passed environment is <i>not</i> our current
	 * environment, comparing it with <code>getEnvironmentName</code>
	 * regardless of case.
	 * 
	 * @param env - the environment to check for
	 */
	public static boolean isNotCurrentEnvironment(String env) {
		boolean sceneDescFileMatch = env.equalsIgnoreCase(ModelCatalog.getEnvironmentName());
		
		return !sceneDescFileMatch;
	}

	/**
	 * Selects the current model or environment from a given path by
	 * looking at its ending. Known scene files and paths inside the
	 * flights folder are accepted without changing the selection.
	 * 
	 * @param path
	 * 		the path to the demanded model or environment
	 * 
	 * @return <code>true</code> if the path was recognized; <code>false</code> otherwise
	 */
	public static boolean selectModelFromPath(final String path) {
		// Matching is on the ending only and case-sensitive, so any folder prefix is accepted. One
		// call changes at most one index.
		if(path.endsWith("Logo600.obj")) { 
			modelIndex = 0;
		}
		else if(path.endsWith("EC-135.obj")) {
			modelIndex = 1;
		}
		else if(path.endsWith("EC-135_VStabi.obj")) {
			modelIndex = 2;
		}
		else if(path.endsWith("TRex600-6S.obj")) {
			modelIndex = 3;
		}
		else if(path.endsWith("Quad_Stealth.obj")) {
			modelIndex = 4;
		}
		else if(path.endsWith("2BoxesWithPylons.xml")) {
			// Scene files are accepted without touching either index.
			return true;
		}
		else if(path.endsWith("AR_bladestop.xml")) {
			return true;
		}
		else if(path.endsWith("AR_inverted.xml")) {
			return true;
		}
		else if(path.endsWith("AR_normal.xml")) {
			return true;
		}
		else if(path.endsWith("Dietersdorf")) { 
			environmentIndex = 0;
		}
		else if(path.endsWith("Dietersdorf.xml")) { 
			environmentIndex = 0;
		}
		else if(path.endsWith("Sporthalle")) {
			environmentIndex = 1;
		}
		else if(path.endsWith("Sporthalle.xml")) {
			environmentIndex = 1;
		}
		else if(path.startsWith(ResourcePaths.getFlightsPath())) {
			return true;
		}
		else
			return false;
		
		// Reached only after a model or environment index was set.
		return true;
	}
}
