/*
 * Loads the main program settings from ApplicationSettings.xml in the application folder into
 * plain fields, which the rest of the program reads through getters. Each key has a fallback for
 * when it is absent. Two compound values are parsed by hand: the start environment, as a
 * comma-separated file and type, and the info and chat window bounds, as four comma-separated
 * integers. Some setters also write their key back at once through setValue. saveAllSettings
 * writes every field back under the key names the constructor reads and then calls save, so
 * renaming a key means changing it in both places.
 */
package app.settings;

import javax.swing.UIManager;

import org.jagatoo.input.devices.components.KeyID;

import app.paths.ModelCatalog;
import app.paths.ResourcePaths;
import app.scene.EnvironmentInfo;
import app.scene.Model3D;
import app.scene.ObjModel;

/**
 * Holds settings that are read from ApplicationSettings.xml once at program start.
 *
 */
public final class ApplicationSettings extends XmlConfig {

    /**
     * Start environment built by loadEnvironment. It is null when the stored value cannot be split
     * into a file and a type, and while it is null saveAllSettings leaves EnvironmentToLoad as it
     * is in the document.
     */
    private EnvironmentInfo environment; // Info objects
    /**
     * Start helicopter. It is null unless HelicopterToLoad names a path ending in .obj, and
     * saveAllSettings skips that key while it is null.
     */
    private Model3D helicopter;
    //Window
    private WindowSettings windowSettings; // Dimensions of last main window
    // location

    //Locale and L&F
	private String language;
	private String country;
	private String lookAndFeel; // Look and Feel loaded at program start
	
    //Hud
	private float hudArea;
	/**
	 * X and Y place of each HUD display, always changed in pairs by setHudPosition. Each defaults
	 * to 1 when its key is missing.
	 */
	private float hudXSticks;
	private float hudYSticks;
	private float hudXStall;
	private float hudYStall;
	private float hudXSlip;
	private float hudYSlip;
	private float hudXSide;
	private float hudYSide;
	private float hudXWind;
	private float hudYWind;
	private boolean hudSticksVisible;
	private boolean hudSlipVisible;
	private boolean hudSideVisible;
	private boolean hudWindVisible;
	private boolean hudStallVisible;
	private boolean statusLineVisible;
	private int statusLineFormat;
	/**
	 * Sizes of the stall, slip, side and wind displays, each falling back to 10000. The sticks
	 * display has no field of its own here and uses hudArea instead, as setDisplayArea shows.
	 */
	private float stallDisplayArea;
	private float slipDisplayArea;
	private float sideDisplayArea;
	private float windDisplayArea;
	
	//Multiplayer
	private String playerName;
	private String sessionName;
	private String portName;
	
	//Input
	private String vBarPath;	
	private int zoomInKey;
	private int zoomOutKey;
	
	//Confirmations
	private boolean askQuitConfirmation;
	private boolean askDisconnectConfirmation;
	private boolean showDefaultWarning;
	private boolean showFiveChannelsWarning;
	private int deepViewInt;
	
	//Windows
	private int infoWindowX;
	/**
	 * Bounds of the info and chat windows. All four of a window are zero when its stored value is
	 * missing or does not hold exactly four numbers.
	 */
	private int infoWindowY;
	private int infoWindowWidth;
	private int infoWindowHeight;
	private int chatWindowX;
	private int chatWindowY;
	private int chatWindowWidth;
	private int chatWindowHeight;
	
	//Extra texts, empty at start
	private String extraTextA;
	private String extraTextB;
	
