package app.stick.calibration;

import app.input.AxisNormalizer;
import app.input.ControllerSet;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.java.games.input.Component;

/**
 * Responsible for visually displaying the set axis.
 */
final class AxisMonitor extends Thread {

	/**
	 * Creates an axis monitor with the specified parameters.
	 */
	public AxisMonitor(final ControllerSet controller, final Component component,
			final AxisChannel channel, final JProgressBar bar,
			final int interval) {
		this.axis = channel;
		this.progressBar = bar;
		// The axis is polled every 1 ms.
		this.delayMs = 1;
		this.component = component;
		this.controller = controller;

		// set up progress bar
		this.progressBar.setMaximum(100);
		// The range -100 to 100 matches the normalized value times 100, so normalized values from
		// -1 to 1 fill the bar.
		this.progressBar.setMinimum(-100);

		// start monitor
		this.stopRequested = false;
		// The extremes start at opposite limits so the first sample sets both of them.
		this.minValue = Float.MAX_VALUE;
		this.maxValue = -Float.MAX_VALUE;
		// The thread is started last, after every field it reads has been assigned.
		start();
	}

	/**
	 * For inserting a stop flag.
	 */
	public final void requestStop(final boolean stop) {
		this.stopRequested = true;
	}

	/**
	 * Runs the monitor.
	 */
	@Override
	public final void run() {
		// initial poll, result is not used
		component.getPollData();
		float value;
		while (!this.stopRequested) {
			value = component.getPollData();
			if (value < this.minValue) {
				this.minValue = value;
			}
			if (value > this.maxValue) {
				this.maxValue = value;
			}

			// update minimum and maximum scaling factors
			axis.setUpperScale((axis.getReference() < maxValue) ? 1 / (this.maxValue - axis
					.getReference())
					: 0);
			// This mirrors the upper scale: reference 0.1 and min -0.4 give 1 / 0.5 = 2.0.
			axis.setLowerScale((axis.getReference() > minValue) ? 1 / (axis
					.getReference() - minValue)
					: 0);

			// update progress bar, on the event thread
			final int percent = (int) (100 * AxisNormalizer.normalize(value,
					axis.getUpperScale(), axis.getLowerScale(),
					axis.getReference()));
			SwingUtilities.invokeLater(() -> progressBar.setValue(percent));

			try {
				Thread.sleep(this.delayMs);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Progress bar.
	 */
	private JProgressBar progressBar;

	/**
	 * Lowest axis value.
	 */
	private float minValue;

	/**
	 * Highest axis value.
	 */
	private float maxValue;

	/**
	 * Axis channel object.
	 */
	private AxisChannel axis;

	/**
	 * Flag for stopping the monitor.
	 */
	private volatile boolean stopRequested;

	/**
	 * Update delay in milliseconds.
	 */
	private int delayMs;

	/**
	 * Axis component instance.
	 */
	private Component component;

	/**
	 * Controller set.
	 */
	private ControllerSet controller;
}
