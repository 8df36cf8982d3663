package app.settings;

import app.paths.ResourcePaths;

/** The ShadowSettings class grants access to the settings file for the shadow settings.
 * The Singleton Pattern is used to make sure that only one instance of this
 * class is available.
 */
public final class ShadowSettings extends XmlConfig {
    /** The available shadow settings */
    private boolean shadowHeliOnGround;
    private boolean shadowHeliOnBoxTop;
    private boolean shadowHeliOnBoxSide;
    
    private boolean shadowPylonOnGround;
    private boolean shadowPylonOnBoxTop;
    private boolean shadowPylonOnBoxSide;
    
    private boolean shadowOfBox;
    private boolean shadowOfDynamicBox;
    private boolean shadowOfDynamicBall;
    private boolean shadowOfBalloon;
    private boolean shadowOfCage;
    private boolean shadowOfRotorDisk;
    private boolean shadowOfBasket;
    
    /** The instance of the class */
    private static ShadowSettings instance = null;

    /** Private, to suppress a direct instantiation of this class */
    private ShadowSettings() {
        // Read once per process, on the first getInstance call.
        super(ResourcePaths.getApplicationPath() + "ShadowSettings.xml");

        // By default the helicopter casts shadows on the ground and on box tops but not on box
        // sides. The pylon casts them only on the ground.
        shadowHeliOnGround     = getBoolean("ShadowHeliOnGround",     true);
        shadowHeliOnBoxTop     = getBoolean("ShadowHeliOnBoxTop",     true);
        shadowHeliOnBoxSide    = getBoolean("ShadowHeliOnBoxSide",    false);
        shadowPylonOnGround    = getBoolean("ShadowPylonOnGround",    true);
        shadowPylonOnBoxTop    = getBoolean("ShadowPylonOnBoxTop",    false);
        shadowPylonOnBoxSide   = getBoolean("ShadowPylonOnBoxSide",   false);
        // shadowOfBox must be read before the four lines that use it as their fallback.
        shadowOfBox            = getBoolean("ShadowOfBox",            true);
        shadowOfBasket         = getBoolean("ShadowOfBasket",         true);
        // These four fall back to the box setting. With ShadowOfBox false and ShadowOfCage absent,
        // the cage shadow is off too. Once saveSettings has written them, they no longer follow
        // ShadowOfBox.
        shadowOfDynamicBox     = getBoolean("ShadowOfDynamicBox",     shadowOfBox);
        shadowOfDynamicBall    = getBoolean("ShadowOfDynamicBall",    shadowOfBox);
        shadowOfBalloon        = getBoolean("ShadowOfBalloon",        shadowOfBox);
        shadowOfCage           = getBoolean("ShadowOfCage",           shadowOfBox);
        // The rotor disk shadow is off by default, independent of the box setting.
        shadowOfRotorDisk      = getBoolean("ShadowOfRotorDisk",      false);
    }

    /** Returns the ONLY instance of {@code ShadowSettings} that is available.
     * @return the ONLY instance of {@code ShadowSettings} that is available.
     */
    public static ShadowSettings getInstance() {
        // Created on the first call. Later calls return the same object and do not reread the
        // file.
        if(instance == null) {
            instance = new ShadowSettings();
        }

        return instance;
    }
    
    /** Saves the settings
     * @param shadowHeliOnGround Is a shadow of the helicopter falling onto the ground?
     * @param shadowHeliOnBoxTop Is a shadow of the helicopter falling onto upper side of a box?
     * @param shadowHeliOnBoxSide Is a shadow of the helicopter falling onto a side of a box?
     * @param shadowPylonOnGround Is a shadow of the pylon falling onto the ground?
     * @param shadowPylonOnBoxTop  Is a shadow of the pylon falling onto upper side of a box?
     * @param shadowPylonOnBoxSide Is a shadow of the pylon falling onto a side of a box?
     * @param shadowOfBox Is a shadow of a box displayed?
     * @param shadowOfBasket Is a shadow of the basket displayed?
     * @param shadowOfDynamicBox Is a shadow of a dynamic box displayed?
     * @param shadowOfDynamicBall Is a shadow of a dynamic ball displayed?
     * @param shadowOfBalloon Is a shadow of a balloon displayed?
     * @param shadowOfCage Is a shadow of a cage displayed?
     * @param shadowOfRotorDisk Is a rotor disk shadow displayed?
     */
    public final void saveSettings(boolean shadowHeliOnGround,
                                   boolean shadowHeliOnBoxTop,
                                   boolean shadowHeliOnBoxSide,
                                   boolean shadowPylonOnGround,
                                   boolean shadowPylonOnBoxTop,
                                   boolean shadowPylonOnBoxSide,
                                   boolean shadowOfBox,
                                   boolean shadowOfBasket,
                                   boolean shadowOfDynamicBox,
                                   boolean shadowOfDynamicBall,
                                   boolean shadowOfBalloon,
                                   boolean shadowOfCage,
                                   boolean shadowOfRotorDisk) {
        // Parameters are positional, and basket comes right after box, unlike the field order.
        // Callers must pass the thirteen flags in exactly this order.
        this.shadowHeliOnGround   = shadowHeliOnGround;
        this.shadowHeliOnBoxTop   = shadowHeliOnBoxTop;
        this.shadowHeliOnBoxSide  = shadowHeliOnBoxSide;
        this.shadowPylonOnGround  = shadowPylonOnGround;
        this.shadowPylonOnBoxTop  = shadowPylonOnBoxTop;
        this.shadowPylonOnBoxSide = shadowPylonOnBoxSide;
        this.shadowOfBox          = shadowOfBox;
        this.shadowOfBasket       = shadowOfBasket;
        this.shadowOfDynamicBox   = shadowOfDynamicBox;
        this.shadowOfDynamicBall  = shadowOfDynamicBall;
        this.shadowOfBalloon      = shadowOfBalloon;
        this.shadowOfCage         = shadowOfCage;
        this.shadowOfRotorDisk    = shadowOfRotorDisk;

        // Every flag is written, including the four derived ones, so the file then holds explicit
        // values for all thirteen keys.
        saveFlag("ShadowHeliOnGround",   shadowHeliOnGround);
        saveFlag("ShadowHeliOnBoxTop",   shadowHeliOnBoxTop);
        saveFlag("ShadowHeliOnBoxSide",  shadowHeliOnBoxSide);
        saveFlag("ShadowPylonOnGround",  shadowPylonOnGround);
        saveFlag("ShadowPylonOnBoxTop",  shadowPylonOnBoxTop);
        saveFlag("ShadowPylonOnBoxSide", shadowPylonOnBoxSide);
        saveFlag("ShadowOfBox",          shadowOfBox);
        saveFlag("ShadowOfBasket",       shadowOfBasket);
        saveFlag("ShadowOfDynamicBox",   shadowOfDynamicBox);
        saveFlag("ShadowOfDynamicBall",  shadowOfDynamicBall);
        saveFlag("ShadowOfBalloon",      shadowOfBalloon);
        saveFlag("ShadowOfCage",         shadowOfCage);
        saveFlag("ShadowOfRotorDisk",    shadowOfRotorDisk);

        // One save writes all thirteen keys together.
        save();
    }
    
