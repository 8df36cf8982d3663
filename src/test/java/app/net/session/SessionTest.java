/*
 * Tests multiplayer sessions end to end on the process-wide LicenseChecker. They go either through
 * the main window's Multiplayer menu and dialogs, or through direct calls, while other pilots, a
 * session server and a session list server run as separate JVMs wrapped by Program. A guest pilot
 * is this class's own main. Further tests check StatusHolder, MessageProcessor, PlayerInfo and
 * SessionEntry on their own. setUp builds a window whose world has an environment and a helicopter
 * loaded; tearDown must kill the child JVMs, stop the session and restore global state, because
 * the singletons carry over into the next test. Swing work is posted to the event thread, and
 * every wait polls through await for at most 20 s.
 */
package app.net.session;

import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.MenuItem;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.openmali.vecmath2.Point3f;

import Messages.RemoteStatus;
import Messages.RemoteStatusMessage;
import Messages.RemoteStatusMessage21;
import Messages.SceneDescriptionMessage;
import app.demo.session.AppContext;
import app.demo.session.TargetSelector;
import app.menu.MainWindow;
import app.menu.SystemCheck;
import app.mode.ModeManager;
import app.mode.NetworkMode;
import app.paths.ResourcePaths;
import app.settings.ApplicationSettings;
import app.zaldetro.FlightModel;
import jinput.keyboard.KeyboardEnvironment;

public class SessionTest {
	/**
	 * main reads these paths too. HELI's folder name Logo600 is the display name the tests expect.
	 */
	static final String ENV = "SkyBox1024/Dietersdorf/Dietersdorf", HELI = "helicopter/Logo600/Logo600.obj";
	/**
	 * A singleton: what one test leaves running is still there in the next, which is why tearDown
	 * stops it.
	 */
	private final LicenseChecker session = LicenseChecker.getInstance();
	private File tmp;
	private MainWindow window;
	private AppContext world;
	/**
	 * Each field stays null unless the test starts that JVM.
	 */
	private Program peer, server, list;

	@Before
	public void setUp() throws Exception {
		// The settings are built while the user files path is a fresh, empty temporary directory.
		// The path then goes back to files/ for the checks and loading, and finally to the
		// temporary directory, where a hosted session writes its files.
		tmp = Files.createTempDirectory("session").toFile();
		ResourcePaths.setUserFilesPath(tmp.getPath());
		ApplicationSettings settings = new ApplicationSettings();
		ResourcePaths.setUserFilesPath("files/");
		SystemCheck.initialize();
		window = new MainWindow(settings);
		world = window.getContext();
		world.loadEnvironment(ENV, "SkyBox1024");
		world.loadHelicopter(HELI);
		ResourcePaths.setUserFilesPath(tmp.getPath()); // status.log of a hosted session
	}

	@After
	public void tearDown() throws Exception {
		// Child JVMs are destroyed first; null fields are skipped.
		for (Program p : new Program[] { peer, server, list }) {
			if (p != null) p.process.destroy();
		}
		session.stopServer(null);
		// stopServer returns before the session has fully ended, so the next test waits until it
		// reports no connection.
		await("session ended", () -> !session.isConnected());
		// Axes 4 and 0 are the throttle and collective that fly() raises; they are set back to -1
		// so a later test does not start with them raised.
		KeyboardEnvironment.getStick().setAxisValue(0, -1f);
		KeyboardEnvironment.getStick().setAxisValue(4, -1f);
		// Only the join test sets these, but a test that follows must not send its HTTP through
		// the proxy.
		System.clearProperty("http.proxyHost");
		System.clearProperty("http.proxyPort");
		// invokeAndWait ensures every dialog is disposed before the temporary directory is
		// deleted.
		EventQueue.invokeAndWait(() -> Arrays.stream(Window.getWindows()).forEach(Window::dispose));
		ResourcePaths.setUserFilesPath("files/");
		delete(tmp);
	}

