// Stand-in for the JAGaToo class org.jagatoo.input.devices.components.Key, written for this project.
package org.jagatoo.input.devices.components;

/** A keyboard key; obtained from KeyID.getKey(). */
public class Key {
    private final KeyID keyID;
    private final int keyCode;

    Key(KeyID keyID, int keyCode) {
        this.keyID = keyID;
        this.keyCode = keyCode;
    }

    /**
     * The key code. In this stand-in it is the java.awt.event.KeyEvent VK_ code of the key
     * (e.g. F11 = KeyEvent.VK_F11 = 122), because the project's main window compares the saved
     * zoom keys with AWT key events. (The real library numbers keys differently.)
     */
    public int getKeyCode() { return keyCode; }

    public KeyID getKeyID() { return keyID; }

    public String getName() { return keyID.name(); }

    @Override
    public String toString() { return getName(); }
}
