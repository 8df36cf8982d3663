/*
 * Reads one input device into five calibrated stick values and a set of switch channels. The
 * constructor sorts the components into axes and buttons and names each axis uniquely and
 * XML-safely. It then sizes the per-channel arrays to the registry, calls reload and hooks the
 * keyboard. reload resets to defaults and overlays the device file. poll takes one device
 * snapshot, maps each function through its axis, calibration and invert flag, and rebuilds
 * channelActive from keys, buttons and analog mixes.
 */
package app.input;

import app.channels.ChannelIndexRegistry;
import app.dialog.FileTools;
import app.paths.ResourcePaths;
import app.settings.ControllerSettings;
import app.stick.calibration.AxisChannel;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.File;
import java.util.HashMap;
import java.util.Vector;

import jinput.keyboard.KeyboardEnvironment;

import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/**
 * The controller input: one JInput device, read on poll() and turned into the five stick values
 * of the helicopter, each -1..1: steering (collective pitch, +1 = full positive pitch), primary
 * axis (roll, +1 = right), secondary axis (nick, +1 = minimum nick, stick back), torque axis
 * (yaw, +1 = left) and load (throttle; the pitch axis unless five channels are used).
 * <p>
 * The device's analog axes, in their JInput order, are the axes 0..n-1; its other components are
 * the buttons. The device file (files/controller/&lt;device name&gt;.xml, ControllerSettings)
 * maps functions to axes with invert flags and calibration (ServoPlus/ServoMinus/Offset per
 * axis name), binds buttons, analog mixes (ButtonMapping) and keys to the switch channels of the
 * ChannelIndexRegistry. Without a file: pitch, roll, nick, yaw on axes 0..3, thrust = pitch,
 * uncalibrated (raw values), nothing bound. reload() reads the file again.
 */
public final class ControllerSet {

	private final Controller device;

	/**
	 * Absolute analog components in device order; an index here is the axis number used by the
	 * device file, functionAxes and getComponent.
	 */
	private final Component[] axes;

	/**
	 * Every non-analog component. Relative analog components are in neither array.
	 */
	private final Component[] buttons;

	/**
	 * Parallel to axes; used as suffixes of the calibration keys in the device file.
	 */
	private final String[] axisNames;

	/** Calibration per axis. */
	private final float[] upper;
	private final float[] lower;
	/**
	 * The defaults 1, 1 and 0 pass the raw reading through unchanged apart from the clamp to
	 * -1..1.
	 */
	private final float[] reference;

	/** Axis and invert flag of pitch, roll, nick, yaw and thrust. */
	private final int[] functionAxes = new int[5];
	/**
	 * Slot 4 is thrust; it copies pitch (slot 0) unless five channels are configured.
	 */
	private final boolean[] functionInverted = new boolean[5];

	/**
	 * Per button, the channel name from the device file; reload turns these into registry indices
	 * in buttonChannels.
	 */
	private String[] channelNames;
	private boolean[] invertFlags;
	private int[] buttonChannels;
	/**
	 * Sized once to the button count; poll rewrites it in place.
	 */
	private final boolean[] buttonStates;

	/**
	 * reload replaces this map rather than clearing it, so a map handed out earlier keeps the old
	 * bindings.
	 */
	private HashMap<Integer, Integer> keyMap = new HashMap<Integer, Integer>();
	/**
	 * A raw Vector whose elements poll casts to ButtonMapping.
	 */
	private Vector analogButtons = new Vector();

	/** Channels held by a key (momentary) or latched by one (the flight mode switches). */
	private final boolean[] keyHeld;
	private final boolean[] keyLatched;
	/**
	 * Rebuilt from scratch on every poll. All three arrays are sized to the registry's channel
	 * count at construction.
	 */
	private final boolean[] channelActive;

	private float steering;
	private float primaryAxis;
	private float secondaryAxis;
	private float torqueAxis;
	private float load;

	/**
	 * Opens the first JInput controller with absolute analog axes that is no keyboard or mouse;
	 * if there is none, the keyboard stick of jinput.keyboard.KeyboardEnvironment.
	 */
	public ControllerSet() {
		this(findDevice());
	}

