/*
 * Maps the four stick functions to display slots and inversion flags, stored in an XmlConfig file.
 * The values live in fields. load copies them in from the document, the setters change only the
 * fields, and commit copies them back, after which save writes the file. A caller that saves
 * without commit writes the older values. The getters use the stick display's names, so
 * getThrottleIndex returns the pitch slot, and so on.
 */
package app.settings;

/**
 * Stick display configuration (sticks.xml): which of the four display slots shows each stick
 * function and whether it is mirrored. Slots 0 and 1 are the left stick (vertical, horizontal),
 * slots 2 and 3 the right stick (vertical, horizontal). The configuration dialog names the
 * functions pitch, roll, nick and yaw; the stick display names the same ones throttle, aileron,
 * elevator and rudder.
 */
public final class StickConfig extends XmlConfig {
	/**
	 * Slots of pitch (throttle), roll (aileron), nick (elevator) and yaw (rudder); the defaults
	 * are mode 2: throttle and rudder left, elevator and aileron right.
	 */
	private int pitchIndex = 0;
	private int rollIndex = 3;
	private int nickIndex = 2;
	private int yawIndex = 1;
	private boolean pitchInverted;
	private boolean rollInverted;
	private boolean nickInverted;
	private boolean yawInverted;

	/**
	 * @param path of the file
	 * @param readIn true to read the values from the file, false to start from the defaults
	 */
	public StickConfig(String path, boolean readIn) {
		super(path);
		// With readIn false, the document is still set up by super, but the field defaults stay
		// until load is called.
		if (readIn)
			load();
	}

	/**
	 * Reads the values. The four slots must be 0..3 and distinct, otherwise the defaults stay.
	 */
	public final void load() {
		// The current fields serve as defaults, so a tag missing from the file keeps the present
		// slot instead of resetting it.
		int pitch = getInt("Pitch", false, pitchIndex);
		int roll = getInt("Roll", false, rollIndex);
		int nick = getInt("Nick", false, nickIndex);
		int yaw = getInt("Yaw", false, yawIndex);
		// Each slot 0..3 used once: together the four slots set all four bits (15).
		if (pitch >= 0 && pitch < 4 && roll >= 0 && roll < 4 && nick >= 0 && nick < 4 && yaw >= 0 && yaw < 4
				&& ((1 << pitch) | (1 << roll) | (1 << nick) | (1 << yaw)) == 15) {
			// Slots are accepted all or nothing, so a half-valid file cannot put two functions on
			// one slot; e.g. 0,3,2,1 sets bits 1|8|4|2 = 15, while 0,0,2,1 gives 7 and is
			// rejected.
			pitchIndex = pitch;
			rollIndex = roll;
			nickIndex = nick;
			yawIndex = yaw;
		} else {
			System.out.println("Invalid stick display configuration, using the defaults");
		}
		// The inversion flags are read even when the slots were rejected, and each defaults to
		// false.
		pitchInverted = getBoolean("InvertPitch", false);
		rollInverted = getBoolean("InvertRoll", false);
		nickInverted = getBoolean("InvertNick", false);
		yawInverted = getBoolean("InvertYaw", false);
	}

	/**
	 * Writes the values into the document; save() then writes the file.
	 */
	public final void commit() {
		setInt("Pitch", pitchIndex);
		setInt("Roll", rollIndex);
		setInt("Nick", nickIndex);
		setInt("Yaw", yawIndex);
		setBoolean("InvertPitch", pitchInverted);
		setBoolean("InvertRoll", rollInverted);
		setBoolean("InvertNick", nickInverted);
		setBoolean("InvertYaw", yawInverted);
	}

	/**
	 * The setters check neither range nor uniqueness; the validation in load applies only when
	 * reading the file.
	 */
	public final void setPitchAxis(int index, boolean inverted) {
		pitchIndex = index;
		pitchInverted = inverted;
	}

	public final void setRollAxis(int index, boolean inverted) {
		rollIndex = index;
		rollInverted = inverted;
	}

	public final void setNickAxis(int index, boolean inverted) {
		nickIndex = index;
		nickInverted = inverted;
	}

	public final void setYawAxis(int index, boolean inverted) {
		yawIndex = index;
		yawInverted = inverted;
	}

	public final int getThrottleIndex() {
		return pitchIndex;
	}

	public final boolean isThrottleInverted() {
		return pitchInverted;
	}

	public final int getAileronIndex() {
		return rollIndex;
	}

	public final boolean isAileronInverted() {
		return rollInverted;
	}

	public final int getElevatorIndex() {
		return nickIndex;
	}

	public final boolean isElevatorInverted() {
		return nickInverted;
	}

	public final int getRudderIndex() {
		return yawIndex;
	}

	public final boolean isRudderInverted() {
		return yawInverted;
	}
}
