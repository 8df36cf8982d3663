package app.stick.calibration;

import app.input.ControllerSet;

/**
 * This class implements a background thread which scans the axis for changes
 * and stores the results in the axis objects.
 */
public final class AxisScanner extends Thread {

	/**
	 * Constructor.
	 * 
	 * @param controllers
	 *            the controller set
	 * @param channels
	 *            the axes to scan
	 */
	public AxisScanner(final ControllerSet controllers, final AxisChannel[] channels) {
		super();

		controller = controllers;
		// The array is copied, so later changes to the caller's array do not alter the scanned
		// set. The channel objects themselves are shared.
		axes = new AxisChannel[channels.length];
		for (int i = 0; i < channels.length; i++) {
			axes[i] = channels[i];
		}
		this.peakValues = new float[channels.length];
		this.maxAbs = new float[channels.length];
		// Starting at 0 means getActiveAxis returns axis 0 before any axis has moved.
		this.selected = 0;
		this.stopRequested = false;

		start();
	}

	/**
	 * Requests the thread to stop.
	 * 
	 * @param stop
	 *            ignored, the thread is always stopped
	 */
	public final void requestStop(final boolean stop) {
		stopRequested = true;
	}

	/**
	 * Returns the axis which has been moved most.
	 * 
	 * @return axis channel, null if none is selected.
	 */
	public final AxisChannel getActiveAxis() {
		if (selected < 0) {
			return null;
		}

		// determine axis reference
		if (peakValues[selected] < 0) {
			axes[selected].setInverted(true);
		} else {
			axes[selected].setInverted(false);
		}
		return axes[selected];
	}

	/**
	 * Runs the thread.
	 */
	@Override
	public final void run() {
		// reset peak values
		for (int i = 0; i < axes.length; i++) {
			maxAbs[i] = 0;
			peakValues[i] = 0;
		}

		while (!stopRequested) {
			// scan axes for activity
			for (int i = 0; i < axes.length; i++) {
				// Channel i is read from the controller component with the same index i.
				final float deviation = axes[i].readDeviation(controller,
						controller.getComponent(i));
				// The signed value is kept only when its magnitude beats the previous peak, so
				// peakValues[i] always holds the sign of the largest excursion.
				if (Math.abs(deviation) > maxAbs[i]) {
					this.peakValues[i] = deviation;
					maxAbs[i] = Math.abs(deviation);
				}
			}

			// is there a dominant axis?
			int dominant = -1;
			// The dominant axis is the first index whose peak is at least every other peak, so
			// ties go to the lower index. With all peaks 0, index 0 wins.
			for (int i = 0; i < maxAbs.length; i++) {
				boolean top = true;
				for (int j = 0; j < maxAbs.length; j++) {
					top &= (maxAbs[i] >= maxAbs[j]);
				}
				if (top) {
					dominant = i;
					break;
				}
			}
			if (dominant >= 0) {
				selected = dominant;
			}

			// sleep for 1 ms
			try {
				Thread.sleep(1);
			} catch (final InterruptedException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Axes channels that are scanned for activity.
	 */
	private AxisChannel[] axes;

	/**
	 * Peak values.
	 */
	private float[] peakValues;

	/**
	 * Absolute maximum values.
	 */
	private float[] maxAbs;

	/**
	 * Index of the dominant axis.
	 */
	private volatile int selected;

	/**
	 * This flag can be set to stop the axis scanner after a successful search.
	 */
	private volatile boolean stopRequested;

	/**
	 * The controller set.
	 */
	private ControllerSet controller;
}