	@Test
	public void createsAndStopsASessionFromTheMenu() throws Exception {
		// An unused port from the operating system, so runs in parallel do not collide.
		int port = freePort();
		// Item 0 opens the create dialog later on the event thread; dialog() polls until it is
		// showing.
		menu(0);
		JDialog d = dialog("Create Session");
		List<JTextField> f = all(d, JTextField.class); // session name, port, password, own name, own port
		set(f.get(0), "Evening flight");
		set(f.get(1), "" + port);
		set(f.get(3), "Host");
		EventQueue.invokeAndWait(() -> all(d, JComboBox.class).get(0).setSelectedIndex(1)); // local net
		click(d, "Create session");
		// The mode switches only after the server and the local client are up, so the asserts
		// below follow the wait.
		await("server", () -> ModeManager.getInstance().getMode() == NetworkMode.ONLINE_SERVER);
		assertTrue(session.isServerRunning() && session.isLocalClientActive());
		assertEquals("" + port, window.getSettings().getPortName());
		assertEquals("Host", session.getLocalPlayer().getPlayerName());
		// The display name is the helicopter's folder name taken from HELI.
		assertEquals("Logo600", session.getLocalPlayer().getDisplayName());
		// With a server running, item 3 asks to stop it; in the join test the same item asks to
		// disconnect.
		menu(3);
		yes(dialog("Stop server"));
		await("stopped", () -> ModeManager.getInstance().getMode() == NetworkMode.OFFLINE);
		assertFalse(session.isServerRunning());
	}

