package app.stick.calibration;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;

/**
 * Passes the combo box selection to the poll thread. The combo items must line up index for index
 * with axes.
 */
final class AxisSelectionListener implements ActionListener {
		
	// Thread that polls the selected axis
	private AxisPollThread poller;
	
	// The combo box
	private JComboBox comboBox;
	
	//Axes
	private AxisChannel[] axes;
	
	public AxisSelectionListener(AxisChannel[] axes, JComboBox comboBox,
			JCheckBox invertCheck, AxisPollThread poller) {
		super();
		
		this.comboBox = comboBox;
		this.poller = poller;
		// Load axes
		this.axes = axes;
	}
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public final void actionPerformed(ActionEvent ae) {
		if (ae.getSource() instanceof JComboBox) {
			selectAxis();
		}
	}
	
	// Change the axis recording.
	public final void selectAxis() {
		int newIndex = comboBox.getSelectedIndex();

		// setAxis also sets the invert checkbox from the chosen channel.
		poller.setAxis(axes[newIndex]);
	}
}