	//various
	private String openGlLayer;
	private boolean showAllOptions;
	private String defaultControllerName;
	private String defaultIpName;




	
	/**
	 * The superclass is given the file path first, and every key is read afterwards. Keys read
	 * with getString, getFloat or getInt pass their fallback as the last argument, such as "en"
	 * for Language and "US" for Country.
	 */
	public ApplicationSettings() {
		super(ResourcePaths.getApplicationPath() + "ApplicationSettings.xml");
		environment = loadEnvironment();
		loadHelicopter();
		//Window
		windowSettings = new WindowSettings(getIntArrayOrDefault("WindowSettings", ",",
                new int[]{800, 600, 0, 0}));
		
		//Locale and L&F
		language = getString("Language", false, "en");
		country = getString("Country", false, "US");
		// The fallback is the platform's system look and feel from Swing's UIManager, so the
		// stored value is a look and feel class name.
		lookAndFeel = getString("LookAndFeel", false, UIManager.getSystemLookAndFeelClassName());
		
		//Hud
		hudArea = getFloat("HudArea", false, 10000);
		hudXSticks = getFloat("HudXSticks", false, 1);
		hudYSticks = getFloat("HudYSticks", false, 1);
		hudSticksVisible = getBoolean("HudSticksVisible",false);
		stallDisplayArea = getFloat("StallDisplayArea", false, 10000);
		hudXStall = getFloat("HudXStall", false, 1);
		hudYStall = getFloat("HudYStall", false, 1);		
		hudStallVisible = getBoolean("HudStallVisible",false);
		statusLineVisible= getBoolean("StatusLineVisible",false);
		statusLineFormat = getInt("StatusLineFormat", false, 0);
		slipDisplayArea = getFloat("SlipDisplayArea", false, 10000);
		sideDisplayArea = getFloat("SideDisplayArea", false, 10000);
		windDisplayArea = getFloat("WindDisplayArea", false, 10000);
		hudXSlip = getFloat("HudXSlip", false, 1);
		hudYSlip = getFloat("HudYSlip", false, 1);
		hudXSide = getFloat("HudXSide", false, 1);
		hudYSide = getFloat("HudYSide", false, 1);
		hudXWind = getFloat("HudXWind", false, 1);
		hudYWind = getFloat("HudYWind", false, 1);
		hudSlipVisible = getBoolean("HudSlipVisible",false);
		hudSideVisible = getBoolean("HudSideVisible",false);
		hudWindVisible = getBoolean("HudWindVisible",false);
		
		//Multiplayer
		playerName = getString("PlayerName", false, "");
		sessionName = getString("SessionName", false, "");
		portName = getString("PortName", false, "");
		
		//Input
	
		zoomInKey = getInt("ZoomInKey", false, KeyID.F11.getKey().getKeyCode());
		zoomOutKey = getInt("ZoomOutKey", false, KeyID.F12.getKey().getKeyCode());
		
		//Confirmations
		askQuitConfirmation = getBoolean("AskQuitConfirmation", true);
		askDisconnectConfirmation = getBoolean("AskDisconnectConfirmation", true);
		showDefaultWarning = getBoolean("ShowDefaultWarning", false);
		openGlLayer = getString("OpenGLLayer", false, "JOGL_AWT");
		showAllOptions = getBoolean("ShowAllOptions", false);
		
       //various
		defaultControllerName = getString("DefaultControllerName", false, "");
		defaultIpName = getString("DefaultIPname", false, "");
		vBarPath = getString("VBarPath", false, "./");
		
        // InfoWindow has no fallback. A null result, or any count other than four, zeroes all four
        // bounds instead of using a partial set: "10,20,300" is rejected, while "10,20,300,200"
        // gives x 10, y 20, width 300 and height 200.
        int[] w = getIntArray("InfoWindow", ",");
        if (w == null || w.length != 4) {
            infoWindowX = 0;
            infoWindowY = 0;
            infoWindowWidth = 0;
            infoWindowHeight = 0;
        } else {
            infoWindowX = w[0];
            infoWindowY = w[1];
            infoWindowWidth = w[2];
            infoWindowHeight = w[3];
        }
        // ChatWindow follows the same four-number rule as InfoWindow.
        w = getIntArray("ChatWindow", ",");
        if (w == null || w.length != 4) {
            chatWindowX = 0;
            chatWindowY = 0;
            chatWindowWidth = 0;
            chatWindowHeight = 0;
        } else {
            chatWindowX = w[0];
            chatWindowY = w[1];
            chatWindowWidth = w[2];
            chatWindowHeight = w[3];
        }
        // The extra texts are not read from the file, and saveAllSettings does not write them.
        extraTextA="";
        extraTextB="";
        deepViewInt = getInt("DeepViewInt", false, 0);
        showFiveChannelsWarning = getBoolean("ShowFiveChannelsWarning", true);
    }

	public final WindowSettings getWindowSettings() {
		return windowSettings;
	}
	
	public final String getLanguage() {
        return language;
	}

	public final String getCountry() {
        return country;
	}
	
	
    public final float getHudArea() {
        return hudArea;
    }

    public final float getHudXSticks() {
        return hudXSticks;
    }

    public final float getHudYSticks() {
        return hudYSticks;
    }

    public final float getHudXStall() {
        return hudXStall;
    }

