/*
 * A daemon thread, so it never keeps the JVM alive; run hands all the work to
 * UpdateDialog.loadRemoteVersions with the dialog given at construction.
 */
package app.activation;

/** Reads the remote versions and fills the update table off the event thread. */
final class UpdateLoader extends Thread {
	private final UpdateDialog dialog;

	UpdateLoader(UpdateDialog dialog) {
		super("UpdateLoader");
		this.dialog = dialog;
		setDaemon(true);
	}

	@Override
	public void run() {
		UpdateDialog.loadRemoteVersions(dialog);
	}
}
