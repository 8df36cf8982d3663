/*
 * Exercises recording a flight to a file and replaying it in an overlay. Each test flies the
 * loaded player for a set number of 30 ms frames while recording, then reads the file back into
 * position keys. It then checks replay pacing, target cycling, the game-time throttle of the
 * actions, the camera and the play-control dialog. The replay controller, target selector, mode
 * manager and action objects are process-wide singletons. For that reason setup and teardown push
 * game time forward and close any recording or replay, so that one test's cooldowns do not refuse
 * the next test's actions.
 */
package app.demo.session;

import static app.menu.OptionsDriver.*;
import static org.junit.Assert.*;

import app.control.PlayControlDialog;
import app.control.SceneController;
import app.control.StateReader;
import app.menu.OptionsDriver;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.paths.ResourcePaths;
import app.scene.ObjModel;
import app.scene.SceneObject;
import app.ui.shadow.ZoomCameraDialog;

import java.awt.Frame;
import java.awt.Window;
import java.awt.event.KeyEvent;
import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JTextField;

import jinput.keyboard.KeyboardStick;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.openmali.vecmath2.Point3f;
import org.openmali.vecmath2.Tuple3f;
import org.xith3d.scenegraph.View;

public class ReplayControllerTest {

    private static final String HELI = "helicopter/Logo600/Logo600.obj";
    /** The recorder's period and the frame step of these tests, in microseconds. */
    private static final long FRAME = 30000;

    /**
     * A temporary user-files root shared by every test in the class, so flight.fly and
     * CameraSettings.xml land under its Application folder.
     */
    private static File dir;
    /** Game time the previous test ended at: the cooldown and the throttle compare game times. */
    private static long past = 0;

    private final ReplayController replay = ReplayController.getInstance();
    private AppContext ctx;
    private File flight;

    @BeforeClass
    public static void userFiles() throws Exception {
        dir = Files.createTempDirectory("replay").toFile();
        ResourcePaths.setUserFilesPath(dir.getPath());
    }

    @AfterClass
    public static void restore() {
        ResourcePaths.setUserFilesPath("files/");
        // Removes the file, then its folder, then the root, innermost first, since a folder that
        // still holds files is not deleted.
        new File(dir, "Application/flight.fly").delete();
        new File(dir, "Application").delete();
        dir.delete();
    }

    @Before
    public void start() {
        ctx = new AppContext(null);
        // the overlay is built with the first context of the process
        replay.overlay = new SceneController(ctx);
        // A new context starts its own clock, yet the singleton remembers the game time of its
        // last stop; stepping past that time plus 3.1 s clears the recording cooldown left by the
        // previous test.
        ctx.step(past + 3100000);
        flight = new File(ResourcePaths.getFlightFilePath());
        // Deleting the file first lets the tests use its existence as the sign that a recording
        // actually started.
        flight.delete();
    }

    @After
    public void end() {
        // Ends any recording and replay still running, then closes the two axes that fly opened,
        // so the next test starts idle.
        replay.onRecordingEnd();
        replay.stopReplay(true);
        stick().setAxisValue(0, -1f);
        stick().setAxisValue(4, -1f);
        // Saved so the next test's setup can move its fresh clock past this end time.
        past = ctx.getGameTime();
    }

    private KeyboardStick stick() {
        return (KeyboardStick) ctx.getControllerSet().getDevice();
    }

    /** Loads the player, opens collective and throttle and records that many frames of flight. */
    private SceneObject fly(int frames) {
        SceneObject player = ctx.loadHelicopter(HELI);
        // Axes 0 and 4 at 1 are what makes the player climb; the recording test relies on that
        // rise.
        stick().setAxisValue(0, 1f);
        stick().setAxisValue(4, 1f);
        // The first toggle starts recording and the second stops it; stopping is what loads the
        // recording as replay data.
        replay.toggleRecording();
        for (int i = 0; i < frames; i++) {
            ctx.step(FRAME);
        }
        replay.toggleRecording();
        return player;
    }

    private List<StateReader> read() throws Exception {
        List<StateReader> keys = new ArrayList<StateReader>();
        try (InputStream in = new BufferedInputStream(new FileInputStream(flight))) {
            StateReader key = new StateReader();
            // readState returns false at the end of the stream. A new reader is made for every
            // key, so each list entry keeps its own values instead of sharing one object.
            while (key.readState(in)) {
                keys.add(key);
                key = new StateReader();
            }
        }
        return keys;
    }

