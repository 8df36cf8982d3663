package app.stick.calibration;

import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;

import net.java.games.input.Component;

import app.input.AxisNormalizer;
import app.input.ControllerSet;

/**
 * Polls one axis and shows its normalised value, scaled to -100..100, on a progress bar and a
 * label.
 */
final class AxisPollThread extends Thread {
	private ControllerSet controllers;

	private AxisChannel axis;

	private JLabel valueLabel;

	private JProgressBar progressBar;

	private JCheckBox invertCheck;

	private volatile boolean stopped;

	private int pollInterval;

	/**
	 * Creates a new polling thread.
	 * 
	 * @param set
	 *            The Set of Controllers.
	 * @param channel
	 *            The controller axis to use.
	 * @param progress
	 *            The progress bar used to display level.
	 * @param valLabel
	 *            The label used to show the value.
	 * @param invert
	 *            The checkbox that determines if the axis is considered to be
	 *            inverted.
	 * @param longDelay
	 *            Unused.
	 */
	public AxisPollThread(ControllerSet set, AxisChannel channel,
			JProgressBar progress, JLabel valLabel, JCheckBox invert,
			int longDelay) {

		controllers = set;
		axis = channel;

		progressBar = progress;
		valueLabel = valLabel;
		invertCheck = invert;

		// Milliseconds to sleep between polls.
		pollInterval = 10;
		stopped = false;

		// Matches the normalised value times 100, which runs from -1 to 1.
		progressBar.setMaximum(100);
		progressBar.setMinimum(-100);

		// Started last so that every field is set before run begins.
		start();
	}

	/**
	 * Requests that the polling should stop.
	 */
	public final void requestStop(boolean wait) {
		stopped = true;
	}

	/**
	 * Updates the axis being polled.
	 */
	public final void setAxis(final AxisChannel channel) {
		invertCheck.setSelected(channel.isInverted());

		axis = channel;
	}

	/**
	 * Returns the current axis being polled.
	 */
	public final AxisChannel getAxis() {
		return axis;
	}

	@Override
	public final void run() {
		while (!stopped) {
			// The component is looked up each pass, so setAxis takes effect on the next poll.
			Component component = controllers.getComponent(axis.getIndex());
			float raw = component.getPollData();

			float upper = axis.getUpperScale();
			float lower = axis.getLowerScale();
			float base = axis.getReference();

			float normalized;

			int mult = 1;

			// Inversion is read from the checkbox each pass, so toggling it applies at once.
			if (invertCheck.isSelected()) {
				mult = -1;
			}

			normalized = AxisNormalizer.normalize(raw, upper, lower, base)
					* mult;

			// The cast truncates toward zero. Example: 0.507 gives 50, or -50 when inverted. The bar
			// and the label are set on the event thread.
			final int value = (int) (normalized * 100);
			SwingUtilities.invokeLater(() -> {
				progressBar.setValue(value);

				valueLabel.setText(String.valueOf(value));
			});

			try {
				Thread.sleep(pollInterval);
			} catch (InterruptedException ie) {
				// An interrupt is only printed. The loop ends solely through requestStop.
				ie.printStackTrace();
			}
		}
	}
}
