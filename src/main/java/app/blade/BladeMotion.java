package app.blade;

import org.openmali.vecmath2.Vector3f;

/**
 * The rotor state of a helicopter body, as a flight recording stores it and as the rotor rig and
 * the HUD show it. Rotor 0 is the main rotor, rotor 1 the tail rotor.
 */
public interface BladeMotion {

	/** @return the angular velocity of the body (radians per second, body axes) */
	Vector3f getAngularVelocity();

	/** @return the speed of that rotor relative to its nominal speed (1 = nominal) */
	float getRotorSpeedRatio(int rotor);

	/** @return the angle of that rotor about its axis (radians, 0..2π) */
	float getRotorAngle(int rotor);

	/** @return the stalled share of the main rotor blade elements, 0..1 */
	float getStall();

	/** @return the throttle, 0..1 (the mixer's throttle curve output) */
	float getThrottle();

	/** @return the collective pitch of the main rotor (radians) */
	float getPitchInput();

	/** @return the tail rotor pitch (radians) */
	float getYawInput();

	/** @return the main rotor speed in revolutions per minute */
	float getRotorRpm();

	/** @return the roll stick as the mixer passes it on, -1..1 (+1 = right) */
	float getRollInput();

	/** @return the nick stick as the mixer passes it on, -1..1 (+1 = nose up) */
	float getNickInput();
}