    private Point3f overlayPosition() {
        Point3f p = new Point3f();
        // Reads the physics body rather than the object itself, since that is what the replay
        // moves each frame.
        replay.getOverlayInfo().getPhysicsBody().copyPosition(p);
        return p;
    }

    private static void assertAt(Tuple3f expected, Tuple3f actual) {
        assertEquals(expected.getX(), actual.getX(), 1e-4f);
        assertEquals(expected.getY(), actual.getY(), 1e-4f);
        assertEquals(expected.getZ(), actual.getZ(), 1e-4f);
    }

    @Test(timeout = 30000)
    public void recordingWritesOneNineLineBlockPerFrameAndStoppingLoadsTheReplay() throws Exception {
        fly(40);
        List<String> lines = Files.readAllLines(flight.toPath());
        // 40 frames give 41 blocks, one per frame plus the initial state at time 0, with 9 lines
        // each: seven lines of values, the timestamp and a blank separator.
        assertEquals(9 * 41, lines.size());
        int[] fields = { 3, 3, 3, 3, 6, 4, 7 };
        for (int k = 0; k <= 40; k++) {
            for (int i = 0; i < fields.length; i++) {
                assertEquals(fields[i], lines.get(9 * k + i).split(" ").length);
            }
            // Timestamps count from the start of the recording in steps of FRAME: block 3 carries
            // 90000.
            assertEquals(String.valueOf(k * FRAME), lines.get(9 * k + 7));
            assertEquals("", lines.get(9 * k + 8));
        }
        List<StateReader> keys = read();
        // Key 0 is the player's starting position, 5 m along -Z; key 40 must lie at least 0.1 m
        // higher because the open axes made it climb.
        assertEquals(-5f, keys.get(0).position.getZ(), 1e-3f);
        assertTrue(keys.get(40).position.getY() > keys.get(0).position.getY() + 0.1f);
        assertEquals(HELI, ((ObjModel) replay.getReplayData()).getSource());
        assertEquals(NetworkMode.VIDEO, ModeManager.getInstance().getMode());
    }

    @Test(timeout = 30000)
    public void recorderRefusesWithoutPlayerDuringAReplayAndTooSoonAfterAStop() throws Exception {
        // Without a loaded player there is nothing to record, so no file appears.
        replay.toggleRecording();
        assertFalse(flight.exists());
        fly(5);
        assertTrue(flight.delete());
        // 2.9 s after the stop is still inside the cooldown, so the toggle is refused; 0.2 s more
        // makes 3.1 s and the next toggle starts recording.
        ctx.step(2900000);
        replay.toggleRecording();
        assertFalse(flight.exists());
        ctx.step(200000);
        replay.toggleRecording();
        assertTrue(flight.exists());
        ctx.step(10 * FRAME);
        replay.toggleRecording();
        ctx.step(3100000);
        // Once a replay is running, the recorder refuses again even though the cooldown has
        // passed.
        replay.resumeReplay(false, false);
        assertTrue(flight.delete());
        replay.toggleRecording();
        assertFalse(flight.exists());
    }

