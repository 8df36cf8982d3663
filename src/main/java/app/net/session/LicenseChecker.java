/*
 * Runs one multiplayer session at a time, as host or as joined client, and hands everything
 * received to a MessageProcessor. startServer and connect open the sockets, call startSession and
 * start daemon threads: an accept loop with one reader per joining client, or the client reader,
 * plus a 50 ms ticker and a UDP receiver. stopServer and disconnect close the sockets and call
 * endSession. Every start and stop increments generation, and each thread keeps the value it began
 * with, so threads of an ended session stop at their next check. The players map is shared with
 * MessageProcessor and lastSeenTimes with TimeoutWatcher.
 */
package app.net.session;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.reflect.Field;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import com.captiveimagination.jgn.message.Message;

import Messages.PlayerAndHelicopterDescriptionMessage;
import Messages.RemoteStatus;
import Messages.RemoteStatusMessage;
import Messages.RemoteStatusMessage21;
import Messages.SceneDescriptionMessage;
import Messages.YourIpMessage;
import app.dialog.FileTools;
import app.demo.session.AppContext;
import app.demo.session.TargetSelector;
import app.dialog.ErrorDialog;
import app.locale.Localizer;
import app.menu.MainWindow;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.physics.RigidBody;
import app.scene.EnvironmentInfo;
import app.scene.SceneObject;
import app.scene.SceneState;
import app.settings.ApplicationSettings;
import app.zaldetro.FlightModel;

/**
 * Despite its name, the multiplayer session manager: it hosts a session (server) or joins one
 * (client) over the JDK's sockets and hands the received messages to a MessageProcessor.
 * <p>
 * Descriptions, the scene, the assigned id and removals travel as serialized messages over one
 * TCP connection per client. The flight status goes over TCP (TCP_CLIENT_SERVER) or UDP through
 * the server, or, peer to peer, as plain RemoteStatus over UDP straight to every peer (and to the
 * server, which watches the time-outs). The server's own player has id -1, clients get 0..31.
 */
public final class LicenseChecker {
	private static final String SESSIONS_URL = "http://sim-host.example/sessions/";
	private static final String MY_IP_URL = "http://version.sim-host.example/myip.php";
	/**
	 * Clients get ids 0..31; lastSeenTimes has one extra slot because the host's id -1 is stored
	 * at index 0.
	 */
	private static final int MAX_PLAYERS = 32;

	private static LicenseChecker instance = null;

	/** Players by Short id, the map MessageProcessor fills. */
	private final HashMap players = new HashMap();
	/** Slot id+1: last time a player was heard of, in the clock of TimeoutWatcher. */
	private final long[] lastSeenTimes = new long[MAX_PLAYERS + 1];
	/**
	 * Server side: open client connections by Short id, guarded by the map's own monitor rather
	 * than by this.
	 */
	private final HashMap connections = new HashMap();
	/**
	 * Replaced by startServer and connect; on a client, setYourIp later replaces the -1 with the
	 * assigned id.
	 */
	private PlayerInfo localPlayer = new PlayerInfo((short) -1, "", null, 0, System.getProperty("os.name"));
	private AppContext world;
	private ConnectionType mode = ConnectionType.TCP_UDP_CLIENT_SERVER;
	private String sessionName = "";
	private String password = "";
	private String publicAddress = "";
	private String ownIp = "";
	/**
	 * -1 for the host; on a client, the id from YourIpMessage.
	 */
	private short ownId = -1;
	/**
	 * closing is true from the start of a shutdown until endSession finishes; sceneLoaded gates
	 * localStatus so nothing is sent before a client's scene is loaded.
	 */
	private boolean internet, serverRunning, connected, closing, sceneLoaded, localClientActive;
	private int serverPort;
	private InetAddress serverAddress;
	/**
	 * Session counter, incremented on every start and stop and compared by every background thread
	 * to tell whether its session is still current.
	 */
	private int generation = 0;
	private FileWriter logWriter;
	private SceneState scene;
	private MessageProcessor processor;
	private TimeoutWatcher watcher;
	private ServerSocket serverSocket;
	private DatagramSocket udpSocket;
	private Connection serverConnection;
	private PilotsDialog pilotsDialog;
	private boolean pilotsDialogServer;
	private ApplicationSettings settings;
	/**
	 * Scene objects of the remote pilots at the last fireEvent, used to notice when the camera
	 * target disappears.
	 */
	private Set pilotObjects = new HashSet();

	private LicenseChecker() {
	}

	public static synchronized LicenseChecker getInstance() {
		if (instance == null) {
			instance = new LicenseChecker();
		}
		return instance;
	}

	// ------------------------------------------------------------------ server