    public final float getHudYStall() {
        return hudYStall;
    }
    
    public final float getHudXSlip() {
        return hudXSlip;
    }

    public final float getHudYSlip() {
        return hudYSlip;
    }
    
    public final float getHudXSide() {
        return hudXSide;
    }

    public final float getHudYSide() {
        return hudYSide;
    }
    
    public final float getHudXWind() {
        return hudXWind;
    }

    public final float getHudYWind() {
        return hudYWind;
    }
    
    public final float getStallDisplayArea() {
        return stallDisplayArea;
    }
    
    public final float getSlipDisplayArea() {
        return slipDisplayArea;
    }
    
    public final float getSideDisplayArea() {
        return sideDisplayArea;
    }
    
    public final float getWindDisplayArea() {
        return windDisplayArea;
    }
   
    public final boolean isHudSticksVisible() {
        return hudSticksVisible;
    }
    
    public final boolean isHudSlipVisible() {
        return hudSlipVisible;
    }
    
    public final boolean isHudSideVisible() {
        return hudSideVisible;
    }
    
    public final boolean isHudWindVisible() {
        return hudWindVisible;
    }
    
    public final boolean isHudStallVisible() {
        return hudStallVisible;
    }
    
    public final boolean isStatusLineVisible() {
        return statusLineVisible;
    }
    
    public final int getStatusLineFormat() {
        return statusLineFormat;
    }
	
	public final String getLookAndFeel() {
        return lookAndFeel;
	}
	
    public final String getPlayerName() {
        return playerName;
    }
	
    public final String getPortName() {
        return portName;
    }
	
    public final String getSessionName() {
        return sessionName;
    }


    public final int getZoomInKey() {
        return zoomInKey;
    }

    public final int getZoomOutKey() {
        return zoomOutKey;
    }
    
	
    public final boolean isAskQuitConfirmation() {
        return askQuitConfirmation;
    }

    public final boolean isAskDisconnectConfirmation() {
        return askDisconnectConfirmation;
    }

    public final boolean isShowDefaultWarning() {
        return showDefaultWarning;
    }
	
    public final String getOpenGlLayer() {
        return openGlLayer;
    }
	
	public final boolean isShowAllOptions() {
	    return showAllOptions;
	}
	   
	public final String getDefaultControllerName() {
        return defaultControllerName;
    }
	
	public final String getDefaultIpName() {
        return defaultIpName;
    }
	
	public final int getInfoWindowX() {
		return infoWindowX;
	}
	public final int getInfoWindowY() {
		return infoWindowY;
	}
	public final int getInfoWindowWidth() {
		return infoWindowWidth;
	}
	public final int getInfoWindowHeight() {
		return infoWindowHeight;
	}
	
	public final int getChatWindowX() {
		return chatWindowX;
	}
	public final int getChatWindowY() {
		return chatWindowY;
	}
	public final int getChatWindowWidth() {
		return chatWindowWidth;
	}
	public final int getChatWindowHeight() {
		return chatWindowHeight;
	}
	
    public final String getVBarPath() {
        return vBarPath;
    }
	
	public final int getDeepViewInt() {
        return deepViewInt;
    }
	
	public final String getExtraTextA() {
		return extraTextA;
	}
	public final String getExtraTextB() {
		return extraTextB;
	}
	

    /**
     * Stores the trimmed name, so "  Pilot " becomes "Pilot" in both the field and the PlayerName
     * key. A null value throws NullPointerException before anything changes. setSessionName and
     * setPortName follow the same pattern.
     */
    public final void setPlayerName(String value) {
        playerName = value.trim();
        setValue("PlayerName", playerName);
    }
    
    public final void setSessionName(String value) {
        sessionName = value.trim();
        setValue("SessionName", sessionName);
    }
    
    public final void setPortName(String value) {
        portName = value.trim();
        setValue("PortName", portName);
    }
	
    /**
     * Writes the flag as it was read at start, since nothing in this class changes showAllOptions.
     */
    public final void saveShowAllOptions() {
    	setBoolean("ShowAllOptions", showAllOptions);
	}
	
	public final void setVBarPath(String value) {
        vBarPath = value;
        setValue("VBarPath", vBarPath);
    }
	
	/**
	 * Updates the field and the document entry together. The file itself is written by save, which
	 * saveAllSettings calls.
	 */
	public final void setDeepViewInt(int value) {
        deepViewInt = value;
        setInt("DeepViewInt", deepViewInt);
    }
	
