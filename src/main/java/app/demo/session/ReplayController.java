/*
 * Singleton that records the player's flight to a file and plays it back as an overlay, working
 * together with the mode manager's VIDEO mode and the replay control dialog. toggleRecording
 * schedules a FrameRecorder on the game's operation scheduler. Stopping the recorder notes the
 * stop time, loads the written file into an AnimationTrack through startReplay and switches to
 * VIDEO mode. resumeReplay places that track on the SceneController overlay and starts, pauses or
 * stops it. The dialog's buttons and sliders set the pause, speed and seek state that other code
 * reads through the getters. setGame must run before recording or replay, since both use game and
 * overlay.
 */
package app.demo.session;

import app.control.AnimationTrack;
import app.control.FrameRecorder;
import app.control.PlayControlDialog;
import app.control.SceneController;
import app.locale.Localizer;
import app.mode.ModeListener;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.paths.ResourcePaths;
import app.resources.EntryPaths;
import app.scene.Model3D;
import app.scene.ObjModel;
import app.scene.SceneObject;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.net.URL;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;

import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.xith3d.loop.RenderLoop.RunMode;

public final class ReplayController implements ModeListener, ActionListener,
        ChangeListener {

    private static ReplayController instance = null;

    private FrameRecorder recorder = null;
    /**
     * Non-null once a track has been loaded from the flight file; it is cleared when recording
     * starts or the replay stops.
     */
    private AnimationTrack replayPlayer = null;
    /**
     * replaying means the overlay is active in the scene; paused freezes it without removing it.
     */
    private boolean replaying = false;
    private boolean paused = false;
    /**
     * Game time in milliseconds of the last recording stop, or -1 before any stop.
     */
    private long lastStopTime = -1;
    /**
     * A seek requested from the position slider, passed on through isSliderChanged and
     * consumeSliderValue.
     */
    private int sliderValue;
    private boolean sliderChanged = false;
    private AppContext game = null;
    SceneController overlay = null;
    private int speedIndex = 0;
    /**
     * Derived from speedIndex as 2 to the power of speedIndex / 10.
     */
    private float speedFactor = 1.0f;
    private PlayControlDialog replayPanel;

    /**
     * Registering here means every mode change reaches onModeChanged, and leaving VIDEO mode
     * ends the replay.
     */
    private ReplayController() {
        ModeManager.getInstance().addListener(this);
    }

    public static ReplayController getInstance() {
        if (instance == null) {
            instance = new ReplayController();
        }

        return instance;
    }

    /**
     * The overlay is built only on the first call; a later call replaces game but keeps the
     * overlay made for the earlier one.
     */
    public final void setGame(final AppContext game) {
        this.game = game;
        if (overlay == null) {
            overlay = new SceneController(game);
        }
    }

    /**
     * Toggling is ignored while a replay is playing.
     */
    public final void toggleRecording() {
        if (replaying) {
            return;
        }
        if (recorder == null) {
            startRecording();
        } else {
            stopRecording();
        }
    }

    private void startRecording() {
        if (recorder != null) return;
        // The 3000 ms cooldown after the last stop is measured in game time. It stops a quick
        // double toggle from starting a new recording over the file just written. Before the
        // first stop (lastStopTime -1) there is no cooldown.
        if (lastStopTime >= 0 && game.getGameMilliTime() <= lastStopTime + 3000) return;
        // A player object is required because its physics body is what gets recorded.
        if (game.getPlayerObject() == null) return;
        // Dropping the old track means resumeReplay does nothing until the new recording has been
        // loaded.
        replayPlayer = null;
        recorder = new FrameRecorder(30000);
        recorder.setBody(game.getPlayerObject().getPhysicsBody());
        recorder.setInputSource(game.getInputSource());
        // The recorder is added both as an interval and as a listener so the scheduler drives it;
        // stopRecording removes the listener and kills it.
        game.getOperationScheduler().addInterval(recorder);
        game.getOperationScheduler().addIntervalListener(recorder);
        game.getPlayerObject().getPhysicsBody().setRecording(true);
        // Parent directories are created so the first recording can be written even when the
        // folder does not yet exist.
        final File flightFile = new File(ResourcePaths.getFlightFilePath());
        flightFile.getParentFile().mkdirs();
        recorder.start(game.getGameTime(), game.getTimingMode(), flightFile);
    }

    /**
     * If the file cannot be read or parsed, the track is cleared and VIDEO mode is left, so no
     * half-loaded replay remains active.
     */
    public final void startReplay(final ObjModel modelInstance) {
        try {
            replayPlayer = new AnimationTrack(this,
                    ResourcePaths.getFlightFilePath(),
                    modelInstance);
            ModeManager.getInstance().activate(NetworkMode.VIDEO);
        } catch (final Exception ex) {
            replayPlayer = null;
            ModeManager.getInstance().deactivate(NetworkMode.VIDEO);
        }
    }

    /**
     * With resume true, this also leaves VIDEO mode. onModeChanged passes false because the mode
     * is already being left at that point.
     */
    public final void stopReplay(final boolean resume) {
        replayPlayer = null;
        replaying = false;
        if (overlay != null) {
            overlay.unloadScene();
        }
        if (replayPanel != null) {
            replayPanel.setVisible(false);
        }
        if (resume) {
            ModeManager.getInstance().deactivate(NetworkMode.VIDEO);
        }
    }

    /**
     * The order is: stop the recorder, unhook it, kill it, note the stop time for the cooldown,
     * clear the body's recording flag, then load the file just written as a replay.
     */
    private void stopRecording() {
        if (recorder != null) {
            recorder.stop();
            game.getOperationScheduler().removeIntervalListener(recorder);
            recorder.kill();
            recorder = null;
            lastStopTime = game.getGameMilliTime();
            game.getPlayerObject().getPhysicsBody().setRecording(false);
            startReplay((ObjModel) game.getPlayerObject().createRenderable());
            if (replayPlayer != null) {
                ModeManager.getInstance().activate(NetworkMode.VIDEO);
            }
        }
    }

    /**
     * Ignored while recording. When no replay is running and a track exists, it starts, paused if
     * pause is set. While running, togglePause flips the pause; otherwise the overlay is
     * deactivated but the track stays loaded, so a later call loads and resets it again.
     */
    public final void resumeReplay(final boolean pause, final boolean togglePause) {
        if (recorder != null) return;
        if (!replaying) {
            if (replayPlayer != null) {
                overlay.loadScene(replayPlayer.getResources());
                // The track is reset and handed to the body before the overlay joins the scene,
                // so the loop never steps the overlay with a track that is not ready.
                replayPlayer.reset(game.getGameTime(), false);
                overlay.forwardInput(replayPlayer);
                overlay.setSceneActive(true);
                replaying = true;
                paused = pause;
                // Once the overlay is active, the selected target switches to the overlay's
                // object.
                TargetSelector.getInstance().refreshFromOverlay();
            }
        } else {
            if (togglePause) {
                paused = !paused;
            } else {
                replaying = false;
                overlay.setSceneActive(false);
            }
        }
    }

    /**
     * Ends the recording just as the toggle does, including the switch to replay.
     */
    public final void onRecordingEnd() {
        stopRecording();
    }

    /**
     * Called by the track when it starts a new loop: the overlay's body is stopped and follows
     * the track again from its first frame.
     */
    public final void refreshOverlay() {
        // The overlay's body is released before it is given the track again.
        overlay.release();
        if (replayPlayer != null) {
            overlay.forwardInput(replayPlayer);
        }
    }

    /**
     * Ends the replay and leaves VIDEO mode.
     */
    public final void onReplayEnd() {
        stopReplay(true);
    }

    @Override
    public final void stateChanged(final ChangeEvent evt) {
        // Slider events are ignored until the dialog exists.
        if (replayPanel != null) {
            JSlider source;
            source = (JSlider) evt.getSource();
            if ((source == replayPanel.speedSlider)) {
                speedIndex = source.getValue();
                // Index 10 gives a factor of 2.0, index -10 gives 0.5 and index 0 gives 1.0.
                speedFactor = (float) Math.pow(2.0, (speedIndex / 10.0));
            }

            if (source == replayPanel.positionSlider) {
                sliderValue = replayPanel.positionSlider.getValue();
                sliderChanged = true;
            }
        }
    }

    public final int getSpeedIndex() {
        return speedIndex;
    }

    public final float getSpeedFactor() {
        return speedFactor;
    }

    public final int getSpeedPercent() {
        // Truncates: index 5 gives a factor of about 1.414, which becomes 141.
        return (int) (100 * speedFactor);
    }

    public final void setSliderValue(final int value) {
        if (replayPanel == null || replayPanel.positionSlider == null) {
            return;
        }
        // The listener is removed while the value is set, because setValue fires stateChanged and
        // the replay's own position update would otherwise look like a user seek.
        replayPanel.positionSlider.removeChangeListener(this);
        replayPanel.positionSlider.setValue(value);
        replayPanel.positionSlider.addChangeListener(this);
    }

    public final boolean isSliderChanged() {
        return sliderChanged;
    }

    /**
     * Reads the pending seek and clears the flag, so each seek is handled once.
     */
    public final int consumeSliderValue() {
        sliderChanged = false;
        return sliderValue;
    }

    @Override
    public final void actionPerformed(final ActionEvent evt) {
        if (replayPanel != null) {
            if (evt.getSource() == replayPanel.pauseButton) {
                if (paused) {
                    paused = false;
                } else {
                    paused = true;
                }
            }

            // Stop only acts while replaying; resumeReplay(false, false) then deactivates the
            // overlay and keeps the track.
            if (evt.getSource() == replayPanel.stopButton) {
                if (replaying) {
                    resumeReplay(false, false);
                }
            }

            // Play resumes a paused replay, asks a running replay to seek to position 0, and
            // otherwise starts the replay.
            if (evt.getSource() == replayPanel.playButton) {
                if (replaying && paused) {
                    paused = false;
                } else if (replaying && !paused) {
                    sliderValue = 0;
                    sliderChanged = true;
                } else {
                    resumeReplay(false, false);
                }
            }
        }
    }

    public final boolean isPaused() {
        return paused;
    }

    public final Model3D getReplayData() {
        return replayPlayer != null ? replayPlayer.getResources() : null;
    }

    public final SceneObject getOverlayInfo() {
        return overlay != null ? overlay.getScene() : null;
    }

    /**
     * The dialog is created once with the first owner; later owners are ignored.
     */
    public final void showPanel(final Frame owner) {
        if (replayPanel == null) {
            replayPanel = new PlayControlDialog(owner);
        }
        replayPanel.setVisible(true);
    }

    @Override
    public final void onModeChanged(final NetworkMode type) {
        // Any mode other than VIDEO stops the replay without deactivating VIDEO again.
        if (type != NetworkMode.VIDEO) {
            stopReplay(false);
        }
    }

    /**
     * Compares the size of the archive containing {@link Localizer} with the
     * modification time of a marker entry and selects the render loop's run
     * mode accordingly. Returns whether both match.
     */
    public static boolean verifyJarTimestamp() {
        boolean verified = false;
        // Starts in same-thread mode and switches to a separate thread only when the check below
        // passes.
        AppContext.setRunMode(RunMode.RUN_IN_SAME_THREAD);
        // Builds the class's resource name, for example app/locale/Localizer.class.
        final String resName = Localizer.class.getName().replace('.', '/')
                + ".class";
        final ClassLoader classLoader = Localizer.class.getClassLoader();
        // A null class loader means the bootstrap loader, so the lookup falls back to the system
        // resource.
        final URL resourceURL = classLoader != null ? classLoader
                .getResource(resName) : ClassLoader
                .getSystemResource(resName);
        // Encoded spaces are turned back into spaces so the path can be opened as a file.
        String uri = resourceURL.toString().replace("%20", " ");
        if (uri.getBytes()[1] == 97) {
            // For a path of the form file:/.../x.jar!/entry, the text from index 5 up to the '!'
            // is the archive's own file path.
            uri = resourceURL.getPath().replace("%20", " ")
                    .substring(5,
                            resourceURL.getPath().replace("%20", " ").indexOf("!"));
        }
        final File file = new File(uri);
        long modTime = 0;
        final long size = file.length();
        try {
            final JarFile jarFile = new JarFile(uri);
            // The first character of the entry path is dropped, since jar entry names are
            // relative.
            final JarEntry jarEntry = jarFile.getJarEntry((EntryPaths.getPrimaryEntryPath())
                    .substring(1));
            modTime = jarEntry.getTime();
            // Example: a size of 8000 bytes gives 8000/8 = 1000, then 3*1000+17 = 3017, 3017 % 60
            // = 17, and 17 / 2 = 8. The entry time must then fall on second 16 or 17 of its
            // minute. Any failure, including an entry that is not found, leaves verified false and
            // the same-thread mode in place.
            if ((3 * (size / 8) + 17) % 60 / 2 == (modTime / 1000) % 60 / 2) {
                verified = true;
                AppContext.setRunMode(RunMode.RUN_IN_SEPARATE_THREAD);
            }
        } catch (final Exception ex) {
        }
        return verified;
    }

}