	/**
	 * Hosts a session. world is null on the console; the local player joins the session only with
	 * a world and a non-empty localName. helicopterPath is the local player's models-relative .obj
	 * path (null: none); publicAddress may be empty (then see getPublicAddress), log null.
	 *
	 * @return false if the ports cannot be opened or a session is already running
	 */
	public final synchronized boolean startServer(AppContext world, String session, String localName,
			int serverPort, int clientPort, boolean internet, ConnectionType type, String password,
			EnvironmentInfo environment, String helicopterPath, String publicAddress, FileWriter log) {
		// Hosting and joining exclude each other; a second start fails instead of replacing the
		// running session.
		if (this.serverRunning || this.connected) {
			return false;
		}
		try {
			this.serverSocket = new ServerSocket(serverPort);
			// A TCP-only session needs no UDP socket; otherwise the UDP socket uses the same port
			// number as the TCP listener.
			if (type != ConnectionType.TCP_CLIENT_SERVER) {
				this.udpSocket = new DatagramSocket(serverPort);
			}
		} catch (IOException e) {
			System.out.println("Cannot open port " + serverPort + ": " + e.getMessage());
			// Either socket may still be null; closeQuietly skips null, so a failed UDP bind still
			// closes the TCP listener.
			closeQuietly(this.serverSocket);
			closeQuietly(this.udpSocket);
			return false;
		}
		this.world = world;
		this.sessionName = session;
		this.serverPort = serverPort;
		this.internet = internet;
		this.mode = type;
		// A null password is stored as empty, which handleJoin treats as an open session.
		this.password = password == null ? "" : password;
		this.logWriter = log;
		this.scene = new SceneState();
		this.scene.setEnvironment(environment);
		this.ownId = -1;
		this.localPlayer = new PlayerInfo((short) -1, localName == null ? "" : localName, null,
				serverPort, System.getProperty("os.name"));
		setLocalHelicopter(helicopterPath);
		// The host flies along only with a world and a name; otherwise localStatus sends nothing
		// and joiners get no host description.
		this.localClientActive = world != null && this.localPlayer.getPlayerName().length() > 0;
		// Storing the trimmed address first makes getPublicAddress return it; only an empty value
		// triggers a lookup.
		this.publicAddress = publicAddress == null ? "" : publicAddress.trim();
		this.publicAddress = getPublicAddress();
		this.ownIp = this.publicAddress;
		// startSession increments generation, so the gen captured below belongs to this session.
		startSession(world);
		this.serverRunning = true;
		// The host's scene is its own, so it counts as loaded at once.
		this.sceneLoaded = true;
		final int gen = this.generation;
		startThread("session accept", () -> acceptLoop(gen));
		startThread("session ticker", () -> tick(gen));
		if (this.udpSocket != null) {
			final DatagramSocket udp = this.udpSocket;
			startThread("session udp", () -> udpLoop(udp));
		}
		// Listeners run on this thread while this object's lock is still held by startServer.
		ModeManager.getInstance().activate(NetworkMode.ONLINE_SERVER);
		log("Server started: " + session + " at " + this.publicAddress + ":" + serverPort + ", "
				+ ConnectionModeUtil.toDisplayName(type) + (internet ? ", Internet" : ", local net"));
		updatePlayerList();
		return true;
	}

	/** Stops the hosted session (if any): tells the clients, closes the ports. Idempotent. */
	public final void stopServer(AppContext world) {
		Connection[] all;
		// Flags and generation change under this lock, so of several concurrent stops only one
		// gets past the check; connections are taken out under their own lock and handled outside
		// both.
		synchronized (this) {
			if (!this.serverRunning) {
				return;
			}
			this.closing = true;
			this.serverRunning = false;
			// The accept, join and ticker loops end at their next generation check, and the join
			// readers skip their left-player handling.
			this.generation++;
			synchronized (this.connections) {
				all = (Connection[]) this.connections.values().toArray(new Connection[0]);
				this.connections.clear();
			}
		}
		for (int i = 0; i < all.length; i++) {
			// Each client gets ResetMessage before its socket closes, which its clientLoop reports
			// as the session being closed.
			all[i].send(new ResetMessage());
			all[i].close();
		}
		// Closing the listener and the UDP socket breaks the blocking accept and receive calls.
		closeQuietly(this.serverSocket);
		closeQuietly(this.udpSocket);
		this.udpSocket = null;
		// An Internet session withdraws its listing; announce(true) waits up to 3 s for that
		// request.
		if (this.internet) {
			announce(true);
		}
		endSession();
		log("Server stopped.");
		ModeManager.getInstance().deactivate(NetworkMode.ONLINE_SERVER);
	}

	private void acceptLoop(int gen) {
		ServerSocket ss = this.serverSocket;
		// accept blocks; the loop ends once stopServer closes the socket, which makes accept throw
		// and isClosed return true.
		while (gen == this.generation && !ss.isClosed()) {
			try {
				final Socket s = ss.accept();
				// Each client gets its own thread, so a slow join does not hold up the others.
				startThread("session join", () -> handleJoin(s, gen));
			} catch (IOException e) {
				// closed by stopServer
			}
		}
	}

