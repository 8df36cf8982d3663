/*
 * Writes a controller settings file through one ControllerSettings object and reads it back with
 * another, checking invert flags, servo calibration, button names and their invert flags, and the
 * keyboard and analog button mappings. The writer is built with false as second argument and the
 * reader with true. Loading a servo looks up the axis named under the function's key among the
 * axes of a ControllerSet built from the keyboard stick.
 */
package app.settings;

import static org.junit.Assert.*;

import app.input.ButtonMapping;
import app.input.ControllerSet;
import app.stick.calibration.AxisChannel;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Vector;

import jinput.keyboard.KeyboardEnvironment;

import org.junit.Test;

public class ControllerSettingsTest {

	@Test
	public void writtenSettingsReadBack() throws Exception {
		File dir = Files.createTempDirectory("ctl").toFile();
		String path = dir + "/Stick.xml";
		ControllerSettings out = new ControllerSettings(path, false);
		// Pitch is mapped to the Throttle axis and inverted, which the reader reports as both
		// pitch and thrust inverted; Roll is mapped to Nowhere, an axis the stick lacks.
		out.setInvert("Pitch", "Throttle", true);
		out.setInvert("Roll", "Nowhere", false);
		AxisChannel roll = new AxisChannel("Roll", 1);
		roll.setUpperScale(2f);
		roll.setLowerScale(0.5f);
		roll.setReference(0.1f);
		out.saveServo(roll);
		// The pitch servo read later takes its upper scale of 4 from this key, since pitch is
		// mapped to the Throttle axis.
		out.setValue("ServoPlusThrottle", "4.0");
		out.setButton(1, "idleUp2");
		out.setButton(2, "none");
		out.setButton(3, "autoRotation");
		out.setInvertButton(1, true);
		out.setInvertButton(2, false);
		HashMap<Integer, Integer> keys = new HashMap<Integer, Integer>();
		keys.put(65, 2);
		out.saveKeyboard(keys);
		ButtonMapping mix = new ButtonMapping();
		mix.setName("Z+");
		mix.setIndex(1);
		Vector<ButtonMapping> mixes = new Vector<ButtonMapping>();
		mixes.add(mix);
		// The same mapping is added twice, and two entries come back, so duplicates are kept.
		mixes.add(mix);
		out.saveAnalogButtons(mixes);
		out.save();

		ControllerSettings in = new ControllerSettings(path, true);
		assertTrue(in.isInvertPitch());
		assertTrue(in.isInvertThrust());
		assertFalse(in.isInvertRoll() || in.isUseFiveChannels());
		// three buttons but two invert flags: the shorter list counts
		String[] names = { "x", "x", "x" };
		boolean[] inverted = new boolean[3];
		in.copyButtonNames(names);
		in.copyInvertButtons(inverted);
		assertArrayEquals(new String[] { "idleUp2", "none", "x" }, names);
		assertTrue(inverted[0] && !inverted[1]);
		assertEquals(keys, in.getKeyMap());
		assertEquals(2, in.getAnalogButtons().size());
		assertEquals("Z+", ((ButtonMapping) in.getAnalogButtons().get(1)).getName());

		ControllerSet set = new ControllerSet(KeyboardEnvironment.getStick());
		AxisChannel pitch = in.loadPitchServo(set);
		assertEquals(4, pitch.getIndex());
		assertEquals(4f, pitch.getUpperScale(), 0f);
		AxisChannel thrust = in.loadThrustServo(set);
		assertEquals(4, thrust.getIndex());
		AxisChannel unknown = in.loadRollServo(set);
		// Nowhere matches no stick axis, so the roll servo falls back to index 0.
		assertEquals(0, unknown.getIndex());
		// Remapping Roll to the Roll axis in memory is enough for loadRollServo to find index 1
		// along with the lower scale and reference that saveServo wrote.
		in.setValue("Roll", "Roll");
		AxisChannel back = in.loadRollServo(set);
		assertEquals(1, back.getIndex());
		assertEquals(0.5f, back.getLowerScale(), 0f);
		assertEquals(0.1f, back.getReference(), 1e-6f);
	}
}
