/*
 * Shows a modal dialog of thirteen check boxes that switch individual shadow effects, grouped into
 * helicopter, pylon and box panels placed side by side. The constructor builds the layout and
 * fills every box from the ShadowSettings singleton. It then blocks in setVisible until the dialog
 * is disposed. OK passes all thirteen values to ShadowSettings.saveSettings, shows a warning
 * through InfoDialog and closes. Cancel and the window's close button close the dialog without
 * saving.
 */
package app.ui.shadow;

import app.settings.ShadowSettings;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Frame;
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
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.dialog.InfoDialog;
import app.locale.Localizer;

public final class ShadowConfigDialog extends JDialog implements ActionListener, WindowListener {
	
	/**
	 * The helicopter panel holds the ground, box-top, box-side and rotor-disk options, with labels
	 * in column 0 and check boxes in column 1.
	 */
	private JPanel heliPanel;
	private JLabel heliGroundLabel;
	private JLabel heliBoxTopLabel;
	private JLabel heliBoxSideLabel;
	private JLabel rotorDiskLabel;
	
	private JCheckBox heliGroundCheck;
	private JCheckBox heliBoxTopCheck;
	private JCheckBox heliBoxSideCheck;
	private JCheckBox rotorDiskCheck;
	
	/**
	 * The pylon panel covers the same three surfaces as the helicopter panel, without a rotor-disk
	 * option.
	 */
	private JPanel pylonPanel;
	private JLabel pylonGroundLabel;
	private JLabel pylonBoxTopLabel;
	private JLabel pylonBoxSideLabel;
	private JCheckBox pylonGroundCheck;
	private JCheckBox pylonBoxTopCheck;
	private JCheckBox pylonBoxSideCheck;
	
	/**
	 * The box panel holds six ground-shadow options: box, dynamic box, dynamic ball, balloon, cage
	 * and basket.
	 */
	private JPanel boxPanel;
	private JLabel boxGroundLabel;
	private JLabel basketLabel;
	private JCheckBox boxGroundCheck;
	private JCheckBox basketGroundCheck;

	
	/**
	 * These labels and check boxes are declared apart from the box panel's other fields, but they
	 * are placed in the box panel too.
	 */
	private JLabel dynamicBoxLabel;
	private JCheckBox dynamicBoxGroundCheck;
	
	private JLabel dynamicBallLabel;
	private JCheckBox dynamicBallGroundCheck;
	
	private JLabel balloonLabel;
	private JCheckBox balloonGroundCheck;
	
	private JLabel cageLabel;
	private JCheckBox cageGroundCheck;
	
	/**
	 * okButton is also the root pane's default button, so pressing Enter runs the same save path
	 * as clicking it.
	 */
	private JButton okButton, cancelButton;
	
	// Default reference to the parent of the dialog
	private Component owner;
	
	// Language Item Bundle
	private ResourceBundle bundle;
	