	@Test
	public void joinsAListedSessionAndIsRefusedAWrongPassword() throws Exception {
		int http = freePort(), port = freePort();
		// A session list server in its own JVM listens on the http port. The test waits for its
		// start-up output before using it.
		list = new Program(new File("."), "simhost.SessionServer", "" + http);
		list.await("stand-in");
		// The server runs in its own working directory, which has an empty resources folder. Its
		// proxy properties point its HTTP requests at the list server.
		File dir = new File(tmp, "server");
		new File(dir, "resources").mkdirs();
		server = new Program(dir, "-Dhttp.proxyHost=127.0.0.1", "-Dhttp.proxyPort=" + http, "SERVER");
		// Console input, line by line: I, the session name Listed, the port and the password
		// secret.
		server.send("I\nListed\n" + port + "\nsecret\n");
		server.await("Server successfully started.");
		// The test JVM uses the same proxy, so the Join dialog's list query reaches the list
		// server.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + http);
		menu(1);
		JDialog d = dialog("Join session");
		JTable table = all(d, JTable.class).get(0);
		assertEquals("Listed", table.getValueAt(0, 0));
		// Column 6 reads yes for this session, which has a password.
		assertEquals("yes", table.getValueAt(0, 6));
		// Selecting the row fills the address and port fields, as the next asserts check.
		EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(0, 0));
		List<JTextField> f = all(d, JTextField.class); // server address, port, own name, own port, password
		assertEquals("127.0.0.1", f.get(0).getText());
		assertEquals("" + port, f.get(1).getText());
		set(f.get(2), "Guest");
		set(f.get(4), "wrong");
		click(d, "Connect");
		// A wrong password brings an error box. After it is answered, the join dialog stays open
		// and nothing is connected.
		yes(dialog("Error"));
		assertTrue(d.isShowing());
		assertFalse(session.isConnected());
		set(f.get(4), "secret");
		click(d, "Connect");
		await("joined", () -> ModeManager.getInstance().getMode() == NetworkMode.ONLINE_CLIENT);
		assertTrue(session.isConnected());
		server.ask("I\n", "0: Guest (Logo600)");
		menu(3);
		yes(dialog("Disconnect"));
		await("left", () -> !session.isConnected());
		// the server itself refuses a wrong password
		assertFalse(session.connect(world, "127.0.0.1", port, 0, ConnectionType.TCP_UDP_CLIENT_SERVER, "Guest", "wrong", HELI));
		server.await("Refused Guest from 127.0.0.1: wrong password");
	}

	@Test
	public void eachPilotSeesTheOtherHelicopterMove() throws Exception {
		int port = freePort();
		// Raising the stick before the server starts makes the host's own helicopter climb.
		fly();
		assertTrue(session.startServer(world, "Flight", "Host", port, 0, false, ConnectionType.TCP_UDP_CLIENT_SERVER, "",
				world.getEnvironment(), world.getHelicopterPath(), "127.0.0.1", null));
		peer = new Program(new File("."), SessionTest.class.getName(), "" + port, "Guest", "", "fly");
		List<Point3f> guest = new ArrayList<Point3f>();
		await("the guest's helicopter moves here", () -> {
			// Steps the host world by 20 ms (the step argument is in microseconds) on each poll.
			// Pilot key 0 is the guest.
			world.step(20000);
			PilotEntry e = (PilotEntry) session.getPlayers().get((short) 0);
			if (e != null && e.sceneObject != null) {
				Point3f p = new Point3f();
				e.sceneObject.getPhysicsBody().copyPosition(p);
				guest.add(p);
			}
			// Done once the guest's height has changed by more than 1 m between the first and last
			// sample and its rotor turns, so more than the position has arrived.
			return guest.size() > 1 && Math.abs(guest.get(0).getY() - guest.get(guest.size() - 1).getY()) > 1f
					&& ((FlightModel) e.sceneObject.getPhysicsBody()).getRotorRpm() > 0f; // the whole flight state came
		});
		await("the host's helicopter moves there", () -> {
			world.step(20000);
			// The guest prints "SEES Host x y z" lines; y() reads the height from the fourth
			// field.
			List<String> seen = peer.lines("SEES Host ");
			return seen.size() > 1 && Math.abs(y(seen.get(0)) - y(seen.get(seen.size() - 1))) > 1f;
		});
	}

	@Test
	public void pilotsWindowSelectsAndRemovesPilots() throws Exception {
		int port = freePort();
		assertTrue(session.startServer(world, "Pilots", "Host", port, 0, false, ConnectionType.TCP_UDP_CLIENT_SERVER, "",
				world.getEnvironment(), world.getHelicopterPath(), "127.0.0.1", null));
		// A silent guest sends no state and has no world of its own, but it still appears as a
		// pilot.
		peer = new Program(new File("."), SessionTest.class.getName(), "" + port, "Guest", "", "silent");
		await("guest's helicopter", () -> session.getPlayers().get((short) 0) != null
				&& ((PilotEntry) session.getPlayers().get((short) 0)).sceneObject != null);
		menu(2);
		JDialog d = dialog("Pilots");
		JTable table = all(d, JTable.class).get(0);
		// Row 0 is the host and row 1 the guest, once the table has caught up.
		await("rows", () -> table.getRowCount() == 2 && "Guest".equals(table.getValueAt(1, 0)));
		assertEquals("Host", table.getValueAt(0, 0));
		assertEquals("Logo600", table.getValueAt(1, 1));
		EventQueue.invokeAndWait(() -> table.setRowSelectionInterval(1, 1));
		// Selecting a pilot's row makes that pilot's scene object the camera target.
		assertSame(((PilotEntry) session.getPlayers().get((short) 0)).sceneObject, TargetSelector.getInstance().getTarget());
		click(d, "Remove pilot");
		// A removed pilot is disconnected, and its loop in main then prints OFFLINE.
		peer.await("OFFLINE");
		await("removed", () -> session.getPlayers().isEmpty() && table.getRowCount() == 1);
		click(d, "Stop server");
		yes(dialog("Stop server"));
		await("stopped", () -> !session.isServerRunning());
	}

	@Test
	public void aJoinedPilotsNewHelicopterAndColourReachTheHost() throws Exception {
		int port = freePort();
		assertTrue(session.startServer(world, "Colours", "Host", port, 0, false, ConnectionType.TCP_UDP_CLIENT_SERVER, "",
				world.getEnvironment(), world.getHelicopterPath(), "127.0.0.1", null));
		File dir = new File(tmp, "guest"); // the guest saves its colour in its own copy of the resources
		dir.mkdirs();
		// Files.walk visits a directory before its contents, so copying each relative path in that
		// order creates every folder before the files inside it.
		for (Path p : (Iterable<Path>) Files.walk(Paths.get("resources"))::iterator) Files.copy(p, dir.toPath().resolve(p));
		// The first helicopter folder other than HELI's; its model is assumed to be named after
		// the folder.
		String name = Arrays.stream(new File("resources/models/helicopter").list()).filter(n -> !HELI.contains("/" + n + "/")).findFirst().get();
		String other = "helicopter/" + name + "/" + name + ".obj";
		peer = new Program(dir, SessionTest.class.getName(), "" + port, "Guest", "", "fly", other);
		// The guest prints "LOCAL " followed by its own path and appearance after the change;
		// substring(6) drops the prefix.
		String local = peer.await("LOCAL ").substring(6);
		await("the guest's new helicopter and colour here", () -> {
			PilotEntry e = (PilotEntry) session.getPlayers().get((short) 0);
			// The host must hold the guest's exact path plus appearance, have loaded the new
			// model, and have the second colour (index 1) selected in slot 0.
			return e != null && e.sceneObject != null && local.equals(e.info.getHelicopterPath() + e.info.getAppearance())
					&& other.equals(e.sceneObject.getName()) && e.sceneObject.getColorMap().getSelectedIndex(0) == 1;
		});
	}

	@Test
	public void aSilentPilotIsWarnedAfter10AndDroppedAfter30Seconds() throws Exception {
		int port = freePort();
		File log = new File(tmp, "server.log");
		world.step(1000000); // a pilot is stamped with the game time he joins at, which must be > 0
		// This host has an empty name and no helicopter path, and it logs to server.log, which the
		// watch calls read.
		assertTrue(session.startServer(world, "Quiet", "", port, 0, false, ConnectionType.TCP_UDP_CLIENT_SERVER, "",
				world.getEnvironment(), null, "127.0.0.1", new FileWriter(log)));
		peer = new Program(new File("."), SessionTest.class.getName(), "" + port, "Guest", "", "silent");
		await("joined", () -> session.getPlayers().containsKey((short) 0));
		// 11 s of game time. watch() wakes the time-out watcher, so the warning appears without
		// waiting in real time.
		world.step(11000000);
		watch(log, "Pilot Guest has not responded for 11 s.");
		world.step(19000000);
		watch(log, "Pilot Guest has not responded for 30 s.");
		// At exactly 30 s (11 + 19) the pilot is only warned; one more millisecond of game time
		// drops him.
		assertTrue(session.getPlayers().containsKey((short) 0));
		world.step(1000);
		watch(log, "Pilot Guest did not respond for 30 s and was removed.");
		peer.await("OFFLINE");
		await("dropped", () -> session.getPlayers().isEmpty());
	}

	@Test
	public void statusHolderKeepsOnlyTheNewestState() {
		StatusHolder h = new StatusHolder(true, (short) 0, null);
		long t = 1700000000000L; // epoch milliseconds: steps of 1 ms must count
		h.update(status21(t, 1f));
		// Times 1 ms apart must still count as newer, so the second update replaces the first.
		h.update(status21(t + 1, 2f));
		RemoteStatus out = new RemoteStatus();
		h.copyTo(out);
		assertEquals(2f, out.posX, 0f);
		// copyTo hands out the state and clears the updated flag.
		assertFalse(h.isUpdated());
		h.update(status21(t + 1, 3f)); // not newer
		RemoteStatusMessage old = new RemoteStatusMessage();
		old.time = t;
		h.update(old); // older, in the old form
		// Neither an equal time nor an older one in the old message form marks the holder as
		// updated again.
		assertFalse(h.isUpdated());
		h.update(status21(t + 2, 4f));
		assertTrue(h.isUpdated());
		h.copyTo(out);
		assertEquals(4f, out.posX, 0f);
		assertEquals(t + 2, out.time);
	}

	@Test
	public void aPilotsNewDescriptionKeepsTheQueuedOneOfAnotherPilot() {
		// One entry per slot that the processor stamps; the assertion reads index 2 after Bob's
		// run.
		long[] seen = new long[33];
		MessageProcessor mp = new MessageProcessor(new HashMap(), seen, null, ConnectionType.TCP_UDP_CLIENT_SERVER);
		mp.requestStop(); // each run() below handles the queued messages, removes the pilots and returns
		mp.enqueue(new PlayerInfo((short) 0, "Ann", null, 0, "Linux").toMessage());
		mp.run();
		for (int i = 1; i < 100; i++) mp.enqueue(new SceneDescriptionMessage());
		mp.run(); // the ring is read round to Ann's slot
		// Bob's description is queued before Ann's new one, so Ann's must not overwrite Bob's
		// queued entry.
		mp.enqueue(new PlayerInfo((short) 1, "Bob", null, 0, "Linux").toMessage()); // in Ann's old slot
		mp.enqueue(new PlayerInfo((short) 0, "Ann", null, 0, "Linux").toMessage());
		mp.run();
		assertEquals(-1L, seen[2]); // Bob joined (and was removed at the end)
	}

	@Test
	public void playerInfoSplitsTheAppearanceOffThePath() {
		PlayerInfo p = new PlayerInfo((short) 3, "Ann", null, 0, "Linux");
		// The appearance is whatever sits between the model's base name and .obj.
		p.setHelicopterPath("helicopter/EC-135/EC-135&colors:1,2&textures:0.obj");
		assertEquals("helicopter/EC-135/EC-135.obj", p.getHelicopterPath());
		assertEquals("&colors:1,2&textures:0", p.getAppearance());
		assertEquals("EC-135", p.getDisplayName());
		// While a model is loading, the display name gets a Loading prefix.
		p.setLoading(true);
		assertEquals("Loading EC-135", p.getDisplayName());
		// toMessage puts the appearance back before .obj, as it was sent.
		assertEquals("helicopter/EC-135/EC-135&colors:1,2&textures:0.obj", p.toMessage().helicopterPath);
		p.setAppearance("&colors:3");
		assertEquals("helicopter/EC-135/EC-135&colors:3.obj", p.toMessage().helicopterPath);
		p.setHelicopterPath("helicopter/Logo600/Logo600.obj");
		// A path without appearance clears the old appearance.
		assertEquals("", p.getAppearance());
		assertEquals("helicopter/Logo600/Logo600.obj", p.toMessage().helicopterPath);
	}

	@Test
	public void sessionEntryReadsListLinesAndRefusesBadOnes() {
		// Seven semicolon-separated, URL-encoded fields: name, airport, pilot count, address,
		// port, connection type and password. Here + is a space, %2F a slash and %3B a semicolon
		// inside the password.
		SessionEntry e = new SessionEntry("Evening+flight;SkyBox1024%2FDietersdorf%2FDietersdorf;2;10.0.0.7;1025;TCP_CLIENT_SERVER;p%3Bw");
		assertEquals("Evening flight", e.getSessionName());
		assertEquals("SkyBox1024/Dietersdorf/Dietersdorf", e.getAirport());
		assertEquals(2, e.getPilots());
		assertEquals("10.0.0.7", e.getIp());
		assertEquals(1025, e.getPort());
		assertEquals(ConnectionType.TCP_CLIENT_SERVER, e.getConnectionType());
		assertEquals("TCP Client-Server", e.getModeText());
		assertEquals("p;w", e.getPassword());
		assertTrue(e.isPrivate());
		// An empty last field means no password, so the session is open.
		assertFalse(new SessionEntry("Open;x;0;10.0.0.7;1025;TCP_UDP_PEER_TO_PEER;").isPrivate());
		// Refused lines: an empty line, a missing password field, a port that is not a number, an
		// unknown type, an empty name and a negative port.
		for (String bad : new String[] { "", "Open;x;0;10.0.0.7;1025;TCP_UDP_PEER_TO_PEER", "Open;x;0;10.0.0.7;port;TCP_CLIENT_SERVER;",
				"Open;x;0;10.0.0.7;1025;FAST;", ";x;0;10.0.0.7;1025;TCP_CLIENT_SERVER;", "Open;x;0;10.0.0.7;-1;TCP_CLIENT_SERVER;" }) {
			try {
				new SessionEntry(bad);
				fail(bad);
			} catch (IllegalArgumentException expected) {
				// refused
			}
		}
	}

	/**
	 * A second pilot in a program of its own (a program is in one session at most): arguments port,
	 * name, password and "fly" (a world whose helicopter climbs) or "silent" (no world, sends no state),
	 * then maybe a helicopter it changes to, with the second colour, once the host is seen.
	 */
	public static void main(String[] a) throws Exception {
		AppContext w = null;
		// Only "fly" builds a world. A silent pilot connects with a null world.
		if (a[3].equals("fly")) {
			w = new AppContext(null);
			w.loadEnvironment(ENV, "SkyBox1024");
			w.loadHelicopter(HELI);
			fly();
		}
		LicenseChecker lc = LicenseChecker.getInstance();
		// The first line the tests can wait for is JOINED or REFUSED.
		System.out.println(lc.connect(w, "127.0.0.1", Integer.parseInt(a[0]), 0, ConnectionType.TCP_UDP_CLIENT_SERVER, a[1], a[2], HELI)
				? "JOINED" : "REFUSED");
		// Runs until the session disconnects it, for example when the host removes or drops it.
		// Each pass steps the world by 20 ms and sleeps for 20 ms.
		for (int i = 0; lc.isConnected(); i++) {
			if (w != null) w.step(20000);
			Thread.sleep(20);
			// Once another pilot is listed, the helicopter from the fifth argument is loaded.
			// After that the paths match, so the change is made only once.
			if (a.length > 4 && !lc.getPlayers().isEmpty() && !a[4].equals(w.getHelicopterPath())) { // the host is here: change
				w.loadHelicopter(a[4]);
				// Selects colour 1 in slot 0, which is the second colour that the host test checks
				// for.
				w.getPlayerObject().getColorMap().applySelection(0, 1, true);
				System.out.println("LOCAL " + lc.getLocalPlayer().getHelicopterPath() + lc.getLocalPlayer().getAppearance());
			}
			for (Object o : new HashMap(lc.getPlayers()).values()) {
				PilotEntry e = (PilotEntry) o;
				// Every tenth pass, each pilot with a scene object is printed as "SEES name x y
				// z". The names must not contain spaces for y() to work.
				if (e.sceneObject != null && i % 10 == 0) {
					Point3f p = new Point3f();
					e.sceneObject.getPhysicsBody().copyPosition(p);
					System.out.println("SEES " + e.info.getPlayerName() + " " + p.getX() + " " + p.getY() + " " + p.getZ());
				}
			}
		}
		System.out.println("OFFLINE");
		// Ends the JVM even if the session's threads are still running.
		System.exit(0);
	}

	private static void fly() {
		KeyboardEnvironment.getStick().setAxisValue(4, 1f); // throttle
		KeyboardEnvironment.getStick().setAxisValue(0, 0.3f); // collective: it climbs
	}

	private static float y(String seen) {
		// Field 3 of "SEES name x y z" is the height.
		return Float.parseFloat(seen.split(" ")[3]);
	}

	private static RemoteStatusMessage21 status21(long time, float x) {
		RemoteStatusMessage21 s = new RemoteStatusMessage21();
		s.time = time;
		s.posX = x;
		return s;
	}

	/** Wakes the time-out watcher and waits for its line in the server log. */
	private static void watch(File log, String line) throws Exception {
		// Interrupts every time-out watcher thread in this JVM, so it checks the stepped game time
		// at once.
		Thread.getAllStackTraces().keySet().stream().filter(t -> t instanceof TimeoutWatcher).forEach(Thread::interrupt);
		await(line, () -> {
			try {
				// The whole log is reread on each poll. An I/O failure, for example before the
				// file exists, counts as not found yet.
				return new String(Files.readAllBytes(log.toPath())).contains(line);
			} catch (IOException e) {
				return false;
			}
		});
	}

	/** Chooses an item of the main window's Multiplayer menu, as a click does. */
	private void menu(int item) {
		// Menu 2 of the menu bar is Multiplayer. The event is posted later because the action may
		// open a modal dialog, which would otherwise block the test thread.
		MenuItem m = window.getMenuBar().getMenu(2).getItem(item);
		EventQueue.invokeLater(() -> m.dispatchEvent(new ActionEvent(m, ActionEvent.ACTION_PERFORMED, m.getLabel())));
	}

	static JDialog dialog(String title) throws Exception {
		JDialog[] found = new JDialog[1];
		await(title, () -> {
			for (Window w : Window.getWindows()) {
				// If several showing dialogs share the title, the last one in the window list is
				// returned.
				if (w instanceof JDialog && w.isShowing() && title.equals(((JDialog) w).getTitle())) {
					found[0] = (JDialog) w;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	static <T> List<T> all(Container c, Class<T> type) {
		List<T> found = new ArrayList<T>();
		// Depth first and in component order, so the tests can pick fields and buttons by index.
		// Nested panels are searched too.
		for (Component child : c.getComponents()) {
			if (type.isInstance(child)) found.add(type.cast(child));
			if (child instanceof Container) found.addAll(all((Container) child, type));
		}
		return found;
	}

	static void set(JTextField field, String text) throws Exception {
		// Waits until the text is set, so a later click sees it.
		EventQueue.invokeAndWait(() -> field.setText(text));
	}

	/** Clicks the button later on the event thread: it may open a modal dialog. */
	static void click(Container c, String text) {
		// Throws NoSuchElementException if no button has that text.
		AbstractButton b = all(c, AbstractButton.class).stream().filter(x -> text.equals(x.getText())).findFirst().get();
		EventQueue.invokeLater(b::doClick);
	}

	/** Answers an option pane with its first button (OK, Yes). */
	static void yes(JDialog d) {
		// The first button in component order.
		EventQueue.invokeLater(all(d, AbstractButton.class).get(0)::doClick);
	}

	public static int freePort() throws IOException {
		// Port 0 lets the system pick a free port; the socket is closed again on return.
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	public static void await(String what, BooleanSupplier done) throws InterruptedException {
		// The condition is checked every 20 ms. If 20 s pass, the assertion fails with the name of
		// what was awaited.
		for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(20)) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
		}
	}

	public static void delete(File f) {
		File[] children = f.listFiles();
		// Children go first, because File.delete does not remove a directory that still has
		// contents.
		for (int i = 0; children != null && i < children.length; i++) delete(children[i]);
		f.delete();
	}

	/** A program started with the test's class path in a JVM of its own; its output is kept. */
	public static final class Program {
		public final Process process;
		private final List<String> lines = new ArrayList<String>();

		public Program(File dir, String... args) throws IOException {
			// The child uses the same java and class path as the test, so args may begin with -D
			// options and then name any class on the test's path.
			List<String> cmd = new ArrayList<String>(Arrays.asList(System.getProperty("java.home") + "/bin/java", "-cp",
					System.getProperty("java.class.path")));
			cmd.addAll(Arrays.asList(args));
			// Standard error is merged into the output, so one reader sees both.
			this.process = new ProcessBuilder(cmd).directory(dir).redirectErrorStream(true).start();
			// Reads every line until the process ends. The thread is a daemon so it never keeps
			// the test JVM alive.
			Thread t = new Thread(() -> {
				try (BufferedReader r = new BufferedReader(new InputStreamReader(process.getInputStream()))) {
					for (String line; (line = r.readLine()) != null;) {
						// The reader thread adds lines while test threads search them, so both
						// lock the list.
						synchronized (lines) {
							lines.add(line);
						}
					}
				} catch (IOException e) {
					// ended
				}
			});
			t.setDaemon(true);
			t.start();
		}

		public void send(String input) throws IOException {
			process.getOutputStream().write(input.getBytes());
			process.getOutputStream().flush();
		}

		/** The lines that start with prefix (the prompts of the console share a line with the answer). */
		public List<String> lines(String prefix) {
			List<String> found = new ArrayList<String>();
			synchronized (lines) {
				for (String line : lines) {
					// The prefix may appear anywhere in a line; the part from the prefix on is
					// kept.
					int at = line.indexOf(prefix);
					if (at >= 0) found.add(line.substring(at));
				}
			}
			return found;
		}

		/** Sends the command every half second until its answer holds part. */
		public void ask(String command, String part) throws InterruptedException {
			int[] n = { 0 };
			SessionTest.await(part, () -> {
				try {
					// The first poll sends, then every 25th; at 20 ms per poll that is every half
					// second.
					if (n[0]++ % 25 == 0) send(command);
				} catch (IOException e) {
					return false;
				}
				return !lines(part).isEmpty();
			});
		}

		public String await(String part) throws InterruptedException {
			try {
				SessionTest.await(part, () -> !lines(part).isEmpty());
			} catch (AssertionError e) {
				// On time-out the failure shows all output so far, since the empty prefix matches
				// every line.
				throw new AssertionError(part + " not in " + lines(""));
			}
			// The first matching line, from the searched part on.
			return lines(part).get(0);
		}
	}
}
