/*
 * Opens the slow motion dialog (options item 6) twice. Cancel after moving the slider must leave
 * the time scale at 100 %, and OK at 50 must set it and resume the application. It then records a
 * flight while game time advances and checks that the recording took half of the elapsed time.
 */
package app.ui.dialog;

import static app.menu.OptionsDriver.*;
import static org.junit.Assert.*;

import app.control.FrameRecorder;
import app.demo.session.AppContext;
import app.demo.session.AppManager;
import app.menu.OptionsDriver;
import game.blade.ObjectRegistry;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import javax.swing.JSlider;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SlowMotionDialogTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void okSetsTheTimeScaleOfLoopAndRecording() throws Exception {
        OptionsDriver app = new OptionsDriver(tmp.getRoot());
        AppContext ctx = app.window.getContext();
        try {
            SlowMotionDialog d = app.open(6, SlowMotionDialog.class);
            assertTrue(AppManager.getInstance().isPaused());
            final JSlider first = field(d, "factorSlider");
            // The slider opens at 100, matching the unscaled time.
            assertEquals(100, (int) edt(first::getValue));
            edt(() -> {
                first.setValue(60);
                return null;
            });
            // The slider was moved to 60 before Cancel, so this shows that a slider change is
            // applied only by OK.
            click(field(d, "cancelButton"));
            app.awaitClosed();
            assertEquals(100, ObjectRegistry.getInstance().getTimeScalePercent());

            // Cancel closed the first dialog, so a new instance is opened and its slider is
            // fetched again.
            d = app.open(6, SlowMotionDialog.class);
            final JSlider slider = field(d, "factorSlider");
            edt(() -> {
                slider.setValue(50);
                return null;
            });
            click(field(d, "okButton"));
            app.awaitClosed();
            assertEquals(50, ObjectRegistry.getInstance().getTimeScalePercent());
            assertFalse(AppManager.getInstance().isPaused());

            // Game time runs on; the simulation and a flight recorded meanwhile take half of it, so
            // the flight replays at the pace it was flown in the simulation.
            assertNotNull(ctx.loadHelicopter("helicopter/Logo600/Logo600.obj"));
            File flight = tmp.newFile("flight.fly");
            FrameRecorder recorder = new FrameRecorder(30000);
            recorder.setBody(ctx.getPlayerObject().getPhysicsBody());
            recorder.setInputSource(ctx.getInputSource());
            ctx.getOperationScheduler().addInterval(recorder);
            ctx.getOperationScheduler().addIntervalListener(recorder);
            recorder.start(ctx.getGameTime(), ctx.getTimingMode(), flight);
            for (int i = 0; i < 20; i++) {
                // 20 steps of 100000 advance game time by 2000000; at 50 % the recording should
                // hold 1000000.
                ctx.step(100000);
            }
            recorder.stop();
            List<String> lines = Files.readAllLines(flight.toPath());
            // The recorded time is on the second-to-last line of the flight file.
            assertEquals(1000000L, Long.parseLong(lines.get(lines.size() - 2).trim()));
        } finally {
            // ObjectRegistry is a shared singleton, so the scale is reset even if the test fails.
            ObjectRegistry.getInstance().setTimeScalePercent(100);
            app.close();
        }
    }
}
