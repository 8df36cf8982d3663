// Stand-in for the JAGaToo enum org.jagatoo.input.devices.components.KeyID, written for this project.
package org.jagatoo.input.devices.components;

import java.awt.event.KeyEvent;

/**
 * Identifiers of keyboard keys. Each has a Key whose getKeyCode() is the matching
 * java.awt.event.KeyEvent VK_ code (the project compares it with AWT key events).
 */
public enum KeyID {
    ESCAPE(KeyEvent.VK_ESCAPE),
    F1(KeyEvent.VK_F1), F2(KeyEvent.VK_F2), F3(KeyEvent.VK_F3), F4(KeyEvent.VK_F4),
    F5(KeyEvent.VK_F5), F6(KeyEvent.VK_F6), F7(KeyEvent.VK_F7), F8(KeyEvent.VK_F8),
    F9(KeyEvent.VK_F9), F10(KeyEvent.VK_F10), F11(KeyEvent.VK_F11), F12(KeyEvent.VK_F12),
    _0(KeyEvent.VK_0), _1(KeyEvent.VK_1), _2(KeyEvent.VK_2), _3(KeyEvent.VK_3), _4(KeyEvent.VK_4),
    _5(KeyEvent.VK_5), _6(KeyEvent.VK_6), _7(KeyEvent.VK_7), _8(KeyEvent.VK_8), _9(KeyEvent.VK_9),
    A(KeyEvent.VK_A), B(KeyEvent.VK_B), C(KeyEvent.VK_C), D(KeyEvent.VK_D), E(KeyEvent.VK_E),
    F(KeyEvent.VK_F), G(KeyEvent.VK_G), H(KeyEvent.VK_H), I(KeyEvent.VK_I), J(KeyEvent.VK_J),
    K(KeyEvent.VK_K), L(KeyEvent.VK_L), M(KeyEvent.VK_M), N(KeyEvent.VK_N), O(KeyEvent.VK_O),
    P(KeyEvent.VK_P), Q(KeyEvent.VK_Q), R(KeyEvent.VK_R), S(KeyEvent.VK_S), T(KeyEvent.VK_T),
    U(KeyEvent.VK_U), V(KeyEvent.VK_V), W(KeyEvent.VK_W), X(KeyEvent.VK_X), Y(KeyEvent.VK_Y),
    Z(KeyEvent.VK_Z),
    LEFT(KeyEvent.VK_LEFT), RIGHT(KeyEvent.VK_RIGHT), UP(KeyEvent.VK_UP), DOWN(KeyEvent.VK_DOWN),
    SPACE(KeyEvent.VK_SPACE), ENTER(KeyEvent.VK_ENTER), TAB(KeyEvent.VK_TAB), BACK_SPACE(KeyEvent.VK_BACK_SPACE),
    PAGE_UP(KeyEvent.VK_PAGE_UP), PAGE_DOWN(KeyEvent.VK_PAGE_DOWN), HOME(KeyEvent.VK_HOME), END(KeyEvent.VK_END),
    INSERT(KeyEvent.VK_INSERT), DELETE(KeyEvent.VK_DELETE),
    /**
     * These map to AWT's side-less codes, so forKeyCode gives the LEFT_ entry for either side. The
     * JAGaToo enum also has RIGHT_ keys and many more that are absent here.
     */
    LEFT_SHIFT(KeyEvent.VK_SHIFT), LEFT_CONTROL(KeyEvent.VK_CONTROL), LEFT_ALT(KeyEvent.VK_ALT),
    ADD(KeyEvent.VK_ADD), SUBTRACT(KeyEvent.VK_SUBTRACT);

    private final Key key;

    KeyID(int awtKeyCode) { this.key = new Key(this, awtKeyCode); }

    public Key getKey() { return key; }

    /** The KeyID whose key code is the given AWT VK_ code, or null. */
    public static KeyID forKeyCode(int awtKeyCode) {
        for (KeyID id : values())
            if (id.key.getKeyCode() == awtKeyCode) return id;
        return null;
    }
}
