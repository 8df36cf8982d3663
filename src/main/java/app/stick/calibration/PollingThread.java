/*
 * A daemon thread that calls poll on the controller set about every 10 ms until its volatile flag
 * is set or it is interrupted.
 */
package app.stick.calibration;

import app.input.ControllerSet;

/**
 * Polls the controller while the configuration dialog is open, so that the axis threads read
 * fresh values. Runs until stopRequested is set.
 */
final class PollingThread extends Thread {

	/**
	 * Set to end the thread.
	 */
	volatile boolean stopRequested = false;

	private ControllerSet controllers;

	public PollingThread(ControllerSet set) {
		super("Controller polling");
		controllers = set;
		// Must not keep the program alive if the dialog is left without closing it.
		setDaemon(true);
	}

	@Override
	public final void run() {
		while (!stopRequested) {
			controllers.poll();
			try {
				Thread.sleep(10);
			} catch (InterruptedException ie) {
				// An interrupt during sleep ends the loop at once, without waiting for the flag.
				return;
			}
		}
	}
}