    @Test(timeout = 30000)
    public void replayFollowsTheRecordedPathPauseHoldsAndSpeedChangesPace() throws Exception {
        SceneObject player = fly(40);
        List<StateReader> keys = read();
        // Starting the replay creates a fresh overlay object instead of reusing the player.
        AppContext.toggleReplay(false, true);
        assertNotSame(player, replay.getOverlayInfo());
        // Replay is frame-locked to the recording: after k frames the overlay sits exactly at key
        // k.
        for (int k = 1; k <= 10; k++) {
            ctx.step(FRAME);
            assertAt(keys.get(k).position, overlayPosition());
        }
        Frame owner = new Frame();
        replay.showPanel(owner);
        PlayControlDialog panel = null;
        // Finds the dialog that showPanel opened by scanning the open windows for a showing
        // PlayControlDialog.
        for (Window w : Window.getWindows()) {
            if (w instanceof PlayControlDialog && w.isShowing()) {
                panel = (PlayControlDialog) w;
            }
        }
        try {
            panel.pauseButton.doClick();
            // While paused, five frames leave the overlay on key 10.
            for (int i = 0; i < 5; i++) {
                ctx.step(FRAME);
                assertAt(keys.get(10).position, overlayPosition());
            }
            panel.pauseButton.doClick();
            // A speed of 10 advances two keys per frame (10 to 12); -10 advances one key per two
            // frames (12 to 13).
            panel.speedSlider.setValue(10);
            ctx.step(FRAME);
            assertAt(keys.get(12).position, overlayPosition());
            panel.speedSlider.setValue(-10);
            ctx.step(2 * FRAME);
            assertAt(keys.get(13).position, overlayPosition());
            panel.speedSlider.setValue(0);
            // Position 50 jumps to the middle of the 40 recorded keys, key 20.
            panel.positionSlider.setValue(50);
            ctx.step(FRAME);
            assertAt(keys.get(20).position, overlayPosition());
            panel.stopButton.doClick();
            assertNull(replay.getOverlayInfo());
        } finally {
            // Resets the speed on the shared controller even if an assertion failed, so later
            // tests replay at normal pace.
            panel.speedSlider.setValue(0);
            owner.dispose();
        }
        // leaving the video mode ends a running replay
        AppContext.toggleReplay(false, true);
        assertNotNull(replay.getOverlayInfo());
        ModeManager.getInstance().deactivate(NetworkMode.VIDEO);
        assertNull(replay.getOverlayInfo());
        // the track's end callback ends a running replay and leaves the video mode
        replay.startReplay((ObjModel) player.createRenderable());
        AppContext.toggleReplay(false, true);
        assertNotNull(replay.getOverlayInfo());
        replay.onReplayEnd();
        assertNull(replay.getOverlayInfo());
        assertEquals(NetworkMode.OFFLINE, ModeManager.getInstance().getMode());
        // the replay of a model the catalog does not know shows nothing and throws nothing
        replay.startReplay(new ObjModel("helicopter/Other/Other.obj", false, false));
        AppContext.toggleReplay(false, true);
        ctx.step(FRAME);
        assertNull(replay.getOverlayInfo());
    }

    @Test(timeout = 30000)
    public void cyclingTheTargetReachesTheOverlayDuringAReplay() {
        SceneObject player = fly(10);
        final List<SceneObject> told = new ArrayList<SceneObject>();
        // The listener records every target the selector announces, so the last entry is the most
        // recent change.
        TargetSelector.getInstance().addListener(t -> told.add(t));
        TargetSelector.getInstance().cycleTarget();
        assertSame(player, told.get(told.size() - 1));
        // Starting a replay makes the overlay the target without a cycle; cycling then alternates
        // between player and overlay.
        AppContext.toggleReplay(false, true);
        SceneObject overlay = replay.getOverlayInfo();
        assertSame(overlay, told.get(told.size() - 1));
        TargetSelector.getInstance().cycleTarget();
        assertSame(player, TargetSelector.getInstance().getTarget());
        TargetSelector.getInstance().cycleTarget();
        assertSame(overlay, told.get(told.size() - 1));
        // Stopping the replay returns the target to the player, and with no overlay cycling stays
        // on the player.
        AppContext.toggleReplay(false, false);
        assertSame(player, told.get(told.size() - 1));
        TargetSelector.getInstance().cycleTarget();
        assertSame(player, TargetSelector.getInstance().getTarget());
    }

    @Test(timeout = 30000)
    public void actionsFireThrottledToOncePer500MsOfGameTime() {
        SceneObject player = fly(10);
        // Each action compares its last firing with the game time, so calls at one instant are
        // throttled.
        ReplayToggleAction.getInstance().tickIfDue(0);
        SceneObject overlay = replay.getOverlayInfo();
        assertNotNull(overlay);
        assertSame(overlay, TargetSelector.getInstance().getTarget());
        TargetCycleAction.getInstance().tickIfDue(0);
        ctx.step(500000);
        // Exactly 500 ms after the last firing the action is still blocked; 1 ms more, at 501 ms,
        // lets it cycle to the player.
        TargetCycleAction.getInstance().tickIfDue(0);
        assertSame(overlay, TargetSelector.getInstance().getTarget());
        ctx.step(1000);
        TargetCycleAction.getInstance().tickIfDue(0);
        assertSame(player, TargetSelector.getInstance().getTarget());
        // Called with 1 instead of 0, the action fires at the same instant and cycles back to the
        // overlay.
        TargetCycleAction.getInstance().tickIfDue(1);
        assertSame(overlay, TargetSelector.getInstance().getTarget());
        ctx.step(600000);
        // On a running replay the toggle action with 0 pauses, and with 1 resumes at once.
        ReplayToggleAction.getInstance().tickIfDue(0);
        assertTrue(replay.isPaused());
        ReplayToggleAction.getInstance().tickIfDue(1);
        assertFalse(replay.isPaused());
        replay.stopReplay(true);
        ctx.step(3100000);
        assertTrue(flight.delete());
        // The first shortcut starts recording; a second at the same time is throttled, so nothing
        // is loaded until 501 ms later, when the recording stops and its replay data is loaded.
        ShortcutAction.getInstance().tickIfDue(0);
        assertTrue(flight.exists());
        ShortcutAction.getInstance().tickIfDue(0);
        assertNull(replay.getReplayData());
        ctx.step(501000);
        ShortcutAction.getInstance().tickIfDue(0);
        assertNotNull(replay.getReplayData());
    }