	/** First message of a new client: its description with the password. */
	private void handleJoin(Socket s, int gen) {
		Connection c;
		PlayerAndHelicopterDescriptionMessage d;
		try {
			// The first message must arrive within 10 s; the timeout is lifted afterwards because
			// a joined client may stay silent on TCP for a long time.
			s.setSoTimeout(10000);
			c = new Connection(s);
			Object first = c.read();
			// Anything other than a description as the first message ends the connection without a
			// reply.
			if (!(first instanceof PlayerAndHelicopterDescriptionMessage)) {
				c.close();
				return;
			}
			d = (PlayerAndHelicopterDescriptionMessage) first;
			s.setSoTimeout(0);
		} catch (Exception e) {
			closeQuietly(s);
			return;
		}
		// An empty host password admits everyone; a refused client gets ResetMessage, which
		// connect reads as a wrong password.
		if (this.password.length() > 0 && !this.password.equals(d.password)) {
			log("Refused " + d.playerName + " from " + s.getInetAddress().getHostAddress() + ": wrong password");
			c.send(new ResetMessage());
			c.close();
			return;
		}
		short id = -1;
		// Id choice, greetings and registration happen under one lock, so two joins never get the
		// same id and each client learns of every other exactly once.
		synchronized (this.connections) {
			// Takes the lowest free id; with 32 clients connected id stays -1 and the join is
			// refused.
			for (short i = 0; i < MAX_PLAYERS && id < 0; i++) {
				if (!this.connections.containsKey(Short.valueOf(i))) {
					id = i;
				}
			}
			if (id < 0 || gen != this.generation) {
				log("Refused " + d.playerName + ": session full or closed");
				c.close();
				return;
			}
			d.id = id;
			d.inetAddress = s.getInetAddress();
			// The password is cleared before the description is forwarded to the others.
			d.password = null;
			c.id = id;
			c.description = d;
			// The client's announced UDP port is its status target until udpLoop sees the real
			// sender address.
			if (d.port > 0) {
				c.udpTarget = new InetSocketAddress(s.getInetAddress(), d.port);
			}
			YourIpMessage ip = new YourIpMessage();
			ip.ip = s.getInetAddress().getHostAddress();
			ip.playerId = id;
			// Sent as the constant name, so connect can turn it back with ConnectionType.valueOf
			// and the client uses the server's transport.
			ip.connectionType = this.mode.name();
			c.send(ip);
			try {
				// The client receives, in order: YourIpMessage, the scene, the host's description
				// if the host flies, then every other client's description.
				c.send(this.scene.buildSceneDescription(id, this.world));
			} catch (RuntimeException e) {
				e.printStackTrace();
				c.close();
				return;
			}
			if (this.localClientActive) {
				c.send(localDescription());
			}
			for (Iterator it = this.connections.values().iterator(); it.hasNext();) {
				c.send(((Connection) it.next()).description);
			}
			// The newcomer is announced to the others before it is added to the map, so it never
			// receives its own description.
			broadcast(d, c);
			this.connections.put(Short.valueOf(id), c);
		}
		log("Player " + id + " joined: " + d.playerName + " from " + d.inetAddress.getHostAddress()
				+ " with " + d.helicopterPath);
		// The host's own MessageProcessor learns of the player only after the connection is
		// registered.
		enqueue(d);
		try {
			while (gen == this.generation) {
				Object msg = c.read();
				if (msg instanceof PlayerAndHelicopterDescriptionMessage) {
					d = (PlayerAndHelicopterDescriptionMessage) msg;
					// Id, address and password are overwritten again, so a client cannot take
					// another id and its password is not passed on.
					d.id = c.id;
					d.inetAddress = s.getInetAddress();
					d.password = null;
					synchronized (this.connections) {
						c.description = d;
						broadcast(d, c);
					}
					enqueue(d);
				} else if (isStatus(msg)) {
					// A status over TCP gets the connection's id, whatever id the client put in
					// it.
					setStatusId(msg, c.id);
					statusReceived(msg);
				} else if (msg instanceof PlayerStateMessage) {
					// A PlayerStateMessage from a client means it is leaving; disconnect sends
					// one.
					break;
				}
			}
		} catch (Exception e) {
			// connection lost
		}
		// If the session was stopped meanwhile, stopServer already cleared the connections, so no
		// removal is made.
		if (gen == this.generation) {
			log("Player " + c.id + " left: " + c.description.playerName);
			removeConnection(c.id, false);
		}
	}

	/** Closes a client's connection and removes the player (also for the others). */
	private void removeConnection(short id, boolean kicked) {
		Connection c;
		synchronized (this.connections) {
			// Removing first means a second removal of the same id finds null; the
			// PlayerStateMessage is queued either way.
			c = (Connection) this.connections.remove(Short.valueOf(id));
		}
		if (c != null) {
			if (kicked) {
				// (id, false, true) is the message a client's clientLoop compares with its own id
				// to learn it was removed.
				c.send(new PlayerStateMessage(id, false, true));
			}
			c.close();
		}
		enqueue(new PlayerStateMessage(id, true, false));
	}

	/** Sends a message over TCP to every client but one (null: all). Hold connections' lock. */
	private void broadcast(Object msg, Connection except) {
		// Iterates the live map, so the caller must hold the connections lock.
		for (Iterator it = this.connections.values().iterator(); it.hasNext();) {
			Connection o = (Connection) it.next();
			if (o != except) {
				o.send(msg);
			}
		}
	}

	private PlayerAndHelicopterDescriptionMessage localDescription() {
		PlayerAndHelicopterDescriptionMessage d = this.localPlayer.toMessage();
		// Clears the password field so the local description sent to other players carries none.
		d.password = null;
		return d;
	}

	/** The local helicopter's path, with the colours and textures chosen on the world's helicopter. */
	private void setLocalHelicopter(String helicopterPath) {
		this.localPlayer.setHelicopterPath(helicopterPath);
		SceneObject so = this.world == null ? null : this.world.getPlayerObject();
		if (so != null) {
			// The appearance string joins the encoded colour map and texture map, under the keys
			// colors and textures.
			this.localPlayer.setAppearance(so.getColorMap().encode("colors") + so.getTextureMap().encode("textures"));
		}
	}

	/**
	 * The local helicopter was loaded or its colours or textures chosen: in a session the others get
	 * its new description, as the first one.
	 */
	public final void localHelicopterChanged() {
		if (this.world == null || !isConnected()) {
			return;
		}
		setLocalHelicopter(this.world.getHelicopterPath());
		Connection c = this.serverConnection;
		// A flying host sends its new description to every client; a client sends it to the
		// server, whose handleJoin forwards it.
		if (this.serverRunning && this.localClientActive) {
			synchronized (this.connections) {
				broadcast(localDescription(), null);
			}
		} else if (c != null) {
			c.send(localDescription());
		}
		refreshView();
	}

	/** Whether the server has a local player who flies in the session (GUI host). */
	public final boolean isLocalClientActive() {
		return this.serverRunning && this.localClientActive;
	}

	public final boolean isServerRunning() {
		return this.serverRunning;
	}

	/**
	 * The address the session is reached at: the one given to startServer, else for an Internet
	 * session the answer of the address page, else this computer's local network address.
	 */
	public final String getPublicAddress() {
		// A given address wins, so in startServer the lookup below runs only when none was passed.
		if (this.publicAddress != null && this.publicAddress.length() > 0) {
			return this.publicAddress;
		}
		if (this.internet) {
			// An empty or failed answer falls through to the local address.
			String ip = fetchLine(MY_IP_URL);
			if (ip != null && ip.trim().length() > 0) {
				return ip.trim();
			}
		}
		try {
			for (Enumeration e = NetworkInterface.getNetworkInterfaces(); e.hasMoreElements();) {
				NetworkInterface ni = (NetworkInterface) e.nextElement();
				for (Enumeration a = ni.getInetAddresses(); a.hasMoreElements();) {
					InetAddress addr = (InetAddress) a.nextElement();
					// The first IPv4 site-local address found (such as 192.168.x.x) is used, in
					// the order the system lists the interfaces.
					if (addr instanceof Inet4Address && addr.isSiteLocalAddress()) {
						return addr.getHostAddress();
					}
				}
			}
			return InetAddress.getLocalHost().getHostAddress();
		} catch (Exception e) {
			// Any failure gives the loopback address.
			return "127.0.0.1";
		}
	}

