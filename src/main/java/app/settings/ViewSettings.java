/*
 * Holds rendering, screen, collision, smoke, sound and input options as a single instance, loaded
 * from ViewSettings.xml in the constructor and read through getters. The only way to change them
 * is save, which overwrites the fields from its parameters, then writes every key back and saves
 * the file. Antialiasing is stored by its FSAA name, and the frame limit as text that parseMaxFps
 * turns into maxFps, with 0 for unlimited. Wireframe, skybox material and transparent sorting
 * policy are loaded but have no parameter anywhere to change them.
 */
package app.settings;

import app.paths.ResourcePaths;
import org.xith3d.render.config.FSAA;

/**
 * settings regarding rendering and screen
 */
public final class ViewSettings extends XmlConfig {

	//screen settings
	/** resolution */
	private int[] resolutionSetting;
	/**bits per pixel*/
	private int bpp;
	/** hertz*/
	private int frequency; 
	/** antialiasing mode */
	private FSAA antialiasing; 
	/** vsync enabled?*/
	private boolean vSync;
	/**such like 60 or "unlimited"*/
	private String maxFpsText; 
	/** parsed from maxfpsText*/
	private int maxFps;

	//performance settings
	/** drawing wireframe*/
	private boolean wireframeEnabled; 
	/** vertex buffering enabled */
	private boolean vbosEnabled; 
	/** display lists enabled*/
	private boolean displayListEnabled; 
	/** skybox material enabled */
	private boolean skyboxMaterialEnabled; 
	/** easy collisions */
	private boolean easyCollision;
	/** super easy collisions */
	private boolean superEasyCollision;
	/** resettin counts as crash*/
	private boolean resetAsCrash;
	/** easy thrust to weight ratio of helicopters */
	private boolean easyThrust;
	/** show timer?*/
	private boolean showTimer;
	/** smoke on own, video and remote helicopters */
	private boolean smokeOnOwnHeli, smokeOnVideoHeli, smokeOnRemoteHeli;
	/** no safety zone */
	private boolean noSafetyZone;
	/** online crash enabled */
	private boolean onlineCrash;
	/**true if ambient sounds enabled*/
	private boolean useAmbientSound;
	
	/** blade pitch is elastic*/
	private boolean useElasticBladesPitch = true;
	/** blade cyclic is elastic*/
	private boolean useElasticBladesCyclic = true;
	/** blades are rendered with dynamic normals*/
	private boolean useDynamicBladeNormals = true;
	/** transparent sorting policy */
	private int transparentSortingPolicy;

	
	private boolean hideMouse;
	private boolean deactivateScreenSaver;
	
	
	/** 
	 * collision engine octree cell size
	*/
	private int octreeSize;
	/**max points of contact in collision engine*/
	private int maxContactPoints;


	/** singleton instance */
	private static ViewSettings instance;

	private ViewSettings() {
		super(ResourcePaths.getApplicationPath() + "ViewSettings.xml");

		// Resolution is stored as width,height split on a comma, so 1024,768 becomes {1024, 768};
		// 800 by 600 is the default passed here.
		resolutionSetting = getIntArrayOrDefault("Resolution", ",", new int[] { 800, 600 });
		bpp = getInt("BPP", false, 32);
		frequency = getInt("Frequency", false, 60);
		// The stored name is compared with the toString of five FSAA modes, the same form save
		// writes; any other text prints a warning and falls back to OFF.
		String antialiasingName = getString("Antialiasing", false, FSAA.OFF.toString());
		if (antialiasingName.equals(FSAA.OFF.toString()))
			antialiasing = FSAA.OFF;
		else if (antialiasingName.equals(FSAA.ON_16X.toString()))
			antialiasing = FSAA.ON_16X;
		else if (antialiasingName.equals(FSAA.ON_8X.toString()))
			antialiasing = FSAA.ON_8X;
		else if (antialiasingName.equals(FSAA.ON_4X.toString()))
			antialiasing = FSAA.ON_4X;
		else if (antialiasingName.equals(FSAA.ON_2X.toString()))
			antialiasing = FSAA.ON_2X;
		else {
			System.err.println("unknown antialiasing mode");
			antialiasing = FSAA.OFF;
		}
		vSync = getBoolean("VSync", false);
		maxFpsText = getString("MaxFPS", false, "unlimited");
		// Must follow the MaxFPS read; a stored value that is neither unlimited nor an integer
		// makes parseInt throw NumberFormatException out of the constructor.
		parseMaxFps();
		wireframeEnabled = getBoolean("IsWireframeEnabled", false);
		displayListEnabled = getBoolean("IsDisplayListEnabled", false);
		vbosEnabled = getBoolean("IsVBOsEnabled", false);
		skyboxMaterialEnabled = getBoolean("IsSkyboxMaterialEnabled", true);
		// Easy and super easy collision are separate flags and both can be true; nothing here
		// makes them exclusive.
		easyCollision = getBoolean("IsEasyCollision", false);
		superEasyCollision = getBoolean("IsSuperEasyCollision", false);
		easyThrust = getBoolean("IsEasyThrust", false);
		showTimer = getBoolean("ShowTimer", true);
		resetAsCrash = getBoolean("IsResetAsCrash", false);

		// Collision engine tuning, with octree cell size 30 and 300 contact points as the defaults
		// passed here.
		octreeSize = getInt("OctreeSize", false, 30);
		maxContactPoints = getInt("MaxContactPoints", false, 300);

		smokeOnOwnHeli = getBoolean("SmokeOnOwnHeli", true);
		smokeOnVideoHeli = getBoolean("SmokeOnVideoHeli", false);
		smokeOnRemoteHeli = getBoolean("SmokeOnRemoteHeli", false);
		noSafetyZone = getBoolean("NoSafetyZone", false);
		onlineCrash = getBoolean("OnlineCrash", true);
		useAmbientSound = getBoolean("UseAmbientSound", false);
		// These three replace the true initializers on the fields, so what is read here, not the
		// initializer, decides what the getters report.
		useElasticBladesPitch = getBoolean("UseElasticBladesPitch", false);
		useElasticBladesCyclic = getBoolean("UseElasticBladesCyclic", false);
		useDynamicBladeNormals = getBoolean("UseDynamicBladeNormals", false);
		// Kept as a plain int with default 3; save writes the current value back unchanged.
		transparentSortingPolicy = getInt("TransparentSortingPolicy", false, 3);

		hideMouse = getBoolean("HideMouse", true);
		deactivateScreenSaver = getBoolean("DeactivateScreenSaver", false);
	}


