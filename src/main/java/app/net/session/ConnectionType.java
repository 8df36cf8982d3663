/*
 * Constant order must match ConnectionModeUtil's names; sessions exchange types as name() strings.
 */
package app.net.session;

/**
 * Transport of a session: descriptions always go over TCP; the flight status goes over UDP and/or
 * TCP through the server, or over UDP straight to each peer.
 */
public enum ConnectionType {
	TCP_UDP_CLIENT_SERVER, TCP_CLIENT_SERVER, UDP_CLIENT_SERVER, TCP_UDP_PEER_TO_PEER
}
