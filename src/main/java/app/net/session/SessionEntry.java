/*
 * Turns one session-list line into typed fields and exposes them through getters. Each field is
 * URL-decoded as UTF-8 first, then trimmed and parsed where it is a number or mode. Every
 * malformed line ends in an IllegalArgumentException or a subclass of it, such as
 * NumberFormatException or the one valueOf throws on an unknown mode name.
 */
package app.net.session;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * One line of the session list: seven URL-encoded fields separated by ';' -
 * name;airport;pilots;ip;port;mode;password. The mode is a ConnectionType name; an empty password
 * means a public session.
 */
public final class SessionEntry {
	private String sessionName, airport, ip, password;
	private int pilots, port;
	private ConnectionType connectionType;

	/**
	 * @throws IllegalArgumentException if the line does not hold the seven fields
	 */
	public SessionEntry(String line) {
		// The limit -1 keeps trailing empty fields. For example "n;a;1;h;80;M;" splits into seven
		// parts with an empty password; without it the split would give six and the line would be
		// rejected.
		String[] f = line.split(";", -1);
		if (f.length != 7) throw new IllegalArgumentException("Not a session line: " + line);
		try {
			for (int i = 0; i < 7; i++) f[i] = URLDecoder.decode(f[i], "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalArgumentException(e);
		}
		this.sessionName = f[0];
		this.airport = f[1];
		this.pilots = Integer.parseInt(f[2].trim());
		this.ip = f[3].trim();
		this.port = Integer.parseInt(f[4].trim());
		this.connectionType = ConnectionType.valueOf(f[5].trim());
		this.password = f[6];
		// Only name and ip must be non-empty. The name is not trimmed, so a blank name passes;
		// airport and password may be empty, and counts and port must be zero or more.
		if (this.sessionName.length() == 0 || this.ip.length() == 0 || this.port < 0 || this.pilots < 0)
			throw new IllegalArgumentException("Incomplete session line: " + line);
	}

	public final String getSessionName() { return this.sessionName; }
	public final String getAirport() { return this.airport; }
	public final int getPilots() { return this.pilots; }
	public final String getIp() { return this.ip; }
	public final int getPort() { return this.port; }
	public final ConnectionType getConnectionType() { return this.connectionType; }
	public final String getModeText() { return ConnectionModeUtil.toDisplayName(this.connectionType); }
	public final String getPassword() { return this.password; }
	public final boolean isPrivate() { return this.password.length() > 0; }
}