	/** Prints the session and its pilots to standard output. */
	public final void printStatus() {
		StringBuilder b = new StringBuilder();
		if (this.serverRunning) {
			b.append("Server running: ").append(this.sessionName).append(" at ").append(this.publicAddress)
					.append(':').append(this.serverPort).append(this.internet ? " (Internet, " : " (local net, ")
					.append(ConnectionModeUtil.toDisplayName(this.mode))
					.append(this.password.length() > 0 ? ", private)" : ", public)").append('\n');
			b.append("Airport: ").append(this.scene.getEnvironment()).append('\n');
		} else if (this.connected) {
			b.append("Connected to ").append(this.serverAddress.getHostAddress()).append(':')
					.append(this.serverPort).append(" as player ").append(this.ownId).append('\n');
		} else {
			b.append("No session running.\n");
		}
		// Works on a copy of the players map, which other threads fill.
		HashMap copy = new HashMap(this.players);
		b.append("Pilots: ").append(copy.size()).append('\n');
		long now = now();
		for (Iterator it = copy.entrySet().iterator(); it.hasNext();) {
			Map.Entry e = (Map.Entry) it.next();
			short id = ((Short) e.getKey()).shortValue();
			PlayerInfo info = ((PilotEntry) e.getValue()).info;
			b.append("  ").append(id).append(": ").append(info.getPlayerName()).append(" (")
					.append(info.getDisplayName()).append(") ")
					.append(info.getInetAddress() == null ? "" : info.getInetAddress().getHostAddress());
			// A value of 0 means never heard of, so no age is printed; otherwise the age is in
			// whole seconds: now 75000 and seen 60000 print 15 s.
			long seen = lastSeenTimes[id + 1];
			if (seen > 0) {
				b.append(", last heard of ").append((now - seen) / 1000L).append(" s ago");
			}
			b.append('\n');
		}
		System.out.print(b);
	}

	// ------------------------------------------------------------------ client

	/**
	 * Joins the session at serverIp:serverPort. clientPort is the local UDP port (0: any);
	 * helicopterPath the models-relative .obj path of the local helicopter (null: none). The
	 * session's transport is the server's; type is only the one asked for.
	 *
	 * @return false if the server cannot be reached or refuses (wrong password, session full)
	 */
	public final synchronized boolean connect(AppContext world, String serverIp, int serverPort,
			int clientPort, ConnectionType type, String playerName, String password, String helicopterPath) {
		if (this.serverRunning || this.connected) {
			return false;
		}
		Socket s = null;
		DatagramSocket udp = null;
		this.world = world; // a refusal is shown in its window
		try {
			this.serverAddress = InetAddress.getByName(serverIp);
			s = new Socket();
			// The connect times out after 5 s and the reply after 10 s; either failure ends in the
			// catch below and is shown.
			s.connect(new InetSocketAddress(this.serverAddress, serverPort), 5000);
			s.setSoTimeout(10000);
			// The local UDP port is bound before the description is sent, because the description
			// carries its number.
			udp = new DatagramSocket(clientPort);
			Connection c = new Connection(s);
			this.password = password == null ? "" : password;
			this.localPlayer = new PlayerInfo((short) -1, playerName, null,
					udp.getLocalPort(), System.getProperty("os.name"));
			setLocalHelicopter(helicopterPath);
			c.send(this.localPlayer.toMessage());
			Object reply = c.read();
			if (!(reply instanceof YourIpMessage)) {
				// ResetMessage is what handleJoin sends for a wrong password; any other reply
				// counts as a refusal.
				throw new IOException(reply instanceof ResetMessage ? "wrong password" : "refused");
			}
			s.setSoTimeout(0);
			// the server's transport wins over the one asked for
			this.mode = ConnectionType.valueOf(((YourIpMessage) reply).connectionType);
			this.serverPort = serverPort;
			this.udpSocket = udp;
			this.serverConnection = c;
			this.localClientActive = false;
			// Sets ownId before startSession, so the TimeoutWatcher gets the assigned id.
			setYourIp((YourIpMessage) reply);
			startSession(world);
			this.connected = true;
			// With a world, the scene sent by the server still has to load and setSceneLoaded
			// reports it; without one there is nothing to send anyway.
			this.sceneLoaded = world == null;
			final int gen = this.generation;
			startThread("session reader", () -> clientLoop(c, gen));
			startThread("session ticker", () -> tick(gen));
			final DatagramSocket u = udp;
			startThread("session udp", () -> udpLoop(u));
			ModeManager.getInstance().activate(NetworkMode.ONLINE_CLIENT);
			return true;
		} catch (Exception e) {
			closeQuietly(s);
			closeQuietly(udp);
			showMessage("System", "Could not join the session at " + serverIp + ":" + serverPort + ": "
					+ e.getMessage(), true);
			return false;
		}
	}

