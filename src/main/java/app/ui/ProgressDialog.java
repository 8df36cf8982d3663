/*
 * A non-modal dialog, so the loading code keeps running while it shows; the user cannot close it,
 * and setProgress hands each update to the Swing thread.
 */
package app.ui;

import java.awt.BorderLayout;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

/**
 * A small non-modal window with a text and a progress bar (0 to 100) shown while something loads.
 */
public final class ProgressDialog extends JDialog {

	private final JProgressBar bar = new JProgressBar(0, 100);

	public ProgressDialog(Frame owner, String title, String text) {
		super(owner, title, false);
		JLabel label = new JLabel(text);
		label.setBorder(BorderFactory.createEmptyBorder(8, 8, 8, 8));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(label, BorderLayout.NORTH);
		getContentPane().add(bar, BorderLayout.SOUTH);
		// The window button does nothing; the owner must hide or dispose the dialog when loading
		// ends.
		setDefaultCloseOperation(DO_NOTHING_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Sets the bar (0 to 100); may be called from any thread. */
	public final void setProgress(final int value) {
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				// Clamped into range, e.g. 150 shows 100 and -5 shows 0.
				bar.setValue(Math.max(0, Math.min(100, value)));
			}
		});
	}

	public final int getProgress() {
		return bar.getValue();
	}
}