	/**
	 * @param device a controller with at least one absolute analog axis
	 */
	public ControllerSet(Controller device) {
		this.device = device;
		Vector<Component> axisList = new Vector<Component>();
		Vector<Component> buttonList = new Vector<Component>();
		Component[] components = device.getComponents();
		for (int i = 0; i < components.length; i++) {
			// Absolute analog components become axes and non-analog ones become buttons; relative
			// analog ones are dropped.
			if (components[i].isAnalog() && !components[i].isRelative()) {
				axisList.add(components[i]);
			} else if (!components[i].isAnalog()) {
				buttonList.add(components[i]);
			}
		}
		axes = axisList.toArray(new Component[axisList.size()]);
		buttons = buttonList.toArray(new Component[buttonList.size()]);
		axisNames = new String[axes.length];
		for (int i = 0; i < axes.length; i++) {
			String name = toXmlName(axes[i].getName());
			// A duplicate gets its index appended: a second axis named "x" at index 1 becomes
			// "x_1".
			for (int j = 0; j < i; j++) {
				if (axisNames[j].equals(name)) {
					name = name + "_" + i;
				}
			}
			axisNames[i] = name;
		}
		upper = new float[axes.length];
		lower = new float[axes.length];
		reference = new float[axes.length];
		buttonStates = new boolean[buttons.length];
		// The channel count is read only here, so a channel added to the registry later has no
		// slot and is ignored by keyChanged and poll.
		int channels = ChannelIndexRegistry.getInstance().getChannels().size();
		keyHeld = new boolean[channels];
		keyLatched = new boolean[channels];
		channelActive = new boolean[channels];
		// The keyboard is hooked after reload, so the first key event already sees the file's key
		// map.
		reload();
		listenToKeyboard();
	}

	private static Controller findDevice() {
		try {
			Controller[] controllers = ControllerEnvironment.getDefaultEnvironment().getControllers();
			for (int i = 0; i < controllers.length; i++) {
				Controller.Type type = controllers[i].getType();
				// Keyboards and mice are skipped even if they report an absolute analog component.
				if (type == Controller.Type.KEYBOARD || type == Controller.Type.MOUSE) {
					continue;
				}
				Component[] components = controllers[i].getComponents();
				for (int j = 0; j < components.length; j++) {
					if (components[j].isAnalog() && !components[j].isRelative()) {
						return controllers[i];
					}
				}
			}
		} catch (Throwable ex) {
			System.out.println("No JInput controllers: " + ex);
		}
		return KeyboardEnvironment.getStick();
	}

	/** Letters, digits, '_', '-' and '.' are kept, anything else becomes '_'; never empty. */
	private static String toXmlName(String name) {
		StringBuilder result = new StringBuilder();
		for (int i = 0; i < name.length(); i++) {
			char c = name.charAt(i);
			// Digits, '-' and '.' are allowed only after the first character, so "1st axis"
			// becomes "_st_axis".
			boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || c == '_' || (i > 0 && ((c >= '0' && c <= '9') || c == '-' || c == '.'));
			result.append(ok ? c : '_');
		}
		return result.length() == 0 ? "Axis" : result.toString();
	}

	/** The device file: controller path + device name (as a file name) + ".xml". */
	private String getSettingsPath() {
		return ResourcePaths.getControllerPath() + FileTools.toFileName(device.getName()) + ".xml";
	}

	/**
	 * Reads the device file again (or takes the defaults when it does not exist).
	 */
	public final synchronized void reload() {
		// Defaults are restored first, so a setting missing from the file, or a deleted file, does
		// not keep its old value.
		for (int i = 0; i < axes.length; i++) {
			upper[i] = 1f;
			lower[i] = 1f;
			reference[i] = 0f;
		}
		for (int f = 0; f < 5; f++) {
			// Functions 0..3 take axes 0..3, capped at the last axis. With two axes, pitch, roll,
			// nick and yaw use axes 0, 1, 1 and 1, and thrust copies pitch's axis.
			functionAxes[f] = f < 4 ? Math.min(f, axes.length - 1) : functionAxes[0];
			functionInverted[f] = false;
		}
		channelNames = new String[buttons.length];
		invertFlags = new boolean[buttons.length];
		for (int i = 0; i < buttons.length; i++) {
			channelNames[i] = ChannelIndexRegistry.NONE;
		}
		keyMap = new HashMap<Integer, Integer>();
		analogButtons = new Vector();
		String path = getSettingsPath();
		if (new File(path).isFile()) {
			ControllerSettings settings = new ControllerSettings(path, true);
			for (int i = 0; i < axes.length; i++) {
				// A key is the prefix plus the axis name, such as "ServoPlusX" for an axis named
				// X.
				upper[i] = calibration(settings.getFloat("ServoPlus" + axisNames[i], false, 1f));
				lower[i] = calibration(settings.getFloat("ServoMinus" + axisNames[i], false, 1f));
				reference[i] = settings.getFloat("Offset" + axisNames[i], false, 0f);
			}
			String[] elements = { "Pitch", "Roll", "Nick", "Yaw" };
			AxisChannel[] channels = { settings.loadPitchServo(this), settings.loadRollServo(this), settings.loadNickServo(this), settings.loadYawServo(this) };
			boolean[] inverted = { settings.isInvertPitch(), settings.isInvertRoll(), settings.isInvertNick(), settings.isInvertYaw() };
			for (int f = 0; f < 4; f++) {
				// The axis comes from the file only when its element is present, but the invert
				// flag is always taken from the file.
				if (!settings.getString(elements[f], false, "").equals("")) {
					functionAxes[f] = channels[f].getIndex();
				}
				functionInverted[f] = inverted[f];
			}
			// Thrust gets its own axis only with the five-channel option, more than four axes and
			// a Thrust element. Otherwise it mirrors pitch, including the invert flag.
			if (settings.isUseFiveChannels() && axes.length > 4 && !settings.getString("Thrust", false, "").equals("")) {
				functionAxes[4] = settings.loadThrustServo(this).getIndex();
				functionInverted[4] = settings.isInvertThrust();
			} else {
				functionAxes[4] = functionAxes[0];
				functionInverted[4] = functionInverted[0];
			}
			settings.copyButtonNames(channelNames);
			settings.copyInvertButtons(invertFlags);
			if (settings.getKeyMap() != null) {
				keyMap = new HashMap<Integer, Integer>(settings.getKeyMap());
			}
			if (settings.getAnalogButtons() != null) {
				analogButtons = settings.getAnalogButtons();
			}
		}
		// Names become registry indices once per reload, so poll does no name lookups per button.
		buttonChannels = ChannelIndexRegistry.getInstance().lookupIndices(channelNames);
		// The bindings may have changed, so all key states are cleared, latched flight modes
		// included.
		for (int i = 0; i < keyLatched.length; i++) {
			keyHeld[i] = false;
			keyLatched[i] = false;
		}
	}