	/**
	 * The first call constructs the instance and loads from disk; later calls reuse it, so values
	 * passed to save are already in its fields.
	 */
	public static ViewSettings getInstance() {
		if (instance == null)
			instance = new ViewSettings();
		return instance;
	}



	/**
	 * Updates the in-memory fields, then writes every key back to ViewSettings.xml. resolution
	 * needs at least two elements. antialiasing must be non-null because its toString is stored.
	 * maxFPS must be "unlimited" in any letter case or an integer. Wireframe, skybox material and
	 * transparent sorting policy have no parameter, so their current values are written back
	 * unchanged.
	 */
	public final void save(int[] resolution, int bpp, int frequency, FSAA antialiasing, boolean vSync, String maxFPS, boolean isDisplayListEnabled, boolean isVBOsEnabled,
			boolean isEasyCollision, boolean isSuperEasyCollision, boolean isEasyThrust, int octreeSize, int maxContactPoints, boolean showTimer, boolean isResetAsCrash,
			boolean smokeOnOwnHeli, boolean smokeOnVideoHeli, boolean smokeOnRemoteHeli, boolean noSafetyZone, boolean onlineCrash, boolean useAmbientSound,
			boolean useElasticBladesPitch, boolean useElasticBladesCyclic, boolean useDynamicBladeNormals,
			boolean hideMouse, boolean deactivateScreenSaver) {
		// change the fields
		resolutionSetting[0] = resolution[0];
		// Copies into the existing array instead of replacing it, so an array obtained earlier
		// from getResolution sees the new size; elements beyond index 1 are ignored.
		resolutionSetting[1] = resolution[1];
		this.bpp = bpp;
		this.frequency = frequency;
		this.antialiasing = antialiasing;
		this.vSync = vSync;
		this.maxFpsText = maxFPS;
		// If maxFPS is neither unlimited nor an integer, parseInt throws here after the fields
		// above were already changed and before anything is written.
		parseMaxFps();
		this.displayListEnabled = isDisplayListEnabled;
		this.vbosEnabled = isVBOsEnabled;
		this.easyCollision = isEasyCollision;
		this.superEasyCollision = isSuperEasyCollision;
		this.easyThrust = isEasyThrust;
		this.octreeSize = octreeSize;
		this.maxContactPoints = maxContactPoints;
		this.showTimer = showTimer;
		this.resetAsCrash = isResetAsCrash;
		this.smokeOnOwnHeli = smokeOnOwnHeli;
		this.smokeOnVideoHeli = smokeOnVideoHeli;
		this.smokeOnRemoteHeli = smokeOnRemoteHeli;
		this.noSafetyZone = noSafetyZone;
		this.onlineCrash = onlineCrash;
		this.useAmbientSound = useAmbientSound;
		this.useElasticBladesPitch = useElasticBladesPitch;
		this.useElasticBladesCyclic = useElasticBladesCyclic;
		this.useDynamicBladeNormals = useDynamicBladeNormals;
		this.hideMouse = hideMouse;
		this.deactivateScreenSaver = deactivateScreenSaver;
		
		// save the fields
		this.setValue("Resolution", resolution[0] + "," + resolution[1]);
		this.setValue("BPP", bpp + "");
		this.setValue("Frequency", frequency + "");
		// The toString here is the name the constructor matches on the next load, so a null
		// antialiasing throws at this point, after every field was already set.
		this.setValue("Antialiasing", antialiasing.toString());

		this.setValue("VSync", vSync ? "true" : "false");
		// The raw text is stored rather than maxFps, so unlimited stays a word and is parsed again
		// at the next load.
		this.setValue("MaxFPS", maxFPS);
		this.setBoolean("IsWireframeEnabled", wireframeEnabled);
		this.setBoolean("IsVBOsEnabled", isVBOsEnabled);
		this.setBoolean("IsDisplayListEnabled", isDisplayListEnabled);
		this.setBoolean("IsSkyboxMaterialEnabled", skyboxMaterialEnabled);
		this.setBoolean("IsEasyCollision", isEasyCollision);
		this.setBoolean("IsSuperEasyCollision", isSuperEasyCollision);
		this.setBoolean("IsEasyThrust", isEasyThrust);
		this.setBoolean("ShowTimer", showTimer);
		this.setBoolean("IsResetAsCrash", isResetAsCrash);
		this.setValue("OctreeSize", octreeSize + "");
		this.setValue("MaxContactPoints", maxContactPoints + "");

		this.setBoolean("SmokeOnOwnHeli", smokeOnOwnHeli);
		this.setBoolean("SmokeOnVideoHeli", smokeOnVideoHeli);
		this.setBoolean("SmokeOnRemoteHeli", smokeOnRemoteHeli);
		this.setBoolean("NoSafetyZone", noSafetyZone);
		this.setBoolean("OnlineCrash", onlineCrash);
		this.setBoolean("UseAmbientSound", useAmbientSound);
		this.setBoolean("UseElasticBladesPitch", useElasticBladesPitch);
		this.setBoolean("UseElasticBladesCyclic", useElasticBladesCyclic);
		this.setBoolean("UseDynamicBladeNormals", useDynamicBladeNormals);
		this.setValue("TransparentSortingPolicy", transparentSortingPolicy+ "");

		this.setValue("HideMouse", hideMouse + "");
		this.setValue("DeactivateScreenSaver", deactivateScreenSaver + "");
		// Writes the updated tree to ViewSettings.xml; until this call the file still holds the
		// old values.
		this.save();
	}

