/*
 * Runs the console server as a separate program in a throwaway folder and answers its prompts
 * through standard input. It then joins the server with a client and checks the pilot listing, the
 * status and log files, the stored settings, and two ways of ending the server.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import app.net.session.ConnectionType;
import app.net.session.LicenseChecker;
import app.net.session.SessionTest;
import app.net.session.SessionTest.Program;

public class SERVERTest {

	@Test
	public void consoleServerShowsItsPilotsStoresItsSettingsAndStops() throws Exception {
		File dir = Files.createTempDirectory("server").toFile();
		new File(dir, "resources").mkdir(); // the start checks that it runs in the program folder
		int port = SessionTest.freePort();
		LicenseChecker session = LicenseChecker.getInstance();
		Program server = new Program(dir, "SERVER");
		try {
			server.send("X\nL\nab\nTest Session\n1024\n70000\n" + port + "\nsecret\n"); // a wrong answer asks again
			server.await("Server successfully started.");
			// Each prompt appears once per answer given. X, ab, 1024 and 70000 are refused, so
			// their questions repeat.
			server.await("Internet (I) or local net (L)? >> Internet (I) or local net (L)? >> Session Name? >> Session Name? >> "
					+ "Port? >> Port? >> Port? >> Password? >>");
			assertTrue(session.connect(null, "127.0.0.1", port, 0, ConnectionType.TCP_UDP_CLIENT_SERVER, "Alice", "secret",
					"helicopter/Logo600/Logo600.obj"));
			File status = new File(dir, "files/Server/status.log");
			// The file is polled until it matches. The expected text holds the session name, the
			// scene and the one connected pilot.
			SessionTest.await("status.log", () -> {
				try {
					return new String(Files.readAllBytes(status.toPath())).equals("Test Session\nSkyBox1024/Dietersdorf/Dietersdorf (SkyBox1024)\n1\nAlice\n");
				} catch (Exception e) {
					return false;
				}
			});
			server.ask("I\n", "0: Alice (Logo600) 127.0.0.1");
			// Only the first file whose name starts with log is read, and the join line must be in
			// it.
			File[] logs = new File(dir, "files/Server").listFiles((d, name) -> name.startsWith("log"));
			assertTrue(new String(Files.readAllBytes(logs[0].toPath())).contains("Player 0 joined: Alice from 127.0.0.1"));
			server.send("W\n");
			server.await("Current settings stored.");
			server.send("Q\n");
			// Q must end the process within 20 s with exit code 0, and the client must then notice
			// the disconnect.
			assertTrue(server.process.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, server.process.exitValue());
			SessionTest.await("the client to notice", () -> !session.isConnected());
			// The settings that W stored keep the answers given, with IsInternet false because L
			// was chosen.
			String stored = new String(Files.readAllBytes(new File(dir, "files/Application/ServerSettings.xml").toPath()));
			assertTrue(stored, stored.contains("<SessionName>Test Session</SessionName>") && stored.contains("<Port>" + port + "</Port>")
					&& stored.contains("<Password>secret</Password>") && stored.contains("<IsInternet>false</IsInternet>"));
			// the next start offers them; the end of the input ends it and the exit hook stops the server
			server = new Program(dir, "SERVER");
			server.send("Y\nI\n");
			server.await("Server running: Test Session at");
			server.process.getOutputStream().close();
			assertTrue(server.process.waitFor(20, TimeUnit.SECONDS));
			assertEquals(0, server.process.exitValue());
			server.await("Stored session data is available. Use this data? (Y/N)");
			server.await("Stopping server ...");
		} finally {
			// Destroys whichever Program is current when an assertion fails, then removes the
			// folder.
			server.process.destroy();
			SessionTest.delete(dir);
		}
	}
}