	/**
	 * Sets all four bounds, then writes them as one InfoWindow value in the order the constructor
	 * reads them back: x, y, width, height.
	 */
	public final void setInfoWindow(int anX, int anY, int aWidth, int aHeight){
		infoWindowX=anX;
		infoWindowY=anY;
		infoWindowWidth=aWidth;
		infoWindowHeight=aHeight;
		saveInfoWindow();
	}
	
    /**
     * The value must keep exactly four comma-separated parts. With any other count, the
     * constructor's length check zeroes the bounds on the next start.
     */
    private void saveInfoWindow() {
    	setValue("InfoWindow", infoWindowX + "," + infoWindowY + ","
                + infoWindowWidth + "," + infoWindowHeight);
    }
    
	/**
	 * Same as setInfoWindow, but for the ChatWindow key.
	 */
	public final void setChatWindow(int anX, int anY, int aWidth, int aHeight){
		chatWindowX=anX;
		chatWindowY=anY;
		chatWindowWidth=aWidth;
		chatWindowHeight=aHeight;
		saveChatWindow();
	}
	
    private void saveChatWindow() {
    	setValue("ChatWindow", chatWindowX + "," + chatWindowY + ","
                + chatWindowWidth + "," + chatWindowHeight);
	}

    /**
     * Writes every setting held here into the document and saves the file, so the chosen start
     * airport and helicopter, window, locale, HUD and the other settings are kept.
     */
    public final void saveAllSettings() {
        // A null environment or helicopter leaves the old key value in the document instead of
        // clearing it.
        if (environment != null) {
            setValue("EnvironmentToLoad", environment.getSettingsString());
        }
        if (helicopter != null) {
            setValue("HelicopterToLoad", helicopter.getSettingsString());
        }
        // windowSettings must not be null here. After setWindowSettings(null), this line throws
        // NullPointerException and nothing is saved.
        setValue("WindowSettings", windowSettings.getSettingsString());
        setValue("Language", language);
        setValue("Country", country);
        setValue("LookAndFeel", lookAndFeel);
        // Floats are written as Java float text, so the fallback 10000 is stored as "10000.0".
        setValue("HudArea", "" + hudArea);
        setValue("HudXSticks", "" + hudXSticks);
        setValue("HudYSticks", "" + hudYSticks);
        setBoolean("HudSticksVisible", hudSticksVisible);
        setValue("StallDisplayArea", "" + stallDisplayArea);
        setValue("HudXStall", "" + hudXStall);
        setValue("HudYStall", "" + hudYStall);
        setBoolean("HudStallVisible", hudStallVisible);
        setBoolean("StatusLineVisible", statusLineVisible);
        setInt("StatusLineFormat", statusLineFormat);
        setValue("SlipDisplayArea", "" + slipDisplayArea);
        setValue("SideDisplayArea", "" + sideDisplayArea);
        setValue("WindDisplayArea", "" + windDisplayArea);
        setValue("HudXSlip", "" + hudXSlip);
        setValue("HudYSlip", "" + hudYSlip);
        setValue("HudXSide", "" + hudXSide);
        setValue("HudYSide", "" + hudYSide);
        setValue("HudXWind", "" + hudXWind);
        setValue("HudYWind", "" + hudYWind);
        setBoolean("HudSlipVisible", hudSlipVisible);
        setBoolean("HudSideVisible", hudSideVisible);
        setBoolean("HudWindVisible", hudWindVisible);
        // Reuses the name setters, so each name is trimmed again and written under its usual key.
        setPlayerName(playerName);
        setSessionName(sessionName);
        setPortName(portName);
        setInt("ZoomInKey", zoomInKey);
        setInt("ZoomOutKey", zoomOutKey);
        setBoolean("AskQuitConfirmation", askQuitConfirmation);
        setBoolean("AskDisconnectConfirmation", askDisconnectConfirmation);
        setBoolean("ShowDefaultWarning", showDefaultWarning);
        setValue("OpenGLLayer", openGlLayer);
        setBoolean("ShowAllOptions", showAllOptions);
        setValue("DefaultControllerName", defaultControllerName);
        setValue("DefaultIPname", defaultIpName);
        setValue("VBarPath", vBarPath);
    	// The window bounds go through the same helpers as setInfoWindow and setChatWindow, so
    	// both paths write one format.
    	saveInfoWindow();
    	saveChatWindow();
        setInt("DeepViewInt", deepViewInt);
        setBoolean("ShowFiveChannelsWarning", showFiveChannelsWarning);
        // The file is written last, after every key above has been put into the document.
        save();
    }

