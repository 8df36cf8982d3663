/*
 * Writes short text track files and checks several things. The track must interpolate position,
 * orientation, velocities and rotor values linearly between the two frames around the current
 * time. A file with one frame, or no file at all, must be refused. The state reader must read a
 * frame split across two reads.
 */
package app.control;

import static org.junit.Assert.*;

import app.demo.session.ReplayController;
import app.scene.ObjModel;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.SequenceInputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.xith3d.loop.UpdatingThread.TimingMode;

public class AnimationTrackTest {

    private static final ObjModel MODEL = new ObjModel("helicopter/Logo600/Logo600.obj", false, false);

    /** A track file of the given 9-line frames. */
    private static String write(String... frames) throws IOException {
        File file = File.createTempFile("track", ".fly");
        file.deleteOnExit();
        // Frames are joined without separators, because each one already ends with an empty line.
        Files.write(file.toPath(), String.join("", frames).getBytes("US-ASCII"));
        return file.getPath();
    }

    private static String frame(String rotation, String position, String velocity, String states, long time) {
        // Each frame holds three rotation rows, then position, velocity, a fixed line, states,
        // time and an empty line.
        return rotation + position + "\n" + velocity + "\n0.5 1 -1 0\n" + states + "\n" + time + "\n\n";
    }

    @Test
    public void interpolatesBetweenTheFramesAroundTheTrackTime() throws Exception {
        String identity = "1 0 0\n0 1 0\n0 0 1\n", turned = "0 0 1\n0 1 0\n-1 0 0\n";
        AnimationTrack track = new AnimationTrack(ReplayController.getInstance(), write(
                frame(identity, "0 0 0", "0 0 0 0 0 0", "1 0 0 0 0 0 0", 0),
                frame(turned, "2 4 -6", "4 0 0 0 2 0", "1 2 0 1 0 0 0", 1000000),
                frame(turned, "4 4 -6", "4 0 0 0 2 0", "1 2 0 1 0 0 0", 2000000)), MODEL);
        assertEquals(MODEL.getSource(), track.getResources().getSource());
        assertEquals(0f, track.getStartPosition().getX(), 0f);

        // Track time starts at 1000 µs, so advancing to 251000 µs gives 0.25 s, a quarter of the
        // way from the first frame to the second.
        track.reset(1000, false);
        track.advance(251000, TimingMode.MICROSECONDS);
        assertEquals(0.25f, track.getElapsedSeconds(), 1e-6f);
        // A quarter of 0→2, 0→4 and 0→-6 gives 0.5, 1 and -1.5. The matrix entries 1→0 and 0→1
        // give 0.75 and 0.25, so the orientation is interpolated entry by entry.
        assertEquals(0.5f, track.getPosition().getX(), 1e-5f);
        assertEquals(1f, track.getPosition().getY(), 1e-5f);
        assertEquals(-1.5f, track.getPosition().getZ(), 1e-5f);
        assertEquals(0.75f, track.getOrientation().m00(), 1e-5f);
        assertEquals(0.25f, track.getOrientation().m02(), 1e-5f);
        assertEquals(1f, track.getVelocity().getX(), 1e-5f);
        assertEquals(0.5f, track.getAngularVelocity().getY(), 1e-5f);
        assertEquals(1f, track.getRotorSpeedRatio(), 1e-5f);
        // The rotor angle goes from 0 to 2 over the first second, so a quarter of the way gives
        // 0.5.
        assertEquals(0.5f, track.getRotorAngle(), 1e-5f);
        assertTrue(track.isStatic());

        // the time goes on from the last call: 1.5 s lies halfway between the second and third frame
        track.advance(1501000, TimingMode.MICROSECONDS);
        // At 1.5 s, x is halfway from 2 to 4, y stays at 4, m00 stays at 0 and the rotor angle
        // holds at 2.
        assertEquals(3f, track.getPosition().getX(), 1e-5f);
        assertEquals(4f, track.getPosition().getY(), 1e-5f);
        assertEquals(0f, track.getOrientation().m00(), 1e-5f);
        assertEquals(2f, track.getRotorAngle(), 1e-5f);
    }

    @Test
    public void refusesATrackWithoutDuration() throws Exception {
        String single = write(frame("1 0 0\n0 1 0\n0 0 1\n", "0 0 0", "0 0 0", "1 0 0 0", 0));
        try {
            // Both a one-frame file and a file that is missing are reported through IOException.
            new AnimationTrack(ReplayController.getInstance(), single, MODEL);
            fail("a single frame has no duration");
        } catch (IOException expected) {
        }
        try {
            new AnimationTrack(ReplayController.getInstance(), single + ".missing", MODEL);
            fail("no file");
        } catch (IOException expected) {
        }
    }

    @Test
    public void readsAStateWhoseBytesArriveInTwoParts() throws Exception {
        String text = frame("1 0 0\n0 1 0\n0 0 1\n", "2 4 -6", "0 0 0 0 0 0", "1 0 0 0 0 0 0", 30000);
        // The cut falls inside the position line, so the first stream ends mid-number and
        // readState must carry on into the second.
        int cut = text.indexOf("4 -6");
        StateReader key = new StateReader();
        assertTrue(key.readState(new SequenceInputStream(new ByteArrayInputStream(text.substring(0, cut).getBytes("US-ASCII")),
                new ByteArrayInputStream(text.substring(cut).getBytes("US-ASCII")))));
        assertEquals(-6f, key.position.getZ(), 0f);
        assertEquals(30000f, key.time, 0f);
    }
}
