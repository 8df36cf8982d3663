/*
 * Plays one file in a loop on a daemon thread. run repeats playOnce until close sets closed or a
 * pass plays no bytes, and any failure simply ends the thread. The line is opened on the first
 * pass and reused afterwards, and volume changes go straight to its gain control. close stops the
 * line from the caller's thread, and the player thread notices the flag between buffer writes.
 */
package app.world;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.SourceDataLine;

/**
 * Loops an Ogg Vorbis file on its own (daemon) thread until close(), with live volume. Decoding
 * needs a Vorbis service provider for javax.sound on the class path; without one, without an
 * audio device or without the file the thread ends silently. Nothing here throws.
 */
public final class OggPlayer extends Thread {

    private final String file;

    private volatile float volume;

    /**
     * These fields are written by other threads and read by the player thread, hence volatile.
     */
    private volatile boolean closed;

    private volatile SourceDataLine line;

    /** @param volume 0..1 */
    public OggPlayer(String file, float volume) {
        super("OggPlayer " + file);
        this.file = file;
        this.volume = volume;
        setDaemon(true);
    }

    @Override
    public void run() {
        try {
            // A pass that plays nothing, such as an empty stream, returns false, so the loop does
            // not spin on it.
            while (!closed && playOnce()) {
                // loop
            }
        } catch (Exception | LinkageError ex) {
            // no decoder, no device or no file: silent
        } finally {
            SourceDataLine l = line;
            if (l != null) {
                l.close();
            }
        }
    }

    /** Plays the file to its end; false if nothing could be played. */
    private boolean playOnce() throws Exception {
        try (AudioInputStream encoded = AudioSystem.getAudioInputStream(new File(file))) {
            AudioFormat in = encoded.getFormat();
            // Decodes to 16-bit signed little-endian PCM at the source's rate and channel count.
            // The frame size is channels × 2 bytes, for example 4 for stereo.
            AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, in.getSampleRate(), 16, in.getChannels(),
                    in.getChannels() * 2, in.getSampleRate(), false);
            try (AudioInputStream decoded = AudioSystem.getAudioInputStream(pcm, encoded)) {
                if (line == null) {
                    SourceDataLine l = AudioSystem.getSourceDataLine(pcm);
                    l.open(pcm);
                    l.start();
                    line = l;
                    // A volume set before the line existed is applied here.
                    setVolume(volume);
                }
                byte[] buffer = new byte[4096];
                int total = 0;
                // Each chunk is written in full before closed is checked again, so close takes
                // effect within one buffer.
                for (int n; !closed && (n = decoded.read(buffer, 0, buffer.length)) > 0; total += n) {
                    line.write(buffer, 0, n);
                }
                return total > 0;
            }
        }
    }

    /** 0..1, mapped to decibels on the line's gain. */
    public void setVolume(float volume) {
        this.volume = volume;
        SourceDataLine l = line;
        if (l != null && l.isControlSupported(FloatControl.Type.MASTER_GAIN)) {
            FloatControl gain = (FloatControl) l.getControl(FloatControl.Type.MASTER_GAIN);
            // Converts to decibels with 20·log10: 0.5 gives about -6 dB, and 0 is first raised to
            // 1E-4 (-80 dB). The result is kept within the control's range.
            float db = 20f * (float) Math.log10(Math.max(volume, 1E-4f));
            gain.setValue(Math.max(gain.getMinimum(), Math.min(gain.getMaximum(), db)));
        }
    }

    /** Stops playing and ends the thread. */
    public void close() {
        closed = true;
        SourceDataLine l = line;
        if (l != null) {
            l.stop();
            l.flush();
        }
        interrupt();
    }
}