	/**
	 * Case-insensitive: Unlimited or UNLIMITED gives 0 and 60 gives 60, while 60fps or an empty
	 * string throws NumberFormatException.
	 */
	private void parseMaxFps() {
		if (maxFpsText.compareToIgnoreCase("unlimited") == 0) {
			maxFps = 0;
			return;
		}
		maxFps = Integer.parseInt(maxFpsText);
	}


	public final FSAA getAntialiasing() {
		return antialiasing;
	}

	/**
	 * Returns the live array, so writing into it changes the setting in memory without a save.
	 */
	public final int[] getResolution() {
		return resolutionSetting;
	}

	public final String getMaxFpsText() {
		return maxFpsText;
	}

	/**
	 * 0 means no limit, as set by parseMaxFps for unlimited.
	 */
	public final int getMaxFps() {
		return maxFps;
	}

	public final int getBpp() {
		return bpp;
	}

	public final int getFrequency() {
		return frequency;
	}

	public final boolean isVSync() {
		return vSync;
	}

	public final boolean isDisplayListEnabled() {
		return displayListEnabled;
	}

	public final boolean isVBOsEnabled() {
		return vbosEnabled;
	}

	public final boolean isWireframeEnabled() {
		return wireframeEnabled;
	}
	
	public final boolean isSkyboxMaterialEnabled() {
		return skyboxMaterialEnabled;
	}
	
	public final boolean isEasyCollision() {
		return easyCollision;
	}

	public final boolean isSuperEasyCollision() {
		return superEasyCollision;
	}

	public final boolean isEasyThrust() {
		return easyThrust;
	}

	public final int getOctreeSize() {
		return octreeSize;
	}

	public final int getMaxContactPoints() {
		return maxContactPoints;
	}

	public final boolean isShowTimer() {
		return showTimer;
	}

	public final boolean isResetAsCrash() {
		return resetAsCrash;
	}
	
	public final boolean isSmokeOnOwnHeli() {
		return smokeOnOwnHeli;
	}

	public final boolean isSmokeOnVideoHeli() {
		return smokeOnVideoHeli;
	}

	public final boolean isSmokeOnRemoteHeli() {
		return smokeOnRemoteHeli;
	}

	public final boolean isNoSafetyZone() {
		return noSafetyZone;
	}

	public final boolean isOnlineCrash() {
		return onlineCrash;
	}

	public final boolean isUseAmbientSound() {
		return useAmbientSound;
	}

	public final boolean isUseElasticBladesPitch() {
		return useElasticBladesPitch;
	}

	public final boolean isUseElasticBladesCyclic() {
		return useElasticBladesCyclic;
	}

	public final boolean isUseDynamicBladeNormals() {
		return useDynamicBladeNormals;
	}
	
	public final int getTransparentSortingPolicy() {
		return transparentSortingPolicy;
	}

	public final boolean isHideMouse() {
		return hideMouse;
	}

	public final boolean isDeactivateScreenSaver() {
		return deactivateScreenSaver;
	}
}