    private static void press(OptionsDriver app, int key) {
        // Delivers the key straight to the window's first key listener, so no focus or event queue
        // is involved.
        app.window.getKeyListeners()[0].keyPressed(new KeyEvent(app.window, KeyEvent.KEY_PRESSED, 0, 0, key, KeyEvent.CHAR_UNDEFINED));
    }

    @Test(timeout = 30000)
    public void theViewFollowsTheTargetAutoZoomsAndTakesTheZoomDialogAndKeys() throws Exception {
        File settings = new File(dir, "Application/CameraSettings.xml");
        settings.getParentFile().mkdirs();
        // Auto zoom with factor 1 and a reference of 10 m, written before the options window is
        // built so it reads these settings.
        Files.write(settings.toPath(), ("<project><AutoZoomOn>true</AutoZoomOn><AutoZoomFactor>1</AutoZoomFactor>"
                + "<AutoZoomReferenceDistance>10</AutoZoomReferenceDistance></project>").getBytes());
        OptionsDriver app = new OptionsDriver(dir);
        try {
            // The options window brings its own context, so the overlay controller and the clock
            // are rebuilt on it exactly as in setup.
            ctx = app.window.getContext();
            replay.overlay = new SceneController(ctx);
            ctx.step(past + 3100000);
            SceneObject player = fly(5);
            View view = Camera.getInstance().getView();
            ZoomCameraDialog d = app.open(4, ZoomCameraDialog.class);
            JTextField angle = field(field(field(d, "zoomPanel"), "anglePanel"), "defaultViewAngleField");
            // The text field is changed on the event thread, as Swing requires, before OK applies
            // it.
            edt(() -> {
                angle.setText("20");
                return null;
            });
            click(field(d, "okButton"));
            app.awaitClosed();
            assertEquals(Math.toRadians(20), view.getFieldOfView(), 1e-4);
            // F11 narrows the angle to 19 degrees and F12 widens it back to 20.
            press(app, KeyEvent.VK_F11);
            assertEquals(Math.toRadians(19), view.getFieldOfView(), 1e-4);
            press(app, KeyEvent.VK_F12);
            assertEquals(Math.toRadians(20), view.getFieldOfView(), 1e-4);
            float[] fov = new float[3];
            float[] distance = { 10, 20, 80 };
            // At 10, 20 and 80 m the angle narrows with distance. At 80 m, 20 * 10 / 80 = 2.5
            // degrees would fall below the lower limit, so 5 is what must come out.
            for (int i = 0; i < 3; i++) {
                player.setPosition(new Point3f(0, 1.7f, -distance[i]));
                ctx.step(FRAME);
                fov[i] = view.getFieldOfView();
            }
            assertTrue(fov[1] < fov[0]);
            assertEquals(Math.toRadians(5), fov[2], 1e-6);

            // the replay takes the overlay as target, F8 goes to the player and back
            AppContext.toggleReplay(false, true);
            // F8 switches the target to the player; the eye stays at (0, 1.7, 0) and only the
            // focus moves.
            press(app, KeyEvent.VK_F8);
            ctx.step(FRAME);
            assertAt(new Point3f(0, 1.7f, 0), view.getPosition());
            assertAt(player.getPhysicsBody().getPosition(), view.getFocus());
            // Waits out the 500 ms throttle so the second F8 is not dropped.
            ctx.step(500000);
            press(app, KeyEvent.VK_F8);
            ctx.step(FRAME);
            assertAt(overlayPosition(), view.getFocus());
            // a frame takes the stopped overlay out of the bodies the later tests step
            replay.stopReplay(true);
            ctx.step(FRAME);
        } finally {
            app.window.dispose();
            settings.delete();
        }
    }
}