    /** The start airport; saveAllSettings stores it. */
    public final void setEnvironment(EnvironmentInfo value) {
        environment = value;
    }

    /** The start helicopter (.obj path relative to the models folder); saveAllSettings stores it. */
    public final void setHelicopter(String objPath) {
        // Builds an ObjModel from the path with both flags false, as loadHelicopter does. A null
        // path clears the helicopter, and saveAllSettings then leaves HelicopterToLoad unchanged.
        // This method does not check for the .obj suffix.
        helicopter = objPath != null ? new ObjModel(objPath, false, false) : null;
    }

    /** Size and location of the main window; saveAllSettings stores it. */
    public final void setWindowSettings(WindowSettings value) {
        windowSettings = value;
    }

    /** Place of a HUD display: part is "Sticks", "Stall", "Slip", "Side" or "Wind". */
    public final void setHudPosition(String part, float x, float y) {
        // Matching is case-sensitive. An unknown part name changes nothing, and a null part throws
        // NullPointerException. Positions stay in the fields until saveAllSettings writes them.
        if (part.equals("Sticks")) {
            hudXSticks = x;
            hudYSticks = y;
        } else if (part.equals("Stall")) {
            hudXStall = x;
            hudYStall = y;
        } else if (part.equals("Slip")) {
            hudXSlip = x;
            hudYSlip = y;
        } else if (part.equals("Side")) {
            hudXSide = x;
            hudYSide = y;
        } else if (part.equals("Wind")) {
            hudXWind = x;
            hudYWind = y;
        }
    }

    /** Area of a HUD display: part is "Sticks" (HudArea), "Stall", "Slip", "Side" or "Wind". */
    public final void setDisplayArea(String part, float area) {
        // "Sticks" maps to hudArea. Unknown names are ignored, and nothing is written to the
        // document until saveAllSettings runs.
        if (part.equals("Sticks")) {
            hudArea = area;
        } else if (part.equals("Stall")) {
            stallDisplayArea = area;
        } else if (part.equals("Slip")) {
            slipDisplayArea = area;
        } else if (part.equals("Side")) {
            sideDisplayArea = area;
        } else if (part.equals("Wind")) {
            windDisplayArea = area;
        }
    }

    @Override
    public final boolean hasTag(String nodeName) {
    	return super.hasTag(nodeName);
    }
    
    public final EnvironmentInfo getEnvironment() {
        return environment;
    }
    
    /**
     * Leaves helicopter null unless HelicopterToLoad exists and ends with ".obj": "heli/model.obj"
     * is loaded, while "heli/model.3ds" is ignored. If building the ObjModel throws, the
     * assignment never happens, the field stays null and only a message is printed, so a bad model
     * does not stop the settings from loading.
     */
    private void loadHelicopter() {
        helicopter = null;
    	try {
            String heliName = getString("HelicopterToLoad", false, null);
            if (heliName == null) {
                return;
            }
            if (!heliName.endsWith(".obj")) {
                return;
            }
            helicopter = new ObjModel(heliName, false, false);
        } catch (Exception fex) {
        	System.out.println("Problems while reading heli");
        }
    }

    /**
     * Splits the value at its first comma into file and type and trims both. For example, "Field ,
     * SkyBox1024" gives file "Field" and type "SkyBox1024". With no comma, indexOf returns -1,
     * substring throws, and null is returned. Any exception from the EnvironmentInfo constructor
     * also gives null. The fallback pairs ModelCatalog's environment name with SkyBox1024.
     */
    private EnvironmentInfo loadEnvironment() {
        String envName = getString("EnvironmentToLoad", false,
        		ModelCatalog.getEnvironmentName() + ",SkyBox1024");
        EnvironmentInfo e = null;
        try {
            String file = envName.substring(0, envName.indexOf(",")).trim();
            String type = envName.substring(envName.indexOf(",") + 1).trim();
            e = new EnvironmentInfo(file, type);
        } catch (Exception ex) {
            // just ignore
        }
        return e;
    }

    public final Model3D getHelicopter() {
        return helicopter;
    }
    
    public final boolean isShowFiveChannelsWarning() {
        return showFiveChannelsWarning;
    }
}
