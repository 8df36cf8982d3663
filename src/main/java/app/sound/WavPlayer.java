/*
 * Loads a WAV file into a Clip once at construction, keeping the gain and sample-rate controls if
 * the clip offers them, then plays it from the start, stops it, and adjusts volume and pitch
 * through those controls. Volume and pitch are always recorded, so the getters return the last
 * request even when a control or the clip is missing. After dispose every call only records values
 * or returns.
 */
package app.sound;

import java.io.File;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.FloatControl;

/**
 * Plays a WAV file through a javax.sound Clip, once or looped, with live volume and pitch.
 * Without an audio device, or with a missing or unreadable file, it stays silent: nothing here
 * throws.
 */
public class WavPlayer {

    private final boolean loop;

    private Clip clip;

    private FloatControl gain;

    private FloatControl rate;

    /**
     * The clip's sample rate when opened; pitch multiplies this value.
     */
    private float baseRate;

    /** The last volume and pitch asked for (also without an audio device). */
    private float volume, pitch = 1f;

    /**
     * @param file the WAV file
     * @param spatial whether the sound has a place in the scene (see the Explosion subclasses)
     * @param loop play until stop() instead of once
     * @param volume 0..1
     */
    public WavPlayer(String file, boolean spatial, boolean loop, float volume) {
        this.loop = loop;
        try {
            AudioInputStream in = AudioSystem.getAudioInputStream(new File(file));
            clip = AudioSystem.getClip();
            clip.open(in);
            if (clip.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
                gain = (FloatControl) clip.getControl(FloatControl.Type.MASTER_GAIN);
            }
            if (clip.isControlSupported(FloatControl.Type.SAMPLE_RATE)) {
                rate = (FloatControl) clip.getControl(FloatControl.Type.SAMPLE_RATE);
                baseRate = rate.getValue();
            }
        } catch (Exception | LinkageError ex) {
            // no audio device, or no readable file: silent
            clip = null;
        }
        // Called after the controls are looked up so the starting volume reaches the gain control
        // when there is one.
        setVolume(volume);
    }

    /** Starts from the beginning (looped if so created). */
    public void play() {
        if (clip == null) {
            return;
        }
        try {
            // Stopping and rewinding first makes a repeated play restart the sound rather than
            // continue it.
            clip.stop();
            clip.setFramePosition(0);
            if (loop) {
                clip.loop(Clip.LOOP_CONTINUOUSLY);
            } else {
                clip.start();
            }
        } catch (RuntimeException ex) {
            // silent
        }
    }

    public void stop() {
        if (clip != null) {
            clip.stop();
        }
    }

    /** 0..1, mapped to decibels on the clip's gain. */
    public void setVolume(float volume) {
        this.volume = volume;
        if (gain == null) {
            return;
        }
        // Linear volume to decibels, e.g. 0.5 gives about -6.02 dB; 0 is raised to 1E-4, giving
        // -80 dB, so the log never sees zero, and the result is then clamped into the control's
        // range.
        float db = 20f * (float) Math.log10(Math.max(volume, 1E-4f));
        gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
    }

    /** Playback speed factor (1 = original), where the clip supports it. */
    public void setPitch(float pitch) {
        this.pitch = pitch;
        if (rate == null) {
            return;
        }
        // E.g. a 44100 Hz clip at pitch 2 asks for 88200, clamped to the control's maximum.
        rate.setValue(Math.max(rate.getMinimum(), Math.min(rate.getMaximum(), baseRate * pitch)));
    }

    public float getVolume() {
        return volume;
    }

    public float getPitch() {
        return pitch;
    }

    /** Stops and frees the clip; the player stays silent afterwards. */
    public void dispose() {
        if (clip != null) {
            clip.stop();
            clip.close();
            // Nulling the clip and controls makes later calls return early.
            clip = null;
            gain = null;
            rate = null;
        }
    }
}
