package app.net.session;

import com.captiveimagination.jgn.message.Message;

/**
 * Removes all players: the session ended. The server also sends it to refuse a join.
 */
public final class ResetMessage extends Message {
}
