/*
 * Plain data carrier with public fields and no logic, passed through the networking library as a
 * Message. The server sets id; the joining client fills the rest, including the address and port
 * it listens on.
 */
package Messages;

import java.net.InetAddress;

import com.captiveimagination.jgn.message.Message;

/**
 * Describes a player and the helicopter he flies. A client sends it to the server when it joins
 * (with the session password), the server relays it to the other players.
 */
public class PlayerAndHelicopterDescriptionMessage extends Message {
	// ID of the player, assigned by the server
	public short id;
	// models-relative path of the helicopter, appearance suffix "&..." before the extension
	public String helicopterPath;
	public String playerName;
	public String osName;
	public String password;
	// address and UDP port the player receives status on
	public InetAddress inetAddress;
	/**
	 * Used together with inetAddress to say where this player's status goes.
	 */
	public int port;
	// program version of the sender
	public int version;
	/**
	 * Together with version and revision this forms the sender's program version; nothing in this
	 * class compares them.
	 */
	public int subversion;
	public int revision;
}
