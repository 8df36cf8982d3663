package app.paths;

/**
 * Offers the paths of the resource and user file directories and of
 * the files and folders inside them.
 */
public final class ResourcePaths {
	/**
	 * The resources directory. Defaults to <code>resources/</code>.
	 */
	private static String resourcesPath = "resources/";
	
	/**
	 * The user files directory. Defaults to <code>files/</code>.
	 */
	private static String userFilesPath = "files/";
	
	/**
	 * Sets the resources path to the <code>resources</code> folder
	 * inside the given directory.
	 * 
	 * @param path - the parent path of the resources folder
	 */
	public static void setResourcesParent(String path) {
		// Ensures a trailing slash before appending, e.g. "C:\app" becomes "C:/app/" and then
		// "C:/app/resources/".
		path = normalizeDirectory(path);

		setResourcesPath(path + "resources/");
	}

	/**
	 * Sets the user files path to the <code>files</code> folder
	 * inside the given directory.
	 * 
	 * @param path - the parent path of the user files folder
	 */
	public static void setUserFilesParent(String path) {
		path = normalizeDirectory(path);
		
		// Same normalization as setResourcesParent; a second pass in setUserFilesPath changes
		// nothing.
		setUserFilesPath(path + "files/");
	}

	/**
	 * Sets the path of the resources, including the <code>resources</code>
	 * folder, and prints it.
	 * 
	 * @param path the path of the resources
	 */
	public static void setResourcesPath(String path) {
		// Every getter appends folder names directly, so the stored path must end with "/". An
		// empty argument becomes "/".
		resourcesPath = normalizeDirectory(path);
		System.out.println("Set new path for the resources: " + resourcesPath);
	}

	/**
	 * Sets the path of the user files, including the <code>files</code>
	 * folder, and prints it.
	 * 
	 * @param path the path of user files
	 */
	public static void setUserFilesPath(String path) {
		// Keeps the same trailing-slash rule as resourcesPath for every getter built on it.
		userFilesPath = normalizeDirectory(path);
		System.out.println("Set new path for the user files: " + userFilesPath);
	}

	/**
	 * Returns the set path of the resources.
	 * <p>
	 * This path includes the <code>resources</code> folder!
	 */
	public static String getResourcesPath() {
		return resourcesPath;
	}
	
	/**
	 * Returns the set path of the user files.
	 * <p>
	 * This path includes the <code>files</code> folder!
	 */
	public static String getUserFilesPath() {
		return userFilesPath;
	}

	/**
	 * Returns the path where we store temporary files.
	 * <p>
	 * This path includes the <code>temp</code> folder!
	 */
	public static String getTempPath() {
		// Computed on each call, so a later setUserFilesPath also moves this folder.
		return getUserFilesPath() + "temp/";
	}

	/**
	 * Returns the path of the environments.
	 * <p>
	 * This path includes the <code>environments</code> folder!
	 */
	public static String getEnvironmentsPath() {
		return getResourcesPath() + "environments/";
	}

	/**
	 * Returns the path of the environments.
	 * <p>
	 * This path includes the <code>environments</code> folder!
	 */
	public static String getEnvironmentsRoot() {
		// Same value as getEnvironmentsPath; stripEnvironmentPrefix relies on this method.
		return getResourcesPath() + "environments/";
	}

	/**
	 * Returns the path of the scenes.
	 * <p>
	 * This path includes the <code>scenes</code> folder!
	 */
	public static String getScenesPath() {
		return getResourcesPath() + "scenes/";
	}

	/**
	 * Returns the path of the models.
	 * <p>
	 * This path includes the <code>models</code> folder!
	 */
	public static String getModelsPath() {
		return getResourcesPath() + "models/";
	}

	/**
	 * Returns the path of the utility class files.
	 * <p>
	 * This path includes the <code>utils</code> folder!
	 */
	public static String getUtilsPath() {
		return getResourcesPath() + "utils/";
	}

	/**
	 * Returns the path of the balloon model and auxiliaries.
	 * <p>
	 * This path includes the <code>Balloon</code> folder!
	 */
	public static String getBalloonPath() {
		// Equals getMiscellaneousPath() + "Balloon/" as long as both keep the same folder name.
		return getResourcesPath() + "miscellaneous/Balloon/";
	}

	/**
	 * Returns the path of the cage model.
	 * <p>
	 * This path includes the respective model file!
	 */
	public static String getCageModelPath() {
		return getMiscellaneousPath() + "Cage/Cage.obj";
	}

	/**
	 * Returns balloon's bang sound.
	 * <p>
	 * This path includes the <code>bang.wav</code> file!
	 */
	public static String getBangSoundPath() {
		return getBalloonPath() + "bang.wav";
	}

