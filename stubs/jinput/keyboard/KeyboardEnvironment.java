// Stand-in written for this project: a JInput controller environment that offers one keyboard
// driven stick (KeyboardStick), for machines without a joystick. JInput's default environment
// loads it when the system property jinput.plugins names this class:
//   -Djinput.plugins=jinput.keyboard.KeyboardEnvironment
package jinput.keyboard;

import net.java.games.input.Controller;
import net.java.games.input.ControllerEnvironment;

/** Offers the single KeyboardStick of this virtual machine. */
public final class KeyboardEnvironment extends ControllerEnvironment {

    private static KeyboardStick stick;

    /** JInput creates the plugin through this constructor. */
    public KeyboardEnvironment() {
        super();
    }

    /** The one stick, created on first use (it listens to the keyboard from then on). */
    public static synchronized KeyboardStick getStick() {
        if (stick == null) {
            stick = new KeyboardStick();
        }
        return stick;
    }

    @Override
    public Controller[] getControllers() {
        return new Controller[] { getStick() };
    }

    @Override
    public boolean isSupported() {
        return true;
    }
}
