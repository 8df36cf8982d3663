/*
 * Declares what the rotor sounds read about the helicopter: where each rotor's hub and blade tip
 * are, how fast and how loaded the rotors run, and whether the rotor stands still or the craft has
 * crashed.
 */
package game.effects;

import org.openmali.vecmath2.Tuple3f;

/**
 * What the rotor sounds (BladeSoundPlayer) follow: blade positions in world coordinates and
 * values 0..1 for pitch and volume. Index 1 is the main rotor; index 0 of getRotorSpeed is the
 * tail rotor and of getMainRotorSpeed the main rotor speed.
 */
public interface BladeMotion {

	/** @return true while the helicopter is crashed (the rotor struck something) */
	boolean isCrashed();

	/** @return the hub of that rotor (world coordinates) */
	Tuple3f getBase(int rotor);

	/** @return the tip of a blade of that rotor (world coordinates) */
	Tuple3f getTip(int rotor);

	/** @return the speed of that rotor relative to its nominal speed, 0..1 */
	float getRotorSpeed(int rotor);

	/**
	 * The hub and blade tip of the tail rotor, in world coordinates like getBase and getTip.
	 */
	Tuple3f getTailBase();

	Tuple3f getTailTip();

	/** @return the tail rotor load (|pitch| relative to its range), 0..1 */
	float getTailRotorLoad();

	/** @return the main rotor load (|collective pitch| relative to its range), 0..1 */
	float getMainRotorLoad();

	/** @return the main rotor speed relative to nominal, 0..1 */
	float getMainRotorSpeed(int rotor);

	/** @return true while the rotor stands or the body was stopped */
	boolean isRotorStopped();
}
