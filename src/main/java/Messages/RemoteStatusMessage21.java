/*
 * Newer form of the remote-status sample. Beside the rotation matrix, position, velocity and
 * control values, it carries a three-part effector vector. It also keeps the stall level and the
 * tail saturation twice, once for sound and once for display. It is pure data, with public fields
 * and no behaviour.
 */
package Messages;

import com.captiveimagination.jgn.message.Message;

/**
 * Status of a remote player in the client-server modes; the same fields as RemoteStatus.
 */
public class RemoteStatusMessage21 extends Message {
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
	/**
	 * The efX, efY and efZ components have no counterpart in the older status form.
	 */
	public float efX;
	public float efY;
	public float efZ;
	public float pitch;
	public float nick;
	public float roll;
	public float yaw;
	// relative rotor speed
	public float relativeOmegaRotor;
	// relative speed of the rotor axis
	public float relativeOmegaRotorAxis;
	// levels telling how much the blades are stalled
	public float stallRateForSound;
	public float stallRateForDisplay;
	// tail rotor saturation levels
	public float tailSaturationForSound;
	public float tailSaturationForDisplay;
	// crash state of the remote player
	public float isCrashing;
	// timestamp of the status
	public long time;
	
}
