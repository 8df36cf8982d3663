/*
 * Runs a modal, step-by-step wizard that calibrates a set of joystick axes and then learns which
 * axis each of four sticks drives. Each Next press advances showStep by one step. Step 0 only
 * shows instructions. Step 1 stores every axis's resting value and starts a monitor per axis that
 * drives its progress bar. Steps 2 to 5 each start an AxisScanner whose active axis is read one
 * step later, filling axisOne to axisFour. Finish hands those four axes to the parent's
 * applyMapping. Finish, Cancel and closing the window all go through cleanup, which stops every
 * started task and disposes the dialog.
 */
package app.stick.calibration;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import app.input.ControllerSet;
import app.locale.Localizer;

public final class AutoConfigDialog extends JDialog implements ActionListener,
		WindowListener {
	/**
	 * Owner of the dialog; it is used to centre the window and, on Finish, receives the four
	 * detected axes through applyMapping.
	 */
	private ControllerConfigDialog parent;
	// Controller Information
	private ControllerSet controllers;

	// Visual Items
	private JLabel headerLabel, subLabel;
	private JPanel pleasePanel, sticksPanel, buttonPanel;

	/**
	 * One bar per axis, index-aligned with axes and axisLabels; the bars are hidden in step 0 and
	 * shown from step 1 on.
	 */
	private JProgressBar[] progressBars;

	private JButton cancelButton, nextButton, finishButton;

	// Global Access Settings
	private int currentStep, axisCount;

	/**
	 * Holds the same channel objects the caller passed in, so the resets and calibration done here
	 * act on the caller's channels.
	 */
	private AxisChannel[] axes;

	private JLabel[] axisLabels;

	/**
	 * Axes detected in steps 3 to 6, in that order; they stay null if the wizard is cancelled
	 * earlier.
	 */
	private AxisChannel axisOne, axisTwo, axisThree, axisFour;

	/**
	 * Scanners for the four stick steps; each is created in one step and stopped in the next, and
	 * cleanup stops any that are still set.
	 */
	private AxisScanner detectorOne, detectorTwo, detectorThree, detectorFour;

	private ResourceBundle bundle = Localizer.getInstance().getBundle();

	/**
	 * Created in step 1, one per axis; it stays null if the wizard ends before then, which cleanup
	 * checks for.
	 */
	private AxisMonitor[] calibrationTasks;

	/**
	 * Set only by Finish, before cleanup, so it stays false for Cancel and for closing the window.
	 */
	private boolean finished = false;
	

	/**
	 * Creates a new Automatic Configuration Dialog.
	 * 
	 * @param parent
	 *            The parent window.
	 * @param controllerSet
	 *            The controller set.
	 * @param channels
	 *            The axes to configure.
	 */
	public AutoConfigDialog(final ControllerConfigDialog parent, final ControllerSet controllerSet, final AxisChannel[] channels) {
		super(parent);

		this.parent = parent;

		// Prepare Controllers
		this.controllers = controllerSet;

		// Prepare Axes
		this.axisCount = channels.length;
		this.axes = new AxisChannel[axisCount];

		for (int i = 0; i < axisCount; i++) {
			// The channels are reset here in the constructor, so they are already reset even if
			// the user cancels at the very first step.
			channels[i].reset();
			this.axes[i] = channels[i];
		}

		// Create, Build and Show the UI
		buildUi();
	}

	private void buildUi() {
		setModal(true);

		// Generate UI Components
		headerLabel = new JLabel();
		subLabel = new JLabel();

		axisLabels = new JLabel[axisCount];
		for (int i = 0; i < axisCount; i++) {
			axisLabels[i] = new JLabel();
		}

		progressBars = new JProgressBar[axisCount];
		for (int i = 0; i < axisCount; i++) {
			progressBars[i] = new JProgressBar();
		}

		cancelButton = new JButton();
		cancelButton.addActionListener(this);

		finishButton = new JButton();
		finishButton.addActionListener(this);

		nextButton = new JButton();
		nextButton.addActionListener(this);

		// Window Layout and Style
		getContentPane().setLayout(new BorderLayout());
		setTitle(bundle.getString("autoConfiguration"));
		addWindowListener(this);

		// Prepare the "Positioning" Panel
		pleasePanel = new JPanel();
		pleasePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("pleaseDo")));
		pleasePanel.setLayout(new GridBagLayout());

		Font labelFont = headerLabel.getFont();
		// Bold variant of the label's default font family at a fixed 11 points, shared by both
		// instruction labels.
		Font boldFont = new Font(labelFont.getName(), Font.BOLD, 11);

		headerLabel.setFont(boldFont);
		headerLabel.setText(bundle.getString("acText1"));
		pleasePanel.add(headerLabel, createConstraints(0, 0));

		subLabel.setFont(boldFont);
		subLabel.setText(bundle.getString("acText2"));
		pleasePanel.add(subLabel, createConstraints(0, 1));

		getContentPane().add(pleasePanel, BorderLayout.NORTH);

		// Prepare the "Sticks" Panel
		sticksPanel = new JPanel();
		sticksPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("autoSticks")));
		sticksPanel.setLayout(new GridBagLayout());

		for (int i = 0; i < axisCount; i++) {
			axisLabels[i].setText(axes[i].getName());

			sticksPanel.add(axisLabels[i], createConstraints(0, i));
			sticksPanel.add(progressBars[i], createConstraints(1, i));

			progressBars[i].setPreferredSize(new Dimension(270, 19));
		}

		getContentPane().add(sticksPanel, BorderLayout.CENTER);

		// Prepare the "Buttons" Panel
		buttonPanel = new JPanel();

		nextButton.setText(bundle.getString("buttonNext"));
		nextButton.setPreferredSize(new Dimension(140, 23));
		buttonPanel.add(nextButton);

		cancelButton.setText(bundle.getString("buttonCancel"));
		cancelButton.setPreferredSize(new Dimension(140, 23));
		buttonPanel.add(cancelButton);

		finishButton.setText(bundle.getString("buttonFinish"));
		finishButton.setPreferredSize(new Dimension(140, 23));
		buttonPanel.add(finishButton);

		getContentPane().add(buttonPanel, BorderLayout.SOUTH);

		// Declare the Default Positioning and Parameters of the Window
		Point parentLocation = parent.getLocation();
		Dimension parentSize = parent.getPreferredSize();
		setLocationRelativeTo(parent);
		// Centres the dialog on the parent from preferred sizes and overrides
		// setLocationRelativeTo above; for example, a parent at (100, 100) preferring 800x600 and
		// a dialog preferring 400x300 gives (100 + 400 - 200, 100 + 300 - 150) = (300, 250).
		setLocation(parentLocation.x + parentSize.width / 2 - getPreferredSize().width / 2, parentLocation.y
				+ parentSize.height / 2 - getPreferredSize().height / 2);
		pack();

		// Initiate Automatic Configuration
		currentStep = 0;
		showStep(currentStep);
		// Because the dialog is modal this call blocks the constructor until cleanup disposes the
		// window, so isFinished can be read as soon as construction returns.
		setVisible(true);
	}

	/**
	 * Applies the UI and task changes for one wizard step. Steps advance one at a time from the
	 * Next button, so each step can use the objects the step before it created. Values above 6
	 * match no case and change nothing.
	 */
	private void showStep(int step) {
		switch (step) {
		case 0:
			for (int i = 0; i < progressBars.length; i++) {
				progressBars[i].setVisible(false);
			}
			finishButton.setEnabled(false);

			break;

		case 1:
			for (int i = 0; i < axes.length; i++) {
				// Captures each axis's raw reading at the moment Next is pressed as that axis's
				// reference; axis i reads component i of the controller set.
				axes[i].setReference(controllers.getComponent(i).getPollData());
			}

			for (int i = 0; i < progressBars.length; i++) {
				progressBars[i].setVisible(true);
			}

			headerLabel.setText(bundle.getString("acText3"));
			subLabel.setText(bundle.getString("acText4"));

			// One monitor per axis, bound to the bar with the same index; the monitors are stopped
			// only in cleanup.
			calibrationTasks = new AxisMonitor[axisCount];

			for (int i = 0; i < axisCount; i++) {
				calibrationTasks[i] = new AxisMonitor(controllers, controllers.getComponent(i), axes[i], progressBars[i], 1);
			}

			break;

		case 2:
			headerLabel.setText(bundle.getString("acText5"));
			subLabel.setText(bundle.getString("acText6"));

			detectorOne = new AxisScanner(controllers, axes);

			break;
		case 3:
			headerLabel.setText(bundle.getString("acText7"));
			subLabel.setText(bundle.getString("acText8"));

			// The active axis is read before the scanner is stopped, and then a fresh scanner is
			// started for the next stick.
			axisOne = detectorOne.getActiveAxis();
			detectorOne.requestStop(true);

			detectorTwo = new AxisScanner(controllers, axes);

			break;

		case 4:
			headerLabel.setText(bundle.getString("acText9"));
			subLabel.setText(bundle.getString("acText10"));

			axisTwo = detectorTwo.getActiveAxis();
			detectorTwo.requestStop(true);

			detectorThree = new AxisScanner(controllers, axes);

			break;

		case 5:
			headerLabel.setText(bundle.getString("acText11"));
			subLabel.setText(bundle.getString("acText12"));

			axisThree = detectorThree.getActiveAxis();
			detectorThree.requestStop(true);

			detectorFour = new AxisScanner(controllers, axes);

			break;
		case 6:
			headerLabel.setText(bundle.getString("acText13"));
			subLabel.setText(bundle.getString("acText14"));

			axisFour = detectorFour.getActiveAxis();
			detectorFour.requestStop(true);

			// Last step: Next is disabled so currentStep cannot pass 6, and Finish becomes
			// available now that all four axes are set.
			nextButton.setEnabled(false);
			finishButton.setEnabled(true);

			break;
		}
	}

	/**
	 * Stops each monitor and scanner that exists, clears the references and disposes the dialog;
	 * the null checks let it run at any step, including Cancel at step 0 when nothing has been
	 * started.
	 */
	private void cleanup() {
		if (calibrationTasks != null) {
			for (int i = 0; i < calibrationTasks.length; i++) {
				if (calibrationTasks[i] != null) {
					calibrationTasks[i].requestStop(true);
					calibrationTasks[i] = null;
				}
			}
		}
			
		if (detectorOne != null) {
			detectorOne.requestStop(true);
			detectorOne = null;
		}

		if (detectorTwo != null) {
			detectorTwo.requestStop(true);
			detectorTwo = null;
		}

		if (detectorThree != null) {
			detectorThree.requestStop(true);
		}

		detectorThree = null;

		if (detectorFour != null) {
			detectorFour.requestStop(true);
			detectorFour = null;
		}

		dispose();
	}

	public final void actionPerformed(ActionEvent ae) {
		if (ae.getSource() == cancelButton) {
			cleanup();
		} else if (ae.getSource() == nextButton) {
			// The counter is incremented before the call, so the first press from step 0 shows
			// step 1.
			showStep(++currentStep);
		} else if (ae.getSource() == finishButton) {
			// The mapping is applied before cleanup, while the detected axes are still held.
			parent.applyMapping(axisOne, axisTwo, axisThree, axisFour);
			finished = true;
			cleanup();
		}
	}

	/**
	 * Tells whether the wizard ended with Finish. After Cancel or closing, the caller restores
	 * the channels, which the wizard has reset.
	 */
	public final boolean isFinished() {
		return finished;
	}

	/**
	 * Builds the grid cell for one component at column x, row y, filling horizontally, anchored at
	 * the line start, with equal weights.
	 */
	private static GridBagConstraints createConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		gbc.insets = new Insets(5, 2, 5, 2);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.LINE_START;
		return gbc;
	}

	public final void windowOpened(WindowEvent arg0) {
		// Do Nothing
	}

	public final void windowClosing(WindowEvent arg0) {
		cleanup();
	}

	public final void windowClosed(WindowEvent arg0) {
		// Do Nothing
	}

	public final void windowIconified(WindowEvent arg0) {
		// Do Nothing
	}

	public final void windowDeiconified(WindowEvent arg0) {
		// Do Nothing
	}

	public final void windowActivated(WindowEvent arg0) {
		// Do Nothing
	}

	public final void windowDeactivated(WindowEvent arg0) {
		// Do Nothing
	}
}
