/*
 * Three-field reply; connectionType holds the name of a ConnectionType value as a string, not the
 * value itself.
 */
package Messages;

import com.captiveimagination.jgn.message.Message;

/**
 * The server's answer to an accepted join: the client's address as the server sees it, the
 * player ID the server assigned to the client and the session's ConnectionType (its name).
 */
public class YourIpMessage extends Message {
	public String ip;
	public short playerId;
	public String connectionType;
}