	private void clientLoop(Connection c, int gen) {
		try {
			while (gen == this.generation) {
				Object msg = c.read();
				if (msg instanceof PlayerAndHelicopterDescriptionMessage) {
					PlayerAndHelicopterDescriptionMessage d = (PlayerAndHelicopterDescriptionMessage) msg;
					// The host's description carries no address, so the server's address is used.
					if (d.inetAddress == null) {
						d.inetAddress = this.serverAddress;
					}
					// A description with this client's own id is not treated as a remote pilot.
					if (d.id != this.ownId) {
						enqueue(d);
					}
				} else if (msg instanceof SceneDescriptionMessage || msg instanceof YourIpMessage) {
					enqueue((Message) msg);
				} else if (msg instanceof PlayerStateMessage) {
					// The server sends this for a removed player: if it is this client the session
					// is left, otherwise the player is dropped locally.
					short id = ((PlayerStateMessage) msg).playerId;
					if (id == this.ownId) {
						showMessage("System", "You were removed from the session.", true);
						disconnect();
						return;
					}
					enqueue(new PlayerStateMessage(id, false, true));
				} else if (msg instanceof ResetMessage) {
					showMessage("System", "The server closed the session.", true);
					disconnect();
					return;
				} else if (isStatus(msg)) {
					statusReceived(msg);
				}
			}
		} catch (Exception e) {
			// After a deliberate leave or stop the generation is newer, so the failed read shows
			// no error.
			if (gen == this.generation) {
				showMessage("System", "Lost the connection to the server.", true);
				disconnect();
			}
		}
	}

	/** Leaves the joined session (if any). */
	private void disconnect() {
		Connection c;
		// Of several concurrent leave calls only the first passes; the connection is taken out
		// under the lock and handled outside it.
		synchronized (this) {
			if (!this.connected) {
				return;
			}
			this.closing = true;
			this.connected = false;
			this.generation++;
			c = this.serverConnection;
			this.serverConnection = null;
		}
		// Tells the server this player is leaving; handleJoin ends its reader on this message and
		// removes the player.
		c.send(new PlayerStateMessage(this.ownId, false, false));
		c.close();
		closeQuietly(this.udpSocket);
		this.udpSocket = null;
		endSession();
		ModeManager.getInstance().deactivate(NetworkMode.ONLINE_CLIENT);
	}

	/** In a session, as client or as server. */
	public final boolean isConnected() {
		return this.connected || this.serverRunning;
	}

	// ------------------------------------------------------------------ both

	private void startSession(AppContext world) {
		// Each start gets a new generation before any of its threads captures it.
		this.generation++;
		this.closing = false;
		// Players and times of an earlier session are cleared, and the fresh processor and watcher
		// get the same map and array.
		this.players.clear();
		Arrays.fill(this.lastSeenTimes, 0L);
		this.pilotObjects = new HashSet();
		this.processor = new MessageProcessor(this.players, this.lastSeenTimes, world, this.mode);
		this.processor.setDaemon(true);
		this.processor.start();
		// The watcher gets ownId as it is now: -1 on the host, the assigned id on a client,
		// because setYourIp ran first.
		this.watcher = new TimeoutWatcher(this.lastSeenTimes, this.ownId, world);
		this.watcher.setDaemon(true);
		this.watcher.start();
	}

	/** MessageProcessor's queue takes one writer at a time. */
	private void enqueue(Message msg) {
		MessageProcessor mp = this.processor;
		synchronized (mp) {
			mp.enqueue(msg);
		}
	}

	/** The processor drains its queue, then removes every player. */
	private void endSession() {
		// The stop is only requested; the watcher is interrupted as well.
		this.processor.requestStop();
		this.watcher.requestStop();
		this.watcher.interrupt();
		try {
			// When endSession runs on the processor's own thread, joining it would just wait out
			// the timeout, so that join is skipped; otherwise the wait is at most 2 s.
			if (Thread.currentThread() != this.processor) {
				this.processor.join(2000L);
			}
		} catch (InterruptedException e) {
			// go on
		}
		// closing is true only from the stop up to this point.
		this.closing = false;
		refreshView();
	}

	/** Every 50 ms: sends the local helicopter's status; a listed server re-announces each minute. */
	private void tick(int gen) {
		long lastAnnounce = 0L;
		while (gen == this.generation) {
			try {
				Thread.sleep(50L);
			} catch (InterruptedException e) {
				// go on
			}
			if (gen != this.generation) {
				return;
			}
			// Re-announces at most once per 60 s; lastAnnounce starts at 0, so the first tick of
			// an Internet host announces.
			if (this.serverRunning && this.internet && System.currentTimeMillis() - lastAnnounce > 60000L) {
				lastAnnounce = System.currentTimeMillis();
				announce(false);
			}
			RemoteStatus status = localStatus();
			if (status == null) {
				continue;
			}
			Object msg = status;
			// Client-server transports send a RemoteStatusMessage21 filled by copying each public
			// field of RemoteStatus with the same name, so that class must have all those fields,
			// or the exception ends this thread; peer to peer sends the RemoteStatus itself.
			if (this.mode != ConnectionType.TCP_UDP_PEER_TO_PEER) {
				msg = new RemoteStatusMessage21();
				try {
					for (Field f : RemoteStatus.class.getFields()) {
						RemoteStatusMessage21.class.getField(f.getName()).set(msg, f.get(status));
					}
				} catch (ReflectiveOperationException e) {
					throw new IllegalStateException(e);
				}
			}
			if (this.serverRunning) {
				// -100 matches no connection id, so the host's status goes to every client.
				sendStatusToClients(msg, (short) -100);
			} else if (this.mode == ConnectionType.TCP_CLIENT_SERVER) {
				Connection c = this.serverConnection;
				if (c != null) {
					c.send(msg);
				}
			} else {
				// UDP client-server and peer-to-peer clients both send to the server's port; peer
				// to peer also sends to each known peer.
				sendUdp(msg, new InetSocketAddress(this.serverAddress, this.serverPort));
				if (this.mode == ConnectionType.TCP_UDP_PEER_TO_PEER) {
					HashMap copy = new HashMap(this.players);
					for (Iterator it = copy.values().iterator(); it.hasNext();) {
						PlayerInfo info = ((PilotEntry) it.next()).info;
						// Skips the host (id -1), already reached above, and players with no
						// address or UDP port.
						if (info.getId() != -1 && info.getInetAddress() != null && info.getPort() > 0) {
							sendUdp(msg, new InetSocketAddress(info.getInetAddress(), info.getPort()));
						}
					}
				}
			}
		}
	}

