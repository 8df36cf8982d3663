/*
 * Holds one status sample of a remote helicopter as flat public fields: the nine floats of a 3×3
 * rotation matrix, then position, velocity, control inputs, rotor values, a crash value and a
 * timestamp. It has no behaviour of its own, and readers take the fields directly.
 */
package Messages;

import com.captiveimagination.jgn.message.Message;

/**
 * Older status form of a remote player: a single stall rate, no effector values and no tail
 * saturation. Still accepted from older clients.
 */
public class RemoteStatusMessage extends Message {
	// ID of the remote player
	public short playerID;
	// rotation matrix
	public float rot00;
	public float rot01;
	public float rot02;
	public float rot10;
	public float rot11;
	public float rot12;
	public float rot20;
	public float rot21;
	public float rot22;
	// position and velocity
	public float posX;
	public float posY;
	public float posZ;
	public float velX;
	public float velY;
	public float velZ;
	public float pitch;
	public float nick;
	public float roll;
	public float yaw;
	public float relativeOmegaRotor;
	public float relativeOmegaRotorAxis;
	/**
	 * A single stall value; the newer status form splits it into separate values for sound and for
	 * display.
	 */
	public float stallRate;
	public float isCrashing;
	// timestamp of the status
	public long time;
}