	/**
	 * The parent frame is both the dialog's owner and the reference for centring; this constructor
	 * does not return until the dialog is disposed.
	 */
	public ShadowConfigDialog(Frame parent) {
		super(parent);
		
		this.owner = parent;
		
		bundle = Localizer.getInstance().getBundle();
		
		// Frame Modifications
		setAlwaysOnTop(true);
		// The dialog is both modal and always on top, so it stays above other windows while it
		// blocks input to its owner.
		setModal(true);
		setTitle(bundle.getString("shadowConfiguration"));
		addWindowListener(this);

		// Frame Layout			
		getContentPane().setLayout(new GridBagLayout());
		
		// Created before the helicopter panel because it fills row 3 of that panel.
		rotorDiskLabel = new JLabel(bundle.getString("rotorDiskShadow"));
		rotorDiskLabel.setHorizontalAlignment(JLabel.LEFT);
		
		rotorDiskCheck = new JCheckBox();
		rotorDiskCheck.setHorizontalAlignment(JCheckBox.RIGHT);

		heliPanel = new JPanel();
		heliPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("heliShadow")));
		heliPanel.setLayout(new GridBagLayout());
		
		heliGroundLabel = new JLabel(bundle.getString("heliShadowOnGround"));
		heliGroundLabel.setHorizontalAlignment(JLabel.LEFT);
		
		heliBoxTopLabel = new JLabel(bundle.getString("heliShadowOnBoxTop"));
		
		heliBoxSideLabel = new JLabel(bundle.getString("heliShadowOnBoxSide"));
	
		heliGroundCheck = new JCheckBox();
		
		heliBoxTopCheck = new JCheckBox();
		
		heliBoxSideCheck = new JCheckBox();
		
		heliGroundCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		heliBoxTopCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		heliBoxSideCheck.setHorizontalAlignment(JCheckBox.RIGHT);

		heliPanel.add(heliGroundLabel, createConstraints(0, 0));
		heliPanel.add(heliBoxTopLabel, createConstraints(0, 1));
		heliPanel.add(heliBoxSideLabel, createConstraints(0, 2));
		heliPanel.add(rotorDiskLabel, createConstraints(0, 3));
		
		heliPanel.add(heliGroundCheck, createConstraints(1, 0));
		heliPanel.add(heliBoxTopCheck, createConstraints(1, 1));
		heliPanel.add(heliBoxSideCheck, createConstraints(1, 2));
		heliPanel.add(rotorDiskCheck, createConstraints(1, 3));
		
		// The helicopter panel goes in column 0 of the content pane; the pylon and box panels
		// follow in columns 1 and 2 of the same row.
		getContentPane().add(heliPanel, createStretchConstraints(0, 0));
		
		pylonPanel = new JPanel();
		pylonPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("pylonShadow")));
		pylonPanel.setLayout(new GridBagLayout());
		
		pylonGroundLabel = new JLabel(bundle.getString("pylonShadowOnGround"));
		
		pylonBoxTopLabel = new JLabel(bundle.getString("pylonShadowOnBoxTop"));
		
		pylonBoxSideLabel = new JLabel(bundle.getString("pylonShadowOnBoxSide"));
		
		pylonGroundCheck = new JCheckBox();
		
		pylonBoxTopCheck = new JCheckBox();
		
		pylonBoxSideCheck = new JCheckBox();
		
		pylonGroundCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		pylonBoxTopCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		pylonBoxSideCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		
		pylonPanel.add(pylonGroundLabel, createConstraints(0, 0));
		pylonPanel.add(pylonBoxTopLabel, createConstraints(0, 1));
		pylonPanel.add(pylonBoxSideLabel, createConstraints(0, 2));
		
		// In this panel the check boxes sit in column 2, and nothing is placed in column 1.
		pylonPanel.add(pylonGroundCheck, createConstraints(2, 0));
		pylonPanel.add(pylonBoxTopCheck, createConstraints(2, 1));
		pylonPanel.add(pylonBoxSideCheck, createConstraints(2, 2));
		
		getContentPane().add(pylonPanel, createStretchConstraints(1, 0));
		
		boxPanel = new JPanel();
		boxPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("boxShadow")));
		boxPanel.setLayout(new GridBagLayout());
		
		boxGroundLabel = new JLabel(bundle.getString("boxShadowOnGround"));
		dynamicBoxLabel = new JLabel(bundle.getString("dynamicBoxShadowOnGround"));
		dynamicBallLabel = new JLabel(bundle.getString("dynamicBallShadowOnGround"));
		balloonLabel = new JLabel(bundle.getString("balloonShadowOnGround"));
		cageLabel = new JLabel(bundle.getString("cageShadowOnGround"));
		basketLabel = new JLabel(bundle.getString("basketShadowOnGround"));
		
		boxGroundCheck = new JCheckBox();
		boxGroundCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		
		dynamicBoxGroundCheck = new JCheckBox();
		dynamicBoxGroundCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		dynamicBallGroundCheck = new JCheckBox();
		dynamicBallGroundCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		balloonGroundCheck = new JCheckBox();
		balloonGroundCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		cageGroundCheck = new JCheckBox();
		cageGroundCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		basketGroundCheck = new JCheckBox();
		basketGroundCheck.setHorizontalAlignment(JCheckBox.RIGHT);
		
		boxPanel.add(boxGroundLabel, createConstraints(0, 0));
		boxPanel.add(boxGroundCheck, createConstraints(1, 0));
		
		boxPanel.add(dynamicBoxLabel, createConstraints(0, 1));
		boxPanel.add(dynamicBoxGroundCheck, createConstraints(1, 1));
		boxPanel.add(dynamicBallLabel, createConstraints(0, 2));
		boxPanel.add(dynamicBallGroundCheck, createConstraints(1, 2));
		boxPanel.add(balloonLabel, createConstraints(0, 3));
		boxPanel.add(balloonGroundCheck, createConstraints(1, 3));
		boxPanel.add(cageLabel, createConstraints(0, 4));
		boxPanel.add(cageGroundCheck, createConstraints(1, 4));
		boxPanel.add(basketLabel, createConstraints(0, 5));
		boxPanel.add(basketGroundCheck, createConstraints(1, 5));
		
		getContentPane().add(boxPanel, createStretchConstraints(2, 0));

		// Frame Modifications
		setTitle(bundle.getString("shadowConfiguration"));
		addWindowListener(this);

		cancelButton = new JButton();
		okButton = new JButton();

		okButton.setText(bundle.getString("buttonOK"));
		okButton.addActionListener(this);
		okButton.setMinimumSize(new Dimension(140, 23));
		okButton.setPreferredSize(new Dimension(140, 23));

		cancelButton.setText(bundle.getString("buttonCancel"));
		cancelButton.addActionListener(this);
		cancelButton.setMinimumSize(new Dimension(140, 23));
		cancelButton.setPreferredSize(new Dimension(140, 23));

		JPanel buttonPanel = new JPanel();
		FlowLayout layout = (FlowLayout) buttonPanel.getLayout();
		layout.setAlignment(FlowLayout.RIGHT);
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);
		
		// JDialog.add forwards to the content pane, so the button row goes into that grid at
		// column 0, row 4. This puts it below the panels of row 0, under the helicopter panel.
		add(buttonPanel, createConstraints(0, 4));
		
		// Makes Enter anywhere in the dialog trigger OK, which saves the settings.
		getRootPane().setDefaultButton(okButton);
		
		// Declare the Default Positioning and Parameters of the Window
		Point ownerLocation = owner.getLocation();
		Dimension ownerSize = owner.getPreferredSize();
		setLocationRelativeTo(owner);
		// Centres the dialog on the owner from preferred sizes, before pack; for example, an owner
		// at (0, 0) preferring 1000x700 and a dialog preferring 600x300 gives (0 + 500 - 300, 0 +
		// 350 - 150) = (200, 200).
		setLocation(ownerLocation.x + ownerSize.width / 2 - getPreferredSize().width / 2,
				ownerLocation.y + ownerSize.height / 2 - getPreferredSize().height / 2);
		// pack sets the size only; the location set above is kept.
		pack();

		// The check boxes are filled from ShadowSettings after the layout is built and before the
		// blocking setVisible, so they show the stored values when the dialog appears.
		heliGroundCheck.setSelected(ShadowSettings.getInstance().isShadowHeliOnGround());
		heliBoxTopCheck.setSelected(ShadowSettings.getInstance().isShadowHeliOnBoxTop());
		heliBoxSideCheck.setSelected(ShadowSettings.getInstance().isShadowHeliOnBoxSide());

		pylonGroundCheck.setSelected(ShadowSettings.getInstance().isShadowPylonOnGround());
		pylonBoxTopCheck.setSelected(ShadowSettings.getInstance().isShadowPylonOnBoxTop());
		pylonBoxSideCheck.setSelected(ShadowSettings.getInstance().isShadowPylonOnBoxSide());
		
		boxGroundCheck.setSelected(ShadowSettings.getInstance().isShadowOfBox());
		basketGroundCheck.setSelected(ShadowSettings.getInstance().isShadowOfBasket());
		dynamicBoxGroundCheck.setSelected(ShadowSettings.getInstance().isShadowOfDynamicBox());
		dynamicBallGroundCheck.setSelected(ShadowSettings.getInstance().isShadowOfDynamicBall());
		balloonGroundCheck.setSelected(ShadowSettings.getInstance().isShadowOfBalloon());
		cageGroundCheck.setSelected(ShadowSettings.getInstance().isShadowOfCage());
		rotorDiskCheck.setSelected(ShadowSettings.getInstance().isShadowOfRotorDisk());
		
		// Blocks here until OK, Cancel or the title bar's close disposes the dialog. Closing by
		// the title bar saves nothing.
		setVisible(true);
	}

	/**
	 * Cell for one whole panel: column x of row 0, stretched in both directions so the
	 * side-by-side panels share the dialog's extra width and height.
	 */
	private static GridBagConstraints createStretchConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = 0;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		gbc.insets = new Insets(5, 2, 5, 2);
		gbc.fill = GridBagConstraints.BOTH;
		return gbc;
	}

	/**
	 * Cell for one label, check box or the button row at column x, row y, filling horizontally;
	 * unlike the AutoConfigDialog version it keeps the default centre anchor.
	 */
	private static GridBagConstraints createConstraints(int x, int y) {
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = x;
		gbc.gridy = y;
		gbc.weightx = 1.0D;
		gbc.weighty = 1.0D;
		gbc.insets = new Insets(5, 2, 5, 2);
		gbc.fill = GridBagConstraints.HORIZONTAL;
		return gbc;
	}
	
    
	/**
	 * Handles only the two buttons; OK writes all thirteen values before it shows the warning and
	 * disposes the dialog.
	 */
	public final void actionPerformed(ActionEvent ae) {
		if (ae.getSource() ==  okButton) {
			
			// The arguments are positional, so their order must follow saveSettings's parameters:
			// helicopter ground, box top and box side, then the three pylon values, then box,
			// basket, dynamic box, dynamic ball, balloon and cage, and last the rotor disk. Basket
			// comes second in its group here although its row is last in the panel.
			ShadowSettings.getInstance().saveSettings(
					heliGroundCheck.isSelected(), 
					heliBoxTopCheck.isSelected(), 
					heliBoxSideCheck.isSelected(),
					pylonGroundCheck.isSelected(),
					pylonBoxTopCheck.isSelected(),
					pylonBoxSideCheck.isSelected(),
					boxGroundCheck.isSelected(),
					basketGroundCheck.isSelected(),
					dynamicBoxGroundCheck.isSelected(),
					dynamicBallGroundCheck.isSelected(),
					balloonGroundCheck.isSelected(),
					cageGroundCheck.isSelected(),
					rotorDiskCheck.isSelected());
					
			// The warning is shown with this dialog as its parent, before this dialog is disposed.
			new InfoDialog(this, bundle.getString("warningShadow"));
			
			dispose();
		} else if (ae.getSource() == cancelButton) {
			// Cancel disposes without touching ShadowSettings, so any changes made in the check
			// boxes are dropped.
			dispose();
		}
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowActivated()
	 */
	public final void windowActivated(WindowEvent arg0) {
		// Do Nothing
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosed()
	 */
	public final void windowClosed(WindowEvent arg0) {
		// Do Nothing
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowClosing()
	 */
	public final void windowClosing(WindowEvent arg0) {
		// Has the same effect as Cancel.
		dispose();
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeactivated()
	 */
	public final void windowDeactivated(WindowEvent arg0) {
		// Do Nothing
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowDeiconified()
	 */
	public final void windowDeiconified(WindowEvent arg0) {
		// Do Nothing
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowIconified()
	 */
	public final void windowIconified(WindowEvent arg0) {
		// Do Nothing
	}

	/* (non-Javadoc)
	 * @see java.awt.event.WindowListener#windowOpened()
	 */
	public final void windowOpened(WindowEvent arg0) {
		// Do Nothing
	}
	
}
