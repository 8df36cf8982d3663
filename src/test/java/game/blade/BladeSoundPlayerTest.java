/*
 * Runs the loaded helicopter for 2 s (100 steps of 20 ms) and checks that the blade sound player
 * sets each sound's pitch and volume from the rotor speeds every step. Below set limits it mutes
 * the tail and blade sounds, and it places the sound halfway along the rotor. The user-files path
 * points at a fresh temporary directory for each test. stop() must clear the sounds, and later
 * updates must still run.
 */
package game.blade;

import static org.junit.Assert.*;

import app.demo.session.AppContext;
import app.paths.ResourcePaths;
import app.scene.SceneObject;
import app.zaldetro.FlightModel;
import game.effects.Explosion;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;

import jinput.keyboard.KeyboardStick;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/** The rotor sounds of the player's helicopter, with the shipped sound files (silent here). */
public class BladeSoundPlayerTest {

	private File dir;
	private AppContext context;

	@Before
	public void setUp() throws Exception {
		dir = Files.createTempDirectory("blade").toFile();
		// Set before the context is built, so the context starts from an empty user-files
		// directory.
		ResourcePaths.setUserFilesPath(dir.getPath());
		context = new AppContext(null);
		// the stand-in stick is one per program: start from its rest position, whatever an earlier
		// test left
		float[] rest = { -1f, 0f, 0f, 0f, -1f };
		for (int i = 0; i < rest.length; i++)
			((KeyboardStick) context.getControllerSet().getDevice()).setAxisValue(i, rest[i]);
	}

	@After
	public void tearDown() throws Exception {
		context.end();
		ResourcePaths.setUserFilesPath("files/");
		// Reverse order deletes files before their directories, so each directory is empty when
		// its turn comes.
		Files.walk(dir.toPath()).sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
	}

	@Test
	public void pitchAndVolumeFollowTheRotorUntilStopped() {
		assertTrue(new File(ResourcePaths.getMiscellaneousPath() + "rotor.wav").isFile());
		SceneObject heli = context.loadHelicopter("helicopter/Logo600/Logo600.obj");
		BladeSoundPlayer player = null;
		// There must be a player among the effects; otherwise player stays null and getSounds
		// fails.
		for (Object effect : heli.getEffects())
			if (effect instanceof BladeSoundPlayer)
				player = (BladeSoundPlayer) effect;
		FlightModel body = (FlightModel) heli.getPhysicsBody();
		Explosion[] sounds = player.getSounds();
		float master = BladeSoundPlayer.getMasterVolume(), first = -1f;
		boolean tailMuted = false, tailHeard = false;
		for (int i = 0; i < 100; i++) {
			context.step(20000);
			// Rotor speed 0 gives 0.15 and speed 1 gives 1.0. The volume is that scale times the
			// master volume.
			float scale = 0.15f + 0.85f * body.getRotorSpeed(1);
			assertEquals(scale, sounds[0].getPitch(), 1e-6f);
			assertEquals(scale * master, sounds[0].getVolume(), 1e-6f);
			assertEquals(0.15f + 0.85f * body.getMainRotorSpeed(0), sounds[1].getPitch(), 1e-6f);
			if (first < 0f)
				first = sounds[0].getPitch();
			// the tail is muted below half its pitch scale, the blade below a rotor speed of 0.2
			tailMuted |= scale < 0.5f && sounds[2].getVolume() == 0f;
			tailHeard |= scale >= 0.5f && sounds[2].getVolume() > 0f;
			// The blade sound is silent exactly while the main rotor speed is under 0.2.
			assertEquals(body.getMainRotorSpeed(0) < 0.2f, sounds[1].getVolume() == 0f);
		}
		// The rotor spins up during the run: the first pitch is under 0.3 and the last is over
		// 0.6.
		assertTrue(tailMuted && tailHeard && first < 0.3f && sounds[0].getPitch() > 0.6f);
		// the positions are taken from the rotor: the segment sounds half way to the tip
		float[] middle = sounds[0].getPosition();
		assertEquals((body.getBase(1).getY() + body.getTip(1).getY()) / 2, middle[1], 1e-4f);

		// a stopped player stays silent and stays updatable
		player.stop();
		assertNull(player.getSounds()[0]);
		player.update();
		context.step(20000);
	}
}
