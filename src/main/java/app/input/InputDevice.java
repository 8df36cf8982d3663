package app.input;

/**
 * What a body takes as its input (RigidBody.setInput/getInput). The body's collision hull,
 * app.physics.BodyShape, is one; the interface has no members.
 */
public interface InputDevice {
}