	/**
	 * Returns the path to the directory of rotor models.
	 * <p>
	 * This path includes the <code>Rotor</code> folder!
	 */
	public static String getRotorPath() {
		return getResourcesPath() + "Rotor/";
	}
	
	/**
	 * Returns the path to the directory of translation models.
	 * <p>
	 * This path includes the <code>Translation</code> folder!
	 */
	public static String getTranslationPath() {
		return getResourcesPath() + "Translation/";
	}

	/**
	 * Returns the path of the flights.
	 * <p>
	 * This path ends with <code>flights/</code>!
	 */
	public static String getFlightsPath() {
		// ModelCatalog.selectModelFromPath compares paths against this prefix, so callers must
		// pass paths in the same form.
		return getResourcesPath() + "flights/";
	}

	/**
	 * Returns the path of the recorded flights.
	 * <p>
	 * This path includes the <code>My_Flights</code> folder!
	 */
	public static String getMyFlightsPath() {
		// Lies inside getFlightsPath, so recorded flights also match the flights prefix.
		return getResourcesPath() + "flights/My_Flights/";
	}

	/**
	 * Returns the path of the plugins.
	 * <p>
	 * This path includes the <code>plugins</code> folder!
	 */
	public static String getPluginsPath() {
		return getResourcesPath() + "plugins/";
	}
	
	/**
	 * Returns the path to the <code>flight.fly</code> file.<p>
	 * This path includes the <code>flight.fly</code> file!
	 */
	public static String getFlightFilePath() {
		return getUserFilesPath() + "Application/flight.fly";
	}
	
	/**
	 * Returns the path to miscellaneous things like models, sounds
	 * etc.
	 * <p>
	 * This path includes the <code>miscellaneous</code>
	 * folder!
	 */
	public static String getMiscellaneousPath() {
		return getResourcesPath() + "miscellaneous/";
	}

	/**
	 * Returns the path to the controller settings.
	 * <p>
	 * This path includes the <code>controller</code> folder!
	 */
	public static String getControllerPath() {
		return getUserFilesPath() + "controller/";
	}

	/**
	 * Returns the path where the curves are located.
	 * <p>
	 * This path ends with <code>Curves/</code>!
	 */
	public static String getCurvesPath() {
		return getMiscellaneousPath() + "Curves/";
	}
	
	/**
	 * Returns the path to the application's user files, where the
	 * flight.fly file is located.
	 * <p>
	 * This path ends with the folder <code>Application/</code>.
	 */
	public static String getApplicationPath() {
		return getUserFilesPath() + "Application/";
	}
	
	/**
	 * Returns the path to the server's user files.
	 * <p>
	 * This path ends with the folder <code>Server/</code>.
	 */
	public static String getServerPath() {
		return getUserFilesPath() + "Server/";
	}
	
	/**
	 * Returns the path to the directory for the screenshots.
	 * <p>
	 * This path ends with the folder <code>screenshots/</code>.
	 */
	public static String getScreenshotsPath() {
		return getUserFilesPath() + "screenshots/";
	}

	/**
	 * Normalizes given directory: backslashes are turned into forward
	 * slashes and a slash is added at the end, if there isn't
	 * any at that position.
	 * 
	 * @param unnormalizedDirectory
	 * 		a directory name
	 * 
	 * @return the normalized path
	 */
	private static String normalizeDirectory(final String unnormalizedDirectory) {
		String path = unnormalizedDirectory;

		path = toForwardSlashes(path);

		// ensure the path ends with a separator
		if (!path.endsWith("/")) {
			path += "/";
		}

		return path;
	}

	/**
	 * Replaces all backslashes of the path with forward slashes.
	 */
	private static String toForwardSlashes(String path) {
		// String.replace works on literals, not regular expressions; "\\" is a single backslash.
		return path.replace("\\", "/");
	}

	/**
	 * Strips an environment path of the environment folders prefix
	 * and removes the trailing <code>.xml</code>. A path without that
	 * prefix is returned unchanged.
	 * 
	 * @param path - a total path of an environment file
	 * 
	 * @return the stripped path
	 */
	public static String stripEnvironmentPrefix(final String path) {
		String res = path;
		
		res = toForwardSlashes(res);
		
		// The prefix must match literally and case-sensitively; a relative path will not match an
		// absolute resources path.
		if(res.startsWith(getEnvironmentsRoot())) {
			res = res.substring(getEnvironmentsRoot().length());
			if(res.endsWith(".xml")) {
				// 4 is the length of ".xml". With the default paths,
				// "resources/environments/Scene3D/Sporthalle/Sporthalle.xml" becomes
				// "Scene3D/Sporthalle/Sporthalle", the form getEnvironmentName returns.
				res = res.substring(0, res.length()-4);
			}
			return res;
		}
			
		// Returns the input as given, so backslashes stay when no prefix matches.
		return path;
	}

