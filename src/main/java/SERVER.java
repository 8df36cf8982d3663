import app.scene.EnvironmentInfo;
import app.net.session.ConnectionType;
import app.net.session.LicenseChecker;
import app.menu.SystemCheck;
import app.paths.ResourcePaths;
import app.settings.ServerSettings;

import java.io.BufferedReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Calendar;

/**
 * Class to setup and start a HELI-X server.
 * These servers are required to host multiplayer sessions.
 */
public class SERVER {
	/**
	 * Last input from user.
	 */
	private static String lastInput = "";
	/**
	 * Name of the server session.
	 */
	private static String sessionName = "";
	/**
	 * True if hosting the server for internet, false for local net.
	 */
	private static boolean useInternet = false;
	/**
	 * Controls the input loops.
	 */
	private static boolean looping = false;
	/**
	 * Path of the scene.
	 */
	private static String scenePath;
	/**
	 * Name of the scene type.
	 */
	private static String sceneName;
	/**
	 * Password. Need not be specified.
	 */
	private static String password;
	/**
	 * Public server address.
	 */
	private static String publicAddress = "";
	/**
	 * Port the server listens on.
	 */
	private static int port;
	/**
	 * To handle a parameter which triggers automatic use of stored data.
	 */
	private static boolean useStoredData = false;
	/**
	 * FileWriter to write a logfile of the server. Null means no logging.
	 */
	private static FileWriter logWriter;
	
	/**
	 * Gets user input to setup the server.
	 * 
	 * @param reader with the reader to acquire the users input from
	 */
	private static void promptSettings(BufferedReader reader) {
		// Get some info from user
		looping = true;
		while (looping) {
			System.out.print("Internet (I) or local net (L)? >> ");
			try {
				lastInput = reader.readLine();
			} catch (Exception e) {
				// do nothing
			}
			
			if (lastInput.toLowerCase().startsWith("i")) {
				useInternet = true;
				looping = false;
			}
			
			if (lastInput.toLowerCase().startsWith("l")) {
				useInternet = false;
				looping = false;
			}
		}
		
		//get session name
		looping = true;
		while (looping) {
			System.out.print("Session Name? >> ");
			try {
				lastInput = reader.readLine();
			} catch (Exception e) {
				// do nothing
			}
			// Session names need at least 3 characters.
			if (lastInput.length() >= 3) {
				sessionName = lastInput;
				looping = false;
			}
		}
		
		// get a port
		looping = true;
		while (looping) {
			System.out.print("Port? >> ");
			try {
				// A non-numeric entry keeps the previous port, which starts at 0, so the prompt
				// repeats. Only ports from 1025 to 65535 are accepted.
				port = Integer.parseInt(lastInput = reader.readLine());
			} catch (Exception e) {
				// do nothing
			}
			if (port > 1024 && port <= 65535) {
				looping = false;
			}
		}
		
		//get a password
		System.out.println("Password? >> ");
		password = "";
		try {
			lastInput = reader.readLine();
			// A password shorter than 3 characters is stored as empty, meaning no password.
			if (lastInput.length() < 3) {
				lastInput = "";
			}
			password = lastInput;
		} catch (Exception e) {
				// do nothing
		}
		
		// scene path
		scenePath = "SkyBox1024/Dietersdorf/Dietersdorf";
		// scene type
		sceneName = "SkyBox1024";
	}
	
