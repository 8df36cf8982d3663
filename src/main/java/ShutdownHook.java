import app.net.session.LicenseChecker;

/**
 * Stops the server when the JVM exits.
 * 
 */
final class ShutdownHook extends Thread {
	/**
	 * Called when exiting.
	 * Stops the server if necessary.
	 */
	@Override
	public final void run() {
		// stop the server if it is running and the local client is not active
		if (LicenseChecker.getInstance().isServerRunning() && !LicenseChecker.getInstance().isLocalClientActive()) {
			// SERVER registers this only after a successful start, and it also runs on the exit
			// after the Q command.
			System.out.println("Stopping server ...");
			LicenseChecker.getInstance().stopServer(null);
		}		
	}
}
