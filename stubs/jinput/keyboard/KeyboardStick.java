// Stand-in written for this project: a JInput stick with five analog axes moved by the keyboard,
// so that the simulator can be flown without a joystick. It is not part of JInput.
package jinput.keyboard;

import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.KeyEvent;
import java.io.IOException;

import net.java.games.input.AbstractComponent;
import net.java.games.input.AbstractController;
import net.java.games.input.Component;
import net.java.games.input.Controller;
import net.java.games.input.Event;
import net.java.games.input.Rumbler;

/**
 * Axes, each -1..1: 0 "Collective" (W up, S down; stays where it is left, starts at -1), 1 "Roll"
 * (right arrow +1, left arrow -1), 2 "Nick" (down arrow +1, up arrow -1), 3 "Yaw" (A +1, D -1),
 * 4 "Throttle" (E up, Q down; stays, starts at -1). Roll, nick and yaw spring back to 0 when the
 * keys are released. Two buttons, "Button 1" and "Button 2", are held by the keys 1 and 2. The
 * keys are read through a KeyboardFocusManager dispatcher (nothing is consumed); the axes move on
 * poll, by the time since the previous poll.
 */
public final class KeyboardStick extends AbstractController {

    public static final String NAME = "Keyboard Stick";

    /** Travel per second while a key is held, and of the spring back. */
    private static final float MOVE_RATE = 1.5f;
    private static final float SPRING_RATE = 4f;
    private static final float HOLD_RATE = 1.2f;

    private static final String[] AXIS_NAMES = { "Collective", "Roll", "Nick", "Yaw", "Throttle" };
    private static final boolean[] SPRINGS = { false, true, true, true, false };
    /** Key codes that move each axis to +1 and to -1. */
    private static final int[][] PLUS_KEYS = { { KeyEvent.VK_W }, { KeyEvent.VK_RIGHT }, { KeyEvent.VK_DOWN }, { KeyEvent.VK_A }, { KeyEvent.VK_E } };
    private static final int[][] MINUS_KEYS = { { KeyEvent.VK_S }, { KeyEvent.VK_LEFT }, { KeyEvent.VK_UP }, { KeyEvent.VK_D }, { KeyEvent.VK_Q } };

    private final float[] values = { -1f, 0f, 0f, 0f, -1f };
    private final boolean[] plus = new boolean[5];
    private final boolean[] minus = new boolean[5];
    /** Axes put by setAxisValue: they stay there (no spring) until one of their keys is used. */
    private final boolean[] scripted = new boolean[5];
    private static final int[] BUTTON_KEYS = { KeyEvent.VK_1, KeyEvent.VK_2 };
    private final boolean[] buttons = new boolean[BUTTON_KEYS.length];
    private long lastPoll = -1;

    KeyboardStick() {
        super(NAME, createAxes(), new Controller[0], new Rumbler[0]);
        for (int i = 0; i < getComponents().length; i++) {
            ((Axis) getComponents()[i]).stick = this;
        }
        try {
            KeyboardFocusManager.getCurrentKeyboardFocusManager().addKeyEventDispatcher(new KeyEventDispatcher() {
                public boolean dispatchKeyEvent(KeyEvent e) {
                    if (e.getID() == KeyEvent.KEY_PRESSED) {
                        setKey(e.getKeyCode(), true);
                    } else if (e.getID() == KeyEvent.KEY_RELEASED) {
                        setKey(e.getKeyCode(), false);
                    }
                    return false;
                }
            });
        } catch (Throwable ex) {
            // no keyboard here (headless): the axes keep their values
        }
    }

    private static Component[] createAxes() {
        Component[] axes = new Component[AXIS_NAMES.length + BUTTON_KEYS.length];
        Component.Identifier[] ids = { Component.Identifier.Axis.Y, Component.Identifier.Axis.X, Component.Identifier.Axis.RY,
                Component.Identifier.Axis.RX, Component.Identifier.Axis.Z };
        for (int i = 0; i < AXIS_NAMES.length; i++) {
            axes[i] = new Axis(AXIS_NAMES[i], ids[i], i);
        }
        for (int i = 0; i < BUTTON_KEYS.length; i++) {
            axes[AXIS_NAMES.length + i] = new Axis("Button " + (i + 1), i == 0 ? Component.Identifier.Button._0 : Component.Identifier.Button._1, -1 - i);
        }
        return axes;
    }

    private synchronized void setKey(int code, boolean pressed) {
        for (int i = 0; i < BUTTON_KEYS.length; i++) {
            if (BUTTON_KEYS[i] == code) {
                buttons[i] = pressed;
            }
        }
        for (int i = 0; i < values.length; i++) {
            for (int k = 0; k < PLUS_KEYS[i].length; k++) {
                if (PLUS_KEYS[i][k] == code) {
                    plus[i] = pressed;
                    scripted[i] = false;
                }
                if (MINUS_KEYS[i][k] == code) {
                    minus[i] = pressed;
                    scripted[i] = false;
                }
            }
        }
    }

    /** Puts an axis to a value (-1..1) directly, e.g. for scripted input; it stays there. */
    public synchronized void setAxisValue(int axis, float value) {
        values[axis] = Math.max(-1f, Math.min(1f, value));
        scripted[axis] = true;
    }

    public synchronized float getAxisValue(int axis) {
        return axis < 0 ? (buttons[-1 - axis] ? 1f : 0f) : values[axis];
    }

    /** Presses (true) or releases button 0 or 1, e.g. for scripted input. */
    public synchronized void setButton(int button, boolean pressed) {
        buttons[button] = pressed;
    }

    @Override
    protected synchronized void pollDevice() throws IOException {
        long now = System.nanoTime();
        float dt = lastPoll < 0 ? 0f : Math.min(0.1f, (now - lastPoll) * 1e-9f);
        lastPoll = now;
        for (int i = 0; i < values.length; i++) {
            float v = values[i];
            if (plus[i] != minus[i]) {
                v += (plus[i] ? 1 : -1) * (SPRINGS[i] ? MOVE_RATE : HOLD_RATE) * dt;
            } else if (SPRINGS[i] && !scripted[i]) {
                v = v > 0 ? Math.max(0f, v - SPRING_RATE * dt) : Math.min(0f, v + SPRING_RATE * dt);
            }
            values[i] = Math.max(-1f, Math.min(1f, v));
        }
    }

    @Override
    protected boolean getNextDeviceEvent(Event event) throws IOException {
        // Never reports an event, so JInput's event queue for this stick always stays empty,
        // unlike hardware controllers. Values can only be read by polling the components.
        return false;
    }

    @Override
    public Controller.Type getType() {
        return Controller.Type.STICK;
    }

    /** One analog axis (index >= 0) or button (index -1 - button); its poll reads the stick. */
    private static final class Axis extends AbstractComponent {
        private final int index;
        private KeyboardStick stick;

        Axis(String name, Component.Identifier id, int index) {
            super(name, id);
            this.index = index;
        }

        public boolean isRelative() {
            return false;
        }

        public boolean isAnalog() {
            return index >= 0;
        }

        protected float poll() throws IOException {
            return stick.getAxisValue(index);
        }
    }
}