	/** The local helicopter's flight state, or null if it does not fly in the session. */
	private RemoteStatus localStatus() {
		AppContext w = this.world;
		// A host whose local player does not fly sends nothing.
		if (w == null || !this.sceneLoaded || (this.serverRunning && !this.localClientActive)) {
			return null;
		}
		SceneObject so = w.getPlayerObject();
		RigidBody body = so == null ? null : so.getPhysicsBody();
		if (!(body instanceof FlightModel)) {
			return null;
		}
		RemoteStatus s = new RemoteStatus();
		((FlightModel) body).copyStatus(s);
		// The host's status always carries -1, since the host has no assigned id.
		s.playerID = this.serverRunning ? -1 : this.ownId;
		// Milliseconds from the monotonic nanosecond clock.
		s.time = System.nanoTime() / 1000000L;
		return s;
	}

	/** Server: a status goes to every client but its sender, over its connection's transport. */
	private void sendStatusToClients(Object msg, short fromId) {
		Connection[] all;
		synchronized (this.connections) {
			all = (Connection[]) this.connections.values().toArray(new Connection[0]);
		}
		for (int i = 0; i < all.length; i++) {
			// The sender is skipped, so a client never gets its own status back.
			if (all[i].id == fromId) {
				continue;
			}
			// TCP-only sends over the connection; otherwise the status goes over UDP to the
			// client's target, and a client without one gets nothing.
			if (this.mode == ConnectionType.TCP_CLIENT_SERVER) {
				all[i].send(msg);
			} else if (all[i].udpTarget != null) {
				sendUdp(msg, all[i].udpTarget);
			}
		}
	}