	/**
	 * Strips a model path of the models folder prefix. A path without
	 * that prefix is returned unchanged.
	 * 
	 * @param path - a total path to a model file
	 * 
	 * @return the stripped path
	 */
	public static String stripModelPrefix(final String path) {
		String res = path;
		res = toForwardSlashes(res);
		if(res.startsWith(getModelsPath())) {
			// With the default path, "resources/models/helicopter/a.obj" becomes
			// "helicopter/a.obj".
			return res.substring(getModelsPath().length());
		}
		
		return path;
	}

	/**
	 * Strips a utilities path of the utils folder prefix. A path without
	 * that prefix is returned unchanged.
	 * 
	 * @param path - a total path of a utility file
	 * 
	 * @return the stripped path
	 */
	public static String stripUtilsPrefix(final String path) {
		String res = path;
		res = toForwardSlashes(res);
		if(res.startsWith(getUtilsPath())) {
			return res.substring(getUtilsPath().length());
		}
		
		return path;
	}

	/**
	 * Cuts off everything from the first dot on.
	 * 
	 * @param s the string to strip
	 * 
	 * @return the stripped substring
	 */
	public static String stripExtension(final String s) {
		String res = s;
		// Uses the first dot, so "a.b.obj" becomes "a", and "../x.obj" becomes an empty string.
		int index = res.indexOf(".");
		if(index >= 0) {
			res = res.substring(0, index);
		}
		
		return res;
	}

	/**
	 * Extracts the parent directory of a given file path. For example,
	 * <code>getParentDirectory("c:/temp/file")</code> would return "c:/temp/"
	 * (<code>getParentDirectory("../Curves/flight.fly")</code> returns
	 * <code>../Curves/</code>).
	 * 
	 * @param filePath - the path for which to get the parent folder path
	 */
	public static String getParentDirectory(final String filePath) {
		String path = toForwardSlashes(filePath);
		// Without any slash, lastIndexOf returns -1 and the result is an empty string.
		return path.substring(0, path.lastIndexOf("/") + 1);
	}
	
	/**
	 * Extracts a file name by cutting off its prefixing path and its extension.
	 * For instance, <code>getFileBaseName("../Curves/flight.fly")</code> would
	 * return <code>flight</code>.
	 * 
	 * @param filePath - the file path to retrieve the extension-less and
	 * 	path-less base name of
	 */
	public static String getFileBaseName(String filePath) {
		// Only forward slashes are searched, so a bare name or a backslash path is returned whole,
		// extension included.
		int lastSeparator = filePath.lastIndexOf("/");
		int lastDot = filePath.lastIndexOf(".");
		
		if (lastSeparator == -1) {
			System.out.println("Problems extracting name from " + filePath);
			return filePath;
		} else if (lastDot > lastSeparator) {
			return filePath.substring(lastSeparator + 1, lastDot);
		} else {
			return filePath.substring(lastSeparator + 1);
		}
	}
	
	/**
	 * Returns the red and white texture.
	 * <p>
	 * This path ends with <code>miscellaneous/redwhite.jpg</code>!
	 */
	public static String getRedWhiteImagePath() {
		return getResourcesPath() + "miscellaneous/redwhite.jpg";
	}
	
	/**
	 * Returns the path where the list files are located.
	 * <p>
	 * This path ends with <code>lists/</code>!
	 */
	public static String getListsPath() {
		return getUserFilesPath() + "lists/";
	}
	
	/**
	 * Returns the path where the airport list is located.
	 * <p>
	 * This path ends with <code>airportList.xml</code>!
	 */
	public static String getAirportListPath() {
		return getListsPath() + "airportList.xml";
	}
	
	/**
	 * Returns the path where the helicopter list is located.
	 * <p>
	 * This path ends with <code>helicopterList.xml</code>!
	 */
	public static String getHelicopterListPath() {
		return getListsPath() + "helicopterList.xml";
	}
	
	/**
	 * Returns the path where the utility list is located.
	 * <p>
	 * This path ends with <code>utilityList.xml</code>!
	 */
	public static String getUtilityListPath() {
		return getListsPath() + "utilityList.xml";
	}
	
	/**
	 * Returns the path where the flight list is located.
	 * <p>
	 * This path ends with <code>flightList.xml</code>!
	 */
	public static String getFlightListPath() {
		return getListsPath() + "flightList.xml";
	}
	
	/**
	 * Returns the path where the scene list is located.
	 * <p>
	 * This path ends with <code>sceneList.xml</code>!
	 */
	public static String getSceneListPath() {
		return getListsPath() + "sceneList.xml";
	}
}
