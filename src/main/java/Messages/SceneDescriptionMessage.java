/*
 * Scene data sent as one message. The five utility arrays are read in parallel: index i of each
 * gives the file, type and position of the same utility, so all five need the same length for
 * entries to line up.
 */
package Messages;

import com.captiveimagination.jgn.message.Message;

/**
 * The session's scene: environment, utilities (parallel arrays) and the start position of the
 * receiving player. Sent by the server to a joining client.
 */
public class SceneDescriptionMessage extends Message {
	public String environmentFile;
	public String environmentType;
	public String[] utilityFile;
	public String[] utilityType;
	public float[] utilityPosX;
	public float[] utilityPosY;
	public float[] utilityPosZ;
	public float startPositionX;
	public float startPositionY;
	public float startPositionZ;
}
