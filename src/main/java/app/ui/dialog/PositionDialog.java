/*
 * Collects an x, y, z position in a modal dialog and hands it to a PositionController for one
 * named and typed target. The constructor builds the dialog and also shows it. Because the dialog
 * is modal, the constructor returns only after the dialog is disposed. OK parses the three fields
 * and, if all of them parse, passes them to applyPosition. Cancel and the window's close control
 * both go through cancel, which calls onCancel. If any field fails to parse, the dialog stays
 * open.
 */
package app.ui.dialog;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridLayout;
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
import javax.swing.JTextField;

import app.placement.PositionController;
import app.dialog.ErrorDialog;
import app.locale.Localizer;

public final class PositionDialog extends JDialog implements ActionListener, WindowListener {
	
    private ResourceBundle bundle;
	private JButton okButton, cancelButton;
	private JLabel xLabel, yLabel, zLabel;
	private JTextField xField, yField, zField;
	private JPanel positionPanel, buttonPanel;
	private Component owner;
	private PositionController controller;
	private String targetName;
	private String targetType;
	
	public PositionDialog(Frame parentFrame, PositionController controller, String targetName, String targetType) {
		
		super(parentFrame);
		
		this.owner = parentFrame;
		this.controller = controller;
		this.targetName = targetName;
		this.targetType = targetType;
		
		bundle = Localizer.getInstance().getBundle();
		
		// Keeps the dialog above other windows while it waits for input.
		setAlwaysOnTop(true);
		
		xField = new JTextField();
		xLabel = new JLabel();
		yField = new JTextField();
		yLabel = new JLabel();
		zField = new JTextField();
		zLabel = new JLabel();
		okButton = new JButton();
		cancelButton = new JButton();
		// Modality is set before the dialog is shown, so the setVisible call at the end of the
		// constructor blocks.
		setModal(true);
		getContentPane().setLayout(new BorderLayout());
		setTitle(bundle.getString("utilityConfiguration"));
		addWindowListener(this);
		
	    // x position
		xField.setText("0");
		xField.setPreferredSize(new Dimension(60, 23));
		xField.setMinimumSize(new Dimension(60, 20));
		
		// y position
		yField.setText("0");
		yField.setPreferredSize(new Dimension(60, 23));
		yField.setMinimumSize(new Dimension(60, 23));
	
		// z position
		zField.setText("-5");
		zField.setPreferredSize(new Dimension(60, 23));
		zField.setMinimumSize(new Dimension(60, 23));
		
		
		// labels
		xLabel.setText("x: ");
		yLabel.setText("y: ");
		zLabel.setText("z: ");
		
		xLabel.setHorizontalAlignment(JLabel.RIGHT);
		yLabel.setHorizontalAlignment(JLabel.RIGHT);
		zLabel.setHorizontalAlignment(JLabel.RIGHT);

		//settings panel
		positionPanel = new JPanel();
		positionPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("position")));
		// Three rows of two cells. The adds below fill the cells row by row, so each label must
		// come directly before its field.
		positionPanel.setLayout(new GridLayout(3,2));

		positionPanel.add(xLabel);
		positionPanel.add(xField);
		positionPanel.add(yLabel);
		positionPanel.add(yField);
		positionPanel.add(zLabel);
		positionPanel.add(zField);

		//button panel
		buttonPanel = new JPanel();
		okButton.setText(bundle.getString("buttonOK"));
		okButton.addActionListener(this);
		okButton.setPreferredSize(new Dimension(140, 23));
		okButton.setMinimumSize(new Dimension(140, 23));
		cancelButton.setText(bundle.getString("buttonCancel"));
		cancelButton.addActionListener(this);
		cancelButton.setPreferredSize(new Dimension(140, 23));
		cancelButton.setMinimumSize(new Dimension(140, 23));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		getContentPane().add(positionPanel, BorderLayout.CENTER);
		getContentPane().add(buttonPanel, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(okButton); //listen to enter key strokes
		// Centers the dialog on the owner using the owner's preferred size. For example, an owner
		// at (100,100) with size 800x600 and a dialog of 200x150 gives x = 100+400-100 = 400 and y
		// = 100+300-75 = 325. The setLocation call replaces the position chosen by
		// setLocationRelativeTo.
		Point ownerLocation = owner.getLocation();
		Dimension ownerSize = owner.getPreferredSize();
		setLocationRelativeTo(owner);
		int x = ownerLocation.x + ownerSize.width/2 - getPreferredSize().width/2;
		int y = ownerLocation.y + ownerSize.height/2 - getPreferredSize().height/2;		
		setLocation(x, y);	
		pack();
		// Blocks here until dispose, because the dialog is modal. The caller gets control back
		// only after OK succeeds, Cancel is pressed or the window is closed.
		setVisible(true);
		
	}
	
	//read the user settings
	private float[] readPosition() {
		// Parsing runs x, y, z in order. A field that does not parse, e.g. "1", "abc", "2", shows
		// an error and gives null, so nothing is placed.
		float x=0.0f,y=0.0f,z=-5.0f;
		try {
			x = Float.parseFloat(xField.getText());
			y = Float.parseFloat(yField.getText());
			z = Float.parseFloat(zField.getText());
		} catch (Exception e) {
			// The error dialog is parented to the owner frame, not to this dialog.
			new ErrorDialog(owner, "this is not a valid position");	
			return null;
		}
		return new float[] {x,y,z};

	}
	

	
	//notify the controller and close the dialog
	private void cancel() {
		// The controller is told before the dialog goes away, so it can undo or reset any pending
		// placement state.
		controller.onCancel();
		dispose();
	}

	
	//ok button or cancel button actions
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {			
			float [] position = readPosition();
			// After a parse error the dialog stays open for the user to correct the position.
			if (position == null) {
				return;
			}
			// The controller receives the array in x, y, z order, together with the target name
			// and type given to the constructor.
			controller.applyPosition(targetName, targetType, position);
			dispose();			
		}
		else if (e.getSource() == cancelButton) {			
			cancel();
		}
	}	

	public void windowOpened(WindowEvent arg0) {
		
	}

	//clean up the dialog before closing
	public void windowClosing(WindowEvent arg0) {
		// Closing the window from its title bar is treated exactly like the Cancel button, so the
		// controller always hears about an abandoned dialog.
		cancel();	
	}
	
	/**
	 * The remaining window events need no handling.
	 */
	public void windowClosed(WindowEvent arg0) {}
	public void windowIconified(WindowEvent arg0) {}
	public void windowDeiconified(WindowEvent arg0) {}
	public void windowActivated(WindowEvent arg0) {}	
	public void windowDeactivated(WindowEvent arg0) {}

}
