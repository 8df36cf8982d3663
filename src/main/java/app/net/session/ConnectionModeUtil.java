/*
 * Maps ConnectionType to display names by ordinal, so NAMES must list one name per constant in
 * declaration order.
 */
package app.net.session;

/**
 * Converts connection types to the names shown in the dialogs and the session list, and back.
 */
public final class ConnectionModeUtil {

	private static final String[] NAMES = { "TCP/UDP Client-Server", "TCP Client-Server",
			"UDP Client-Server", "TCP/UDP Peer-to-Peer" };

	private ConnectionModeUtil() {
	}

	public static String toDisplayName(ConnectionType type) {
		return NAMES[type.ordinal()];
	}

	/** An unknown name gives the default type, TCP_UDP_CLIENT_SERVER. */
	public static ConnectionType fromDisplayName(String name) {
		for (int i = 0; i < NAMES.length; i++) {
			if (NAMES[i].equals(name)) {
				// The matching index serves as the ordinal: "UDP Client-Server" at index 2 gives
				// UDP_CLIENT_SERVER.
				return ConnectionType.values()[i];
			}
		}
		return ConnectionType.TCP_UDP_CLIENT_SERVER;
	}
}