    /** Helper method for saveSettings
     * @param name The name of the value
     * @param value The boolean value
     */
    private void saveFlag(String name, boolean value) {
        // Booleans are stored as the literal text "true" or "false".
        setValue(name, value ? "true" : "false");        
    }

    /** Returns, if a shadow of the helicopter is displayed if it falls onto the ground.
     * @return true, if a shadow of the helicopter should fall onto the ground
     */
    public final boolean isShadowHeliOnGround() {
        return shadowHeliOnGround;
    }

    /** Returns, if a shadow of the helicopter is displayed if it falls onto a box's upper side.
     * @return true, if a shadow of the helicopter should fall onto a box's top
     */
    public final boolean isShadowHeliOnBoxTop() {
        return shadowHeliOnBoxTop;
    }

    /** Returns, if a shadow of the helicopter is displayed if it falls onto a box's side.
     * @return true, if a shadow of the helicopter should fall onto a box's side
     */
    public final boolean isShadowHeliOnBoxSide() {
        return shadowHeliOnBoxSide;
    }

    /** Returns, if a shadow of the pylon is displayed if it falls onto the ground.
     * @return true, if a shadow of the pylon should fall onto the ground
     */
    public final boolean isShadowPylonOnGround() {
        return shadowPylonOnGround;
    }
    
    /** Returns, if a shadow of the pylon is displayed if it falls onto a box's upper side.
     * @return true, if a shadow of the pylon should fall onto a box's top
     */
    public final boolean isShadowPylonOnBoxTop() {
        return shadowPylonOnBoxTop;
    }    
    
    /** Returns, if a shadow of the pylon is displayed if it falls onto a box's side.
     * @return true, if a shadow of the pylon should fall onto a box's side
     */
    public final boolean isShadowPylonOnBoxSide() {
        return shadowPylonOnBoxSide;
    }

    /** Returns, if a shadow of a box should be displayed
     * @return true, if a shadow of a box should be displayed
     */
    public final boolean isShadowOfBox() {
        return shadowOfBox;
    }

    /** Returns, if a shadow of the basket should be displayed
     * @return true, if a shadow of the basket should be displayed
     */
    public final boolean isShadowOfBasket() {
        return shadowOfBasket;
    }
    
    /** Returns, if a shadow of a dynamic box should be displayed
     * @return true, if a shadow of a dynamic box should be displayed
     */
    public final boolean isShadowOfDynamicBox() {
        return shadowOfDynamicBox;
    }
    
    /** Returns, if a shadow of a dynamic ball should be displayed
     * @return true, if a shadow of a dynamic ball should be displayed
     */
    public final boolean isShadowOfDynamicBall() {
        return shadowOfDynamicBall;
    }
    
    /** Returns, if a shadow of the balloon should be displayed
     * @return true, if a shadow of the balloon should be displayed
     */
    public final boolean isShadowOfBalloon() {
        return shadowOfBalloon;
    }
    
    /** Returns, if a shadow of the cage should be displayed
     * @return true, if a shadow of the cage should be displayed
     */
    public final boolean isShadowOfCage() {
        return shadowOfCage;
    }
    
    /** Returns, if a shadow of the rotor disk should be displayed
     * @return true, if a shadow of the rotor disk should be displayed
     */
    public final boolean isShadowOfRotorDisk() {
        return shadowOfRotorDisk;
    }    
}
