package app.settings;

import app.paths.ResourcePaths;

/** The SoundSettings class grants access to the settings file for sound settings. */
public final class SoundSettings extends XmlConfig {

    /** Is the sound on? */
    private boolean soundOn;

    /** The volume of the sound in percent */
    private int volume;
    
    /** Are ambient sounds on? */
    private boolean ambientSoundOn;
    
    /** The (intensity) of the ambient sounds in percent */
    private int ambientVolume;

    /** The doppler factor */
    private float dopplerFactor;
    
    /** Creates a new instance of {@code SoundSettings} and loads the settings from the xml file*/
    public SoundSettings() {
        // Not a singleton: each new instance reads SoundSettings.xml again.
        super(ResourcePaths.getApplicationPath() + "SoundSettings.xml");

        soundOn = getBoolean("SoundOn", true);
        // Defaults when keys are missing are volume 80 %, ambient volume 50 % and doppler factor
        // 1.0. Volumes are not range-checked here.
        volume = getInt("Volume", false, 80);

        ambientSoundOn = getBoolean("AmbientSoundOn", false);
        ambientVolume = getInt("AmbientVolume", false, 50);
        
        dopplerFactor = getFloat("DopplerFactor", false, 1.0f);
    }

    /** Saves the settings
     * @param soundOn Is the sound on?
     * @param volume The volume of the sound in percent
     * @param ambientSoundOn Are ambient sounds on?
     * @param ambientVolume The volume of the ambient sounds in percent
     * @param dopplerFactor The doppler factor
     */
    public final void saveSettings(boolean soundOn,
                                   int volume,
                                   boolean ambientSoundOn,
                                   int ambientVolume,
                                   float dopplerFactor) {
        // Fields change first, so the getters see the new values, and save() then writes all keys
        // at once.
        this.soundOn  = soundOn;
        this.volume   = volume;

        this.ambientSoundOn = ambientSoundOn;
        this.ambientVolume  = ambientVolume;

        this.dopplerFactor = dopplerFactor;

        setValue("SoundOn",  soundOn ? "true" : "false");
        setValue("Volume",   "" + volume);
        setValue("AmbientSoundOn", ambientSoundOn ? "true" : "false");
        setValue("AmbientVolume",  "" + ambientVolume);
        // The float is written via string concatenation, e.g. 1.0f becomes "1.0".
        setValue("DopplerFactor",  "" + dopplerFactor);

        save();
    }

    /** Returns, if the sound is on
     * @return true, if the sound is on
     */
    public final boolean isSoundOn() {
        return soundOn;
    }

    /** The volume of the sound in percent
     * @return The volume of the sound in percent
     */
    public final int getVolume() {
        return volume;
    }
    
    /** Returns, if ambient sounds are on
     * @return true, if ambient sounds are on
     */
    public final boolean isAmbientSoundOn() {
        return ambientSoundOn;
    }
    
    /** Returns the volume of the ambient sounds in percent
     * @return the volume of the ambient sounds in percent
     */
    public final int getAmbientVolume() {
        return ambientVolume;
    }

    /** Returns the doppler factor
     * @return the doppler factor
     */
    public final float getDopplerFactor() {
        return dopplerFactor;
    }
}
