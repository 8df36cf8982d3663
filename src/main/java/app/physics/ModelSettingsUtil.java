/*
 * Keeps one process-wide flight mode in a static field shared by all callers. getMode returns
 * whatever the most recent apply stored, so callers must run apply before reading the mode if it
 * is to reflect the current switches.
 */
package app.physics;

import app.input.ControllerSet;

/**
 * The flight mode the transmitter mixer (SteeringWheel) works in, taken from the switch channels
 * of the controller: autoRotation gives 1 (throttle hold, curve row 2), idleUp2 gives 4 (idle up,
 * curve row 1), idleUp1 or no switch gives 2 (normal flight, curve row 0). Mode 0 (engine off) is
 * never produced here.
 */
public final class ModelSettingsUtil {

	private static int mode = 2;

	private ModelSettingsUtil() {
	}

	/**
	 * Reads the mode switches of the controller set. A null set leaves the mode as it is.
	 */
	public static void apply(ControllerSet controllers) {
		if (controllers == null) {
			return;
		}
		// The tests run in order, so autoRotation wins when both switches are on, and idleUp1
		// needs no test of its own because it falls into the default.
		if (controllers.isChannelActive("autoRotation")) {
			mode = 1;
		} else if (controllers.isChannelActive("idleUp2")) {
			mode = 4;
		} else {
			mode = 2;
		}
	}

	/**
	 * @return 1, 2 or 4 as set by the last apply (2 before any)
	 */
	public static int getMode() {
		return mode;
	}
}