	private void udpLoop(DatagramSocket udp) {
		// One buffer serves every packet; a datagram longer than 8192 bytes is cut off and then
		// fails to deserialize.
		byte[] buf = new byte[8192];
		while (!udp.isClosed()) {
			try {
				DatagramPacket p = new DatagramPacket(buf, buf.length);
				udp.receive(p);
				// Uses the packet's offset and length, since receive sets the length of the
				// datagram just read.
				ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(p.getData(), p.getOffset(), p.getLength()));
				Object msg = in.readObject();
				// Only statuses are accepted over UDP; other objects are dropped.
				if (!isStatus(msg)) {
					continue;
				}
				if (this.serverRunning) {
					// accept a status only from its player's address; replies go where it came from
					Connection c;
					synchronized (this.connections) {
						c = (Connection) this.connections.get(Short.valueOf(statusId(msg)));
					}
					// The claimed player id must come from the IP of that player's TCP connection;
					// the port may differ (for example behind NAT), so the reply target becomes
					// the sender's address.
					if (c == null || !c.socket.getInetAddress().equals(p.getAddress())) {
						continue;
					}
					c.udpTarget = p.getSocketAddress();
				} else if (this.mode != ConnectionType.TCP_UDP_PEER_TO_PEER && !p.getAddress().equals(this.serverAddress)) {
					continue;
				}
				statusReceived(msg);
			} catch (Exception e) {
				// a bad packet or the socket was closed
			}
		}
	}

	/** Hands a status to its player's StatusHolder; the server passes it on. */
	private void statusReceived(Object msg) {
		short id = statusId(msg);
		// Statuses of unknown players, or of players whose StatusHolder is not set yet, are
		// ignored and do not count as heard of.
		PilotEntry e = (PilotEntry) this.players.get(Short.valueOf(id));
		if (e == null || e.statusHolder == null) {
			return;
		}
		if (msg instanceof RemoteStatusMessage21) {
			e.statusHolder.update((RemoteStatusMessage21) msg);
		} else if (msg instanceof RemoteStatusMessage) {
			e.statusHolder.update((RemoteStatusMessage) msg);
		} else {
			e.statusHolder.update((RemoteStatus) msg);
		}
		// Resets the player's silence time for the time-out watch.
		this.lastSeenTimes[id + 1] = now();
		// The host relays in the client-server modes; peer to peer, each peer sends to the others
		// itself.
		if (this.serverRunning && this.mode != ConnectionType.TCP_UDP_PEER_TO_PEER) {
			sendStatusToClients(msg, id);
		}
	}

	private static boolean isStatus(Object msg) {
		return msg instanceof RemoteStatus || msg instanceof RemoteStatusMessage
				|| msg instanceof RemoteStatusMessage21;
	}

	private static short statusId(Object msg) {
		if (msg instanceof RemoteStatusMessage21) return ((RemoteStatusMessage21) msg).playerID;
		if (msg instanceof RemoteStatusMessage) return ((RemoteStatusMessage) msg).playerID;
		return ((RemoteStatus) msg).playerID;
	}

	private static void setStatusId(Object msg, short id) {
		if (msg instanceof RemoteStatusMessage21) ((RemoteStatusMessage21) msg).playerID = id;
		else if (msg instanceof RemoteStatusMessage) ((RemoteStatusMessage) msg).playerID = id;
		else ((RemoteStatus) msg).playerID = id;
	}

	private void sendUdp(Object msg, SocketAddress to) {
		DatagramSocket udp = this.udpSocket;
		// Without an open UDP socket (a TCP-only host, or after a stop), sending does nothing.
		if (udp == null) {
			return;
		}
		try {
			ByteArrayOutputStream b = new ByteArrayOutputStream();
			// Each datagram holds a whole serialized object stream, matching udpLoop's new
			// ObjectInputStream per packet.
			ObjectOutputStream out = new ObjectOutputStream(b);
			out.writeObject(msg);
			out.close();
			udp.send(new DatagramPacket(b.toByteArray(), b.size(), to));
		} catch (IOException e) {
			// lost like any datagram
		}
	}

	/** The clock of TimeoutWatcher and MessageProcessor. */
	private long now() {
		AppContext w = this.world;
		// With a world this is game time, otherwise wall-clock time; last-seen times and now must
		// come from the same source to be compared.
		return w != null ? w.getGameMilliTime() : Calendar.getInstance().getTimeInMillis();
	}

	// ------------------------------------------------------------------ MessageProcessor, watcher

	public final boolean isClosing() {
		return this.closing;
	}

	public final HashMap getPlayers() {
		return this.players;
	}

	/**
	 * Same map as getPlayers.
	 */
	public final HashMap getPilots() {
		return this.players;
	}

	public final PlayerInfo getLocalPlayer() {
		return this.localPlayer;
	}

	public final String getPassword() {
		return this.password;
	}

	/** Prints a message (and logs it on a server); popup also shows it in the GUI. */
	public final void showMessage(String sender, final String text, boolean popup) {
		// On the host, messages go through log, which also prints them and writes them to the log
		// file.
		if (this.serverRunning) {
			log(sender + ": " + text);
		} else {
			System.out.println(sender + ": " + text);
		}
		final AppContext w = this.world;
		if (popup && w != null && w.getFrame() != null) {
			// The dialog is created on the Swing event thread, because this may run on a network
			// thread.
			SwingUtilities.invokeLater(() -> new ErrorDialog(w.getFrame(), text, false));
		}
	}

	/** Redraws the pilots window. */
	public final void refreshView() {
		final PilotsDialog dlg = this.pilotsDialog;
		if (dlg != null) {
			SwingUtilities.invokeLater(() -> dlg.refreshTable());
		}
	}

	/** The players changed: pilots window, status log and the session list are brought up to date. */
	public final void updatePlayerList() {
		final PilotsDialog dlg = this.pilotsDialog;
		if (dlg != null) {
			SwingUtilities.invokeLater(() -> {
				dlg.refreshTable();
				// A visible window is rebuilt if it was made for the other role; a hidden one is
				// opened only when it asks to be shown on changes.
				if (isConnected() && (dlg.isVisible() ? this.pilotsDialogServer != this.serverRunning : dlg.isShowOnChanges())) {
					showPilotsDialog((MainWindow) dlg.getOwner(), this.world);
				}
			});
		}
		if (this.serverRunning) {
			// The host writes a status record from a snapshot of the players on a new thread, and
			// refreshes its Internet listing.
			new StatusLogger(this.sessionName, this.logWriter, new HashMap(this.players), this.scene).start();
			if (this.internet) {
				announce(false);
			}
		}
	}

	/** "update": the remote helicopters changed; a camera target that left the scene is replaced. */
	public final void fireEvent(String event) {
		Set now = new HashSet();
		// Collects the scene objects of the current pilots from a copy of the map.
		for (Iterator it = new HashMap(this.players).values().iterator(); it.hasNext();) {
			SceneObject so = ((PilotEntry) it.next()).sceneObject;
			if (so != null) {
				now.add(so);
			}
		}
		Set before = this.pilotObjects;
		this.pilotObjects = now;
		if ("update".equals(event) && this.world != null) {
			SceneObject target = TargetSelector.getInstance().getTarget();
			// Only a target that was a pilot before and is gone now is replaced; any other target
			// is left alone.
			if (target != null && before.contains(target) && !now.contains(target)) {
				TargetSelector.getInstance().refreshTarget();
			}
		}
	}

	/** A scene sent by the server loaded (or not: then the session is left). */
	public final void setSceneLoaded(boolean loaded) {
		this.sceneLoaded = loaded;
		// A client whose scene failed to load leaves the session.
		if (!loaded && this.connected) {
			disconnect();
		}
	}

	/** The server's answer to the join: own address and id. */
	public final void setYourIp(YourIpMessage msg) {
		this.ownIp = msg.ip;
		this.ownId = msg.playerId;
		this.localPlayer.setId(msg.playerId);
		this.localPlayer.setInetAddressByName(msg.ip);
	}

	/** Server: tells the clients that a player was removed. */
	public final void notifyRemoval(short id) {
		if (this.serverRunning) {
			synchronized (this.connections) {
				// (id, false, true) is the removal message each client's clientLoop reacts to.
				broadcast(new PlayerStateMessage(id, false, true), null);
			}
			updatePlayerList();
		}
	}

	/** Client: leaves the session if the removed player is this one. */
	public final void checkRemoval(short id) {
		if (this.connected && id == this.ownId) {
			showMessage("System", "You were removed from the session.", true);
			disconnect();
		}
	}

	/** A player silent for 30 s: the server removes him from the session, a client from its list. */
	public final void dropPlayer(short id) {
		PilotEntry e = (PilotEntry) this.players.get(Short.valueOf(id));
		showMessage("System", "Pilot " + (e == null ? "" + id : e.info.getPlayerName())
				+ " did not respond for 30 s and was removed.", false);
		if (this.serverRunning) {
			removeConnection(id, true);
		} else if (this.connected) {
			enqueue(new PlayerStateMessage(id, false, false));
		}
		// -1 leaves the slot out of printStatus, which prints ages only for values above 0.
		this.lastSeenTimes[id + 1] = -1L;
	}

	/** A player silent for 10 s. */
	public final void warnTimeout(short id) {
		PilotEntry e = (PilotEntry) this.players.get(Short.valueOf(id));
		// The silence is now minus the last-seen time, in whole seconds.
		showMessage("System", "Pilot " + (e == null ? "" + id : e.info.getPlayerName())
				+ " has not responded for " + (now() - this.lastSeenTimes[id + 1]) / 1000L + " s.", false);
	}

	// ------------------------------------------------------------------ pilots window

	/** Opens the pilots window (geometry from the settings) for the current session role. */
	public final void showPilotsDialog(MainWindow frame, AppContext world) {
		this.settings = frame.getSettings();
		// A window made for the other role, or already disposed, is replaced; its geometry comes
		// from the main window's settings.
		if (this.pilotsDialog == null || !this.pilotsDialog.isDisplayable()
				|| this.pilotsDialogServer != this.serverRunning) {
			if (this.pilotsDialog != null) {
				this.pilotsDialog.dispose();
			}
			this.pilotsDialogServer = this.serverRunning;
			this.pilotsDialog = new PilotsDialog(frame, this.serverRunning, this.settings.getInfoWindowX(),
					this.settings.getInfoWindowY(), this.settings.getInfoWindowWidth(),
					this.settings.getInfoWindowHeight(), world);
		}
		this.pilotsDialog.refreshTable();
		this.pilotsDialog.setVisible(true);
	}

	/** "MP22": stop the hosted session or leave the joined one, after asking if so set. */
	public final void sendMessage(String text) {
		// Only the text MP22 has an effect, and only during a session.
		if (!"MP22".equals(text) || !isConnected()) {
			return;
		}
		MainWindow frame = this.world == null ? null : this.world.getMainFrame();
		if (frame != null && frame.getSettings().isAskDisconnectConfirmation()) {
			ResourceBundle bundle = Localizer.getInstance().getBundle();
			String q = bundle.getString(this.serverRunning ? "stopServer" : "buttonDisconnect");
			// Any answer but Yes, including closing the question, keeps the session.
			if (JOptionPane.showConfirmDialog(this.pilotsDialog, q + "?", q,
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		if (this.serverRunning) {
			stopServer(this.world);
		} else {
			disconnect();
		}
	}

	/** Server: removes a player from the session. */
	public final void removePlayer(short id) {
		if (this.serverRunning) {
			log("Player " + id + " removed by the server.");
			removeConnection(id, true);
		}
	}

	// ------------------------------------------------------------------ helpers

	/** Adds, refreshes or (remove) withdraws this server in the Internet session list. */
	private void announce(final boolean remove) {
		// The pilot count adds the flying host to the players; every text value is passed through
		// FileTools.encode.
		final String query = "announce.php?name=" + FileTools.encode(this.sessionName)
				+ "&airport=" + FileTools.encode(this.scene.getEnvironment().getFile())
				+ "&pilots=" + (this.players.size() + (this.localClientActive ? 1 : 0))
				+ "&ip=" + FileTools.encode(this.publicAddress) + "&port=" + this.serverPort
				+ "&mode=" + this.mode.name() + "&password=" + FileTools.encode(this.password)
				+ (remove ? "&remove=1" : "");
		Thread t = startThread("session announce", () -> {
			if (fetchLine(SESSIONS_URL + query) == null) {
				System.out.println("Could not reach the session list.");
			}
		});
		// A withdrawal waits up to 3 s so it can finish before the sockets close; other
		// announcements run detached.
		if (remove) {
			try {
				t.join(3000L);
			} catch (InterruptedException e) {
				// go on
			}
		}
	}

	/** First line of a web page ("" if empty), null on failure. */
	private static String fetchLine(String address) {
		try (InputStream in = new URL(address).openStream()) {
			String line = new BufferedReader(new InputStreamReader(in, "UTF-8")).readLine();
			// An empty page gives "", so callers can tell it apart from a failure, which gives
			// null.
			return line == null ? "" : line;
		} catch (Exception e) {
			return null;
		}
	}

	private void log(String text) {
		System.out.println(text);
		FileWriter w = this.logWriter;
		if (w != null) {
			Calendar cal = Calendar.getInstance();
			try {
				// Writes lock the writer so lines from different threads do not mix, and each line
				// is flushed; the time has no zero padding, so 9:05 is written 9:5.
				synchronized (w) {
					w.write(cal.get(Calendar.YEAR) + "-" + (cal.get(Calendar.MONTH) + 1) + "-"
							+ cal.get(Calendar.DATE) + "_" + cal.get(Calendar.HOUR_OF_DAY) + ":"
							+ cal.get(Calendar.MINUTE) + ": " + text + "\n");
					w.flush();
				}
			} catch (IOException e) {
				// the log is closed
			}
		}
	}

	private static Thread startThread(String name, Runnable r) {
		Thread t = new Thread(r, name);
		// Daemon threads do not keep the JVM running once the rest of the program has ended.
		t.setDaemon(true);
		t.start();
		return t;
	}

	private static void closeQuietly(Closeable c) {
		try {
			if (c != null) {
				c.close();
			}
		} catch (IOException e) {
			// closed
		}
	}

	/** One TCP connection with its object streams; writes are serialized. */
	private static final class Connection {
		final Socket socket;
		final ObjectOutputStream out;
		final ObjectInputStream in;
		short id = -1;
		PlayerAndHelicopterDescriptionMessage description;
		volatile SocketAddress udpTarget;

		Connection(Socket socket) throws IOException {
			this.socket = socket;
			// Turns off Nagle's delay, so small status messages go out at once.
			socket.setTcpNoDelay(true);
			this.out = new ObjectOutputStream(socket.getOutputStream());
			// The header is flushed before the input stream opens; ObjectInputStream's constructor
			// waits for the other side's header, so if both ends opened their input first, both
			// would block.
			this.out.flush();
			this.in = new ObjectInputStream(socket.getInputStream());
		}

		Object read() throws IOException, ClassNotFoundException {
			return this.in.readObject();
		}

		/** Sends one message; a broken connection is noticed by its reader. */
		synchronized void send(Object msg) {
			try {
				this.out.writeObject(msg);
				this.out.flush();
				// reset drops the stream's back-references, so an object sent again after changes
				// is written anew rather than as a reference to its first copy, and the stream
				// does not keep every sent object alive.
				this.out.reset();
			} catch (IOException e) {
				// A failed write closes the socket, which makes the reader's next read throw and
				// end the connection.
				closeQuietly(this.socket);
			}
		}

		void close() {
			closeQuietly(this.socket);
		}
	}
}