	/** A scale that is not positive means the axis was never calibrated: raw values are used. */
	private static float calibration(float scale) {
		return scale > 0f ? scale : 1f;
	}

	private void listenToKeyboard() {
		try {
			KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
				public boolean dispatchKeyEvent(KeyEvent e) {
					// Typed events are ignored, and returning false lets every event go on to the
					// focused component.
					if (e.getID() == KeyEvent.KEY_PRESSED || e.getID() == KeyEvent.KEY_RELEASED) {
						keyChanged(e.getKeyCode(), e.getID() == KeyEvent.KEY_PRESSED);
					}
					return false;
				}
			});
		} catch (Throwable ex) {
			// headless: no keys
		}
	}

	/**
	 * A key bound to a channel holds it while pressed; the flight mode keys latch instead:
	 * idleUp1 and idleUp2 select one of the two, autoRotation toggles.
	 */
	private synchronized void keyChanged(int keyCode, boolean pressed) {
		Integer channel = keyMap.get(Integer.valueOf(keyCode));
		// Unbound keys and indices outside the channel arrays are ignored.
		if (channel == null || channel.intValue() < 0 || channel.intValue() >= keyHeld.length) {
			return;
		}
		int index = channel.intValue();
		ChannelIndexRegistry registry = ChannelIndexRegistry.getInstance();
		int idleUp1 = registry.indexOf("idleUp1");
		int idleUp2 = registry.indexOf("idleUp2");
		// The idle-up keys form a pair: pressing one latches it and unlatches the other, while
		// releases change nothing.
		if (index == idleUp1 || index == idleUp2) {
			if (pressed) {
				keyLatched[idleUp1] = index == idleUp1;
				keyLatched[idleUp2] = index == idleUp2;
			}
		} else if (index == registry.indexOf("autoRotation")) {
			// The toggle happens only on the press edge. The held flag filters key auto-repeat,
			// which sends further presses without releases.
			if (pressed && !keyHeld[index]) {
				keyLatched[index] = !keyLatched[index];
			}
			keyHeld[index] = pressed;
		} else {
			keyHeld[index] = pressed;
		}
	}

	/**
	 * Polls the device and computes the stick values, the button states and the channel states.
	 */
	public final synchronized void poll() {
		// The device is polled once, before any component is read, so all five values come from
		// the same snapshot.
		device.poll();
		steering = readFunction(0);
		primaryAxis = readFunction(1);
		secondaryAxis = readFunction(2);
		torqueAxis = readFunction(3);
		load = readFunction(4);
		ChannelIndexRegistry registry = ChannelIndexRegistry.getInstance();
		int autoRotation = registry.indexOf("autoRotation");
		for (int c = 0; c < channelActive.length; c++) {
			// Autorotation follows only its latch, so holding its key does not switch it on. Other
			// channels are on while held or latched.
			channelActive[c] = c == autoRotation ? keyLatched[c] : keyHeld[c] || keyLatched[c];
		}
		for (int i = 0; i < buttons.length; i++) {
			// A button counts as pressed above 0.5. With its invert flag set, a button turns its
			// channel on while released.
			buttonStates[i] = buttons[i].getPollData() > 0.5f;
			int c = buttonChannels[i];
			// Buttons and mixes can only switch channels on; they never clear a channel that a key
			// holds or latches.
			if (c >= 0 && c < channelActive.length && buttonStates[i] != invertFlags[i]) {
				channelActive[c] = true;
			}
		}
		for (int i = 0; i < analogButtons.size(); i++) {
			ButtonMapping mix = (ButtonMapping) analogButtons.get(i);
			int c = mix.getIndex();
			// getComponent clamps the axis index, so a mix naming an axis beyond the last one
			// reads the last axis.
			if (c >= 0 && c < channelActive.length && mix.isActive(getComponent(mix.getAxis()).getPollData())) {
				channelActive[c] = true;
			}
		}
	}

	private float readFunction(int function) {
		int a = functionAxes[function];
		// Raw 0.5 with upper 2 and ref 0 gives 1, and an inverted function then gives -1.
		float value = AxisNormalizer.normalize(getComponent(a).getPollData(), upper[a], lower[a], reference[a]);
		return functionInverted[function] ? -value : value;
	}

	/**
	 * @param index registry index of a switch channel
	 * @return true if a button, analog mix or key bound to it is on (as of the last poll)
	 */
	public final synchronized boolean isChannelActive(int index) {
		// An out-of-range index, such as -1 for an unknown name, gives false.
		return index >= 0 && index < channelActive.length && channelActive[index];
	}

	/** isChannelActive for a channel name of the ChannelIndexRegistry (false if unknown). */
	public final boolean isChannelActive(String name) {
		return isChannelActive(ChannelIndexRegistry.getInstance().indexOf(name));
	}

	/** @return the analog axis of that index (clamped to the axes there are), never null */
	public final Component getComponent(int axisIndex) {
		// Index -1 reads axis 0, and an index past the end reads the last axis.
		return axes[Math.max(0, Math.min(axes.length - 1, axisIndex))];
	}

	public final int getAxisCount() {
		return axes.length;
	}

	/** @return the axis name, usable as an XML element name */
	public final String getAxisName(int index) {
		return axisNames[index];
	}

	/** Same as getAxisCount. */
	public final int getStickCount() {
		return getAxisCount();
	}

	/** Same as getAxisName. */
	public final String getStickName(int index) {
		return getAxisName(index);
	}

	public final int getButtonCount() {
		return buttons.length;
	}

	public final Controller getDevice() {
		return device;
	}

	/** @return per button the bound channel name or "none", as in the device file (a copy) */
	public final synchronized String[] getChannelNames() {
		// The copy keeps callers from changing what reload read.
		return channelNames.clone();
	}

	/** @return per button its invert flag, as in the device file (a copy) */
	public final synchronized boolean[] getInvertFlags() {
		return invertFlags.clone();
	}

	/** @return the live per-button pressed states, updated by each poll */
	public final boolean[] getButtonStates() {
		return buttonStates;
	}

	/** @return key code to registry channel index, as in the device file */
	public final HashMap<Integer, Integer> getKeyMap() {
		// This is the map itself, not a copy; after a reload it no longer matches what keyChanged
		// uses.
		return keyMap;
	}

	/** The recorded inputs: X collective, Y roll, Z nick, W yaw. */
	public final float getInputX() {
		return steering;
	}

	public final float getInputY() {
		return primaryAxis;
	}

	public final float getInputZ() {
		return secondaryAxis;
	}

	public final float getInputW() {
		return torqueAxis;
	}

	/**
	 * Collective pitch stick, -1..1. The setters (the mixer's automatic modes) replace a value
	 * until the next poll.
	 */
	public final float getSteering() {
		return steering;
	}

	public final void setSteering(float value) {
		steering = value;
	}

	/** Throttle stick, -1..1. */
	public final float getLoad() {
		return load;
	}

	/** Roll stick, -1..1, +1 = right. */
	public final float getPrimaryAxis() {
		return primaryAxis;
	}

	public final void setPrimaryAxis(float value) {
		primaryAxis = value;
	}

	/** Nick stick, -1..1, +1 = stick back (nose up). */
	public final float getSecondaryAxis() {
		return secondaryAxis;
	}

	public final void setSecondaryAxis(float value) {
		secondaryAxis = value;
	}

	/** Yaw stick, -1..1, +1 = left. */
	public final float getTorqueAxis() {
		return torqueAxis;
	}

	public final void setTorqueAxis(float value) {
		torqueAxis = value;
	}
}