	/**
	 * Main entry point.
	 * Gets the users input and starts the server.
	 * 
	 * @param args command line arguments (unused)
	 */
	public static void main(String[] args) {
		// Setting the system property heliX.useServerFile to any value selects stored settings
		// without asking.
		if (System.getProperty("heliX.useServerFile") != null) {
			useStoredData = true;
		}
		// The end of standard input ends the program (the shutdown hook stops a running server).
		BufferedReader reader = new BufferedReader(new InputStreamReader(System.in)) {
			public String readLine() throws IOException {
				String line = super.readLine();
				if (line == null) System.exit(LicenseChecker.getInstance().isServerRunning() ? 0 : 1);
				return line;
			}
		};
		// check if system meets requirements
		SystemCheck.initialize();
		if (!SystemCheck.meetsRequirements(null)) {
			// requirements not met, exit
			System.exit(-1);
		}
		System.out.println();
		System.out.println();
		System.out.println();
		System.out.println("Welcome to the HELI-X Server. (C) 2009 by Jan Novak");
		System.out.println("-----------------------------------------------------------\n");
		// The Y/N prompt is only offered when stored settings hold a valid session name; otherwise
		// the property alone decides.
		if (ServerSettings.getInstance().isSessionNameValid()) {
			if (useStoredData) {
				looping = false;
			} else {
				looping = true;
			}
			while (looping) {
				System.out.print("Stored session data is available. Use this data? (Y/N) >> ");
				try {
					lastInput = reader.readLine();
				} catch (Exception e) {
					// do nothing
				}
				
				// Answers are matched by first letter, ignoring case; anything else repeats the
				// question.
				if (lastInput.toLowerCase().startsWith("y")) {
					useStoredData = true;
					looping = false;
				}
				
				if (lastInput.toLowerCase().startsWith("n")) {
					useStoredData = false;
					looping = false;
				}
			}
		}
		
		if (useStoredData) {
			useInternet = ServerSettings.getInstance().isInternet();
			sessionName = ServerSettings.getInstance().getSessionName();
			scenePath = ServerSettings.getInstance().getEnvironmentFile();
			sceneName = ServerSettings.getInstance().getEnvironmentType();
			password = ServerSettings.getInstance().getPassword();
			port = ServerSettings.getInstance().getPort();
			publicAddress = ServerSettings.getInstance().getServerAddress();
		} else {
			// Prompting always uses the fixed scene set in promptSettings, not the stored one.
			promptSettings(reader);
		}
		EnvironmentInfo envInfo = new EnvironmentInfo(
				scenePath, 
				sceneName);
		// Prepare log file
		try {
			String logFileName = ResourcePaths.getServerPath() + "log";
			Calendar cal = Calendar.getInstance();
			// Calendar months are zero-based, hence the +1. Fields are not zero-padded, and two
			// starts in the same minute reuse the name, which FileWriter then truncates.
			logFileName += cal.get(Calendar.YEAR) + "_" + (cal.get(Calendar.MONTH) + 1) + "_" + cal.get(Calendar.DATE) + "_" + cal.get(Calendar.HOUR_OF_DAY) + "_" + cal.get(Calendar.MINUTE) + ".log";
			System.out.println("Writing to logfile " + logFileName);
			logWriter = new FileWriter(logFileName);
		} catch (IOException e) {
			System.out.println("Problems creating logfile");
			// A null writer means the server runs without a log.
			logWriter = null;
		}
		

		System.out.println("Starting server ...");
		// Even after a failed start the command loop below still runs, so settings can still be
		// written.
		if (!LicenseChecker.getInstance().startServer(null, sessionName, "", port, 0, useInternet, ConnectionType.TCP_UDP_CLIENT_SERVER, password, envInfo, null, publicAddress, logWriter)) {
			System.out.println("Could not start server.");
		} else {
			// W saves this value, so the stored address is the one reported after startup.
			publicAddress = LicenseChecker.getInstance().getPublicAddress();
			System.out.println("Server successfully started.");
			// The hook is registered only after a successful start.
			Runtime.getRuntime().addShutdownHook(new ShutdownHook());
		}
		// Inform user about status and accepting commands
		looping = true;
		while (looping) {
			System.out.print("Your Input: [I: Print status, Q: Stop Server, W: Write current Settings] >> ");
			try {
				lastInput = reader.readLine();
			} catch (Exception e) {
				// do nothing
			}
			if (lastInput != null) {
				if (lastInput.toLowerCase().startsWith("w")) {
					ServerSettings.getInstance().saveSettings(sessionName, publicAddress, port, sceneName, scenePath, useInternet, password);
					System.out.println("Current settings stored.");
				} else if (lastInput.toLowerCase().startsWith("q")) {
					System.out.println("Stopping Server ...");
					LicenseChecker.getInstance().stopServer(null);
					looping = false;
					try {
						reader.close();
						// The log writer was handed to the server at start, so it is closed only
						// after this wait.
						Thread.sleep(3000);
						System.out.println("Good bye.");
						if (logWriter != null) {
							logWriter.flush();
							logWriter.close();
						}
						// Exit also runs the shutdown hook. If anything above throws, the loop has
						// already ended and main returns instead.
						System.exit(0);
					} catch (Exception e) {
						// do nothing
					}
				} else if (lastInput.toLowerCase().startsWith("i")) {
					LicenseChecker.getInstance().printStatus();
				}
			}
		}
	}
}
