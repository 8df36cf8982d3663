/*
 * Shows a modal dialog that asks for a name and an optional comment before a flight, scene or
 * stick-curve save. For flights and scenes it also lists how many objects of each kind the scene
 * holds. The constructor counts these objects through the AppContext, lays out the panels and
 * packs the dialog, but does not show it, so the caller must make it visible. Because the dialog
 * is modal, that call returns once OK or Cancel disposes it. Afterwards getName returns the
 * entered name, or null if the dialog was cancelled or closed, and getComment returns the comment
 * text in either case.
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
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import app.demo.session.AppContext;
import app.locale.Localizer;
import app.scene.SceneObject;

public final class SaveDialog extends JDialog implements ActionListener, WindowListener {
	
	private ResourceBundle bundle;
	/**
	 * 1 for a flight. For a scene, 1 only when a scene is loaded, otherwise 0. For a stick-curve
	 * save it keeps the default 0.
	 */
	private int helicopterCount;
	private int boxCount;
	private int pylonCount;
	private int heliportCount;
	private int activeHeliportCount;
	private int dynamicBallCount, dynamicBoxCount;
	private AppContext context;
	private Component owner;
	/**
	 * Stays null unless OK is pressed. Callers use this to tell a confirmed save from a cancelled
	 * one.
	 */
	private String saveName = null;
	private SaveType saveType;
	private JLabel helicoptersLabel, helicopterCountLabel;
	private JLabel boxesLabel, boxCountLabel;
	private JLabel pylonsLabel, pylonCountLabel;
	private JLabel heliportsLabel, heliportCountLabel;
	private JLabel dynamicBoxesLabel, dynamicBoxCountLabel;
	private JLabel dynamicBallsLabel, dynamicBallCountLabel;
	private JLabel activeHeliportsLabel, activeHeliportCountLabel;
	private JTextArea commentArea;
	private JScrollPane commentScroll;
	private JTextField nameField;
	private JButton okButton, cancelButton;
	private JPanel countsPanel, namePanel, commentPanel, buttonPanel;
	
	public SaveDialog(Frame parent, AppContext context, SaveType saveType) {
		super(parent);
		this.context = context;
		this.owner = parent;
		this.saveType = saveType;

		bundle = Localizer.getInstance().getBundle();
		// Must run after context and saveType are assigned and before the count labels below, which
		// read the counters it fills.
		loadCounts();
		
		helicoptersLabel = new JLabel();
		boxesLabel = new JLabel();
		pylonsLabel = new JLabel();
		heliportsLabel = new JLabel();
		dynamicBoxesLabel = new JLabel();
		dynamicBallsLabel = new JLabel();
		activeHeliportsLabel = new JLabel();
		helicopterCountLabel = new JLabel();
		boxCountLabel = new JLabel();
		dynamicBoxCountLabel = new JLabel();
		dynamicBallCountLabel = new JLabel();
		pylonCountLabel = new JLabel();
		heliportCountLabel = new JLabel();
		activeHeliportCountLabel = new JLabel();
		nameField = new JTextField();
		commentArea = new JTextArea();
		commentScroll = new JScrollPane(commentArea);
		commentArea.setEditable(true);
		cancelButton = new JButton();
		okButton = new JButton();
		getContentPane().setLayout(new BorderLayout());
		
		String title = "";
		
		// Any type other than FLIGHT or SCENE, STICK_CURVE included, gets the stick-curve title.
		if (this.saveType==SaveType.FLIGHT) {
			title = bundle.getString("saveFlight");
		}
		else if (this.saveType==SaveType.SCENE) {
			title = bundle.getString("saveScene");
		}
		else {
			title = bundle.getString("saveStickCurves");
		}
		
		// Stick-curve saves show no counts panel. The count labels are still created but are never
		// added, so the content pane's center stays empty.
		if (this.saveType!=SaveType.STICK_CURVE) {
		
		helicoptersLabel.setText(bundle.getString("helicopters")+":");
		boxesLabel.setText(bundle.getString("boxes")+":");
		dynamicBoxesLabel.setText(bundle.getString("dynamicBoxes")+":");
		dynamicBallsLabel.setText(bundle.getString("dynamicBalls")+":");
		pylonsLabel.setText(bundle.getString("pylons")+":");
		heliportsLabel.setText(bundle.getString("heliports")+":");
		activeHeliportsLabel.setText(bundle.getString("activeHeliports")+":");
		helicopterCountLabel.setText(helicopterCount+"");
		boxCountLabel.setText(boxCount+"");
		dynamicBoxCountLabel.setText(dynamicBoxCount+"");
		dynamicBallCountLabel.setText(dynamicBallCount+"");
		pylonCountLabel.setText(pylonCount+"");
		heliportCountLabel.setText(heliportCount+"");
		activeHeliportCountLabel.setText(activeHeliportCount+"");
		
		countsPanel = new JPanel();
		// The border reads as the title followed by the localized "with", introducing the counts
		// listed below it.
		countsPanel.setBorder(BorderFactory.createTitledBorder(title+" "+bundle.getString("with")));
		// Seven label and count rows, filled by the adds below in row order.
		countsPanel.setLayout(new GridLayout(7,2));
		countsPanel.add(helicoptersLabel);
		countsPanel.add(helicopterCountLabel);
		countsPanel.add(boxesLabel);
		countsPanel.add(boxCountLabel);
		countsPanel.add(dynamicBoxesLabel);
		countsPanel.add(dynamicBoxCountLabel);
		countsPanel.add(dynamicBallsLabel);
		countsPanel.add(dynamicBallCountLabel);
		countsPanel.add(pylonsLabel);
		countsPanel.add(pylonCountLabel);
		countsPanel.add(heliportsLabel);
		countsPanel.add(heliportCountLabel);
		countsPanel.add(activeHeliportsLabel);
		countsPanel.add(activeHeliportCountLabel);
		
		getContentPane().add(countsPanel, BorderLayout.CENTER);

		}
		
		namePanel = new JPanel();
		namePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("selectName")));
		nameField.setPreferredSize(new Dimension(200,23));
		nameField.setMinimumSize(new Dimension(200,23));
		namePanel.add(nameField);
		commentPanel = new JPanel();
		commentPanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("comment")));
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		// The vertical scrollbar is always shown, so the comment box does not change width when
		// text starts to overflow.
		commentScroll.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		commentScroll.setPreferredSize(new Dimension(200, 70));
		commentScroll.setMinimumSize(new Dimension(200, 70));
		commentPanel.add(commentScroll);
		buttonPanel = new JPanel();		
		cancelButton.setText(bundle.getString("buttonCancel"));
		cancelButton.addActionListener(this);
		cancelButton.setPreferredSize(new Dimension(140, 23));
		cancelButton.setMinimumSize(new Dimension(140, 23));
		okButton.setText(bundle.getString("buttonOK"));
		okButton.addActionListener(this);
		okButton.setPreferredSize(new Dimension(140, 23));
		okButton.setMinimumSize(new Dimension(140, 23));
		buttonPanel.add(okButton);
		buttonPanel.add(cancelButton);

		// Name, comment and buttons are grouped into one panel at the bottom, so they keep the
		// same layout whether or not the counts panel is present.
		JPanel southPanel = new JPanel();
		southPanel.setLayout(new BorderLayout());
		southPanel.add(namePanel, BorderLayout.NORTH);
		southPanel.add(commentPanel, BorderLayout.CENTER);
		southPanel.add(buttonPanel, BorderLayout.SOUTH);
		
		getContentPane().add(southPanel, BorderLayout.SOUTH);
		
		setTitle(title);
		addWindowListener(this);
		setModal(true);
		// Centering uses the preferred sizes before pack. For example, an owner at (0,0) sized
		// 1000x700 and a dialog wanting 300x400 gives (350, 150). The pack call afterwards changes
		// the size but not this location.
		Point ownerLocation = owner.getLocation();
		Dimension ownerSize = owner.getPreferredSize();		
		int x = ownerLocation.x + ownerSize.width/2 - getPreferredSize().width/2;
		int y = ownerLocation.y + ownerSize.height/2 - getPreferredSize().height/2;		
		setLocation(x, y);
		getRootPane().setDefaultButton(okButton);
		
		// Packed but not shown. The caller must call setVisible(true) before reading getName or
		// getComment.
		pack();
		
	}
	
	//load the current count of all objects in the user scene
	private void loadCounts() {
		boxCount = 0;
		pylonCount = 0;
		heliportCount = 0;
		activeHeliportCount = 0;
		dynamicBoxCount = 0;
		dynamicBallCount = 0;
		// Both the helicopter count and the object tallies come from the context's scene objects.
		Vector <SceneObject>objects = context.getSceneObjects();
		// Stick-curve saves skip all counting, so every counter stays at 0.
		if (this.saveType==SaveType.FLIGHT || this.saveType==SaveType.SCENE) {
			if (this.saveType==SaveType.FLIGHT) {
				helicopterCount = 1;
			}
			else {
				if (context.getLoadedScene()!=null) {
					helicopterCount = 1;
				}
				else {
					helicopterCount = 0;
				}
			}
			for (int i=0;i<objects.size();i++) {
				SceneObject obj = objects.get(i);
				// Types are matched by exact, case-sensitive string. An object of any other type
				// is not counted. For example, objects of types Box, Box and Heliport give
				// boxCount 2 and heliportCount 1.
				if (obj.getType().equals("Heliport")) {
					heliportCount++;
				}
				else if (obj.getType().equals("Box")) {
					boxCount++;
				}
				else if (obj.getType().equals("Pylon")) {
					pylonCount++;
				}
				else if (obj.getType().equals("ActiveHeliport")) {
					activeHeliportCount++;
				}
				else if (obj.getType().equals("DynamicBall")) {
					dynamicBallCount++;
				}
				else if (obj.getType().equals("DynamicBox")) {
					dynamicBoxCount++;
				}
			}
		}
	}
	
	//dismiss the dialog; the OK button also stores the entered name
	public final void actionPerformed(ActionEvent e) {
		if (e.getSource() == okButton) {			
			// Stores the text as typed, which may be an empty string. Only null means that no save
			// was confirmed.
			saveName = nameField.getText();
			dispose();			
		}
		else if (e.getSource() == cancelButton) {	
			// Cancel leaves saveName null.
			dispose();
		}
	}
	
	//get the save name chosen by the user
	@Override
	public final String getName() {
		return saveName;
	}
	
	//get an optional comment
	public final String getComment() {
		// Returned even after Cancel, so callers should check getName first.
		return commentArea.getText();
	}
	
	public final void windowOpened(WindowEvent e) {
	}

	/**
	 * Nothing happens here, so closing the window just hides it and leaves saveName null, the same
	 * result as Cancel.
	 */
	public final void windowClosing(WindowEvent e) {
	}

	public final void windowClosed(WindowEvent e) {
	}

	public final void windowIconified(WindowEvent e) {
	}

	public final void windowDeiconified(WindowEvent e) {
	}

	public final void windowActivated(WindowEvent e) {
	}

	public final void windowDeactivated(WindowEvent e) {
	}

}
