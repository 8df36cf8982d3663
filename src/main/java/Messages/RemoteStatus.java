package Messages;

import java.io.Serializable;

/**
 * Container for transmitting the status of a remote player.
 * 
 */

public class RemoteStatus implements Serializable {
	// ID of the remote player
	public short playerID;
	// rotation matrix
	public float rot00;
	/**
	 * The class declares no serialVersionUID, so adding, removing or retyping any field changes
	 * the serialized form. Sender and receiver must use the same class.
	 */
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
