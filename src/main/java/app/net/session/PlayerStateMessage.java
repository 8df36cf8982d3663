/*
 * Network message with a short player id and two flags. The empty constructor leaves the id at 0
 * and both flags false.
 */
package app.net.session;

import com.captiveimagination.jgn.message.Message;

/**
 * A player left or was removed. notify: tell the other players (server); check: react if the
 * removed player is this one (client).
 */
public final class PlayerStateMessage extends Message {
	public short playerId;
	public boolean notify;
	public boolean check;

	public PlayerStateMessage() {
	}

	/**
	 * Sender-side constructor that sets all three fields at once.
	 */
	public PlayerStateMessage(short playerId, boolean notify, boolean check) {
		this.playerId = playerId;
		this.notify = notify;
		this.check = check;
	}
}
