/*
 * A modal dialog that copies Settings into its controls on refresh and, on OK, writes them back in
 * a single setTraining call; Cancel and closing only hide it. Call refresh before showing it so
 * the controls show the saved values. After the modal show returns, read isTrainingActive. The
 * on/off answer lives only in this object, not in Settings, so each new dialog starts with the
 * training off.
 */
package app.balloon;

import app.demo.session.AppContext;
import app.settings.Settings;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

/**
 * The modal set-up of the balloon training: whether it is on, the number of balloons, their
 * formation (balloon type), the ring radius, the string length and the difficulty. OK saves the
 * choices in Settings; Cancel or closing the window changes nothing. BalloonTraining.show reads
 * the result from settings and isTrainingActive.
 */
public final class SetupDialog extends JDialog {

	/**
	 * FORMATIONS and FORMATION_VALUES are parallel arrays: the combo index selects the stored
	 * value. For example, index 1 stores -1 and index 3 stores 1. Both arrays must keep the same
	 * length and order.
	 */
	private static final String[] FORMATIONS = { "Random", "Random small (1-3)", "Random large (3-5)", "Balloon 1", "Balloon 2", "Balloon 3", "Balloon 4", "Balloon 5" };
	private static final int[] FORMATION_VALUES = { 0, -1, -2, 1, 2, 3, 4, 5 };
	/**
	 * Only the selected index of LENGTHS is saved, as the scale index, so reordering this list
	 * changes what existing saved values mean.
	 */
	private static final String[] LENGTHS = { "Random", "0.5 m", "0.75 m", "1 m", "1.25 m", "1.5 m" };
	private static final String[] DIFFICULTIES = { "Easy", "Medium", "Hard" };

	/** The string choices (length, difficulty) and the ring choices (count, formation, radius). */
	final Settings settings = Settings.getInstance();

	final JCheckBox activeBox = new JCheckBox("Balloon training on");
	final JComboBox countBox;
	final JComboBox formationBox = new JComboBox(FORMATIONS);
	/**
	 * The spinner runs from 0 to 20 in steps of 1 and starts at 0; as its label says, the value
	 * counts metres added to 2 m.
	 */
	final JSpinner radiusSpinner = new JSpinner(new SpinnerNumberModel(0, 0, 20, 1));
	final JComboBox lengthBox = new JComboBox(LENGTHS);
	final JComboBox difficultyBox = new JComboBox(DIFFICULTIES);
	final JButton okButton = new JButton("OK");

	/**
	 * Starts false and changes only when OK is pressed.
	 */
	private boolean active = false;

	public SetupDialog(Frame owner, AppContext context, BalloonTraining training) {
		super(owner, "Balloon training", true);
		// The count choices come from the training's labels, and the selected index is what gets
		// saved, so the order of those labels defines the meaning of the stored count.
		countBox = new JComboBox(training.levelLabels);
		JPanel fields = new JPanel(new GridLayout(0, 2, 6, 6));
		fields.add(activeBox);
		fields.add(new JLabel());
		fields.add(new JLabel("Balloons"));
		fields.add(countBox);
		fields.add(new JLabel("Formation"));
		fields.add(formationBox);
		fields.add(new JLabel("Ring radius (m beyond 2 m)"));
		fields.add(radiusSpinner);
		fields.add(new JLabel("String length"));
		fields.add(lengthBox);
		fields.add(new JLabel("Difficulty"));
		fields.add(difficultyBox);
		JButton cancelButton = new JButton("Cancel");
		okButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Translates the visible formation index into its stored value before saving, e.g.
				// index 2 stores -2.
				int formation = FORMATION_VALUES[formationBox.getSelectedIndex()];
				// All five choices are saved together. The length, count and difficulty are saved
				// as combo indices, and the radius as a plain int.
				settings.setTraining(lengthBox.getSelectedIndex(), countBox.getSelectedIndex(), formation,
						((Number) radiusSpinner.getValue()).intValue(), difficultyBox.getSelectedIndex());
				// active is set only here, so Cancel or closing keeps the previous answer.
				active = activeBox.isSelected();
				setVisible(false);
			}
		});
		cancelButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(okButton);
		buttons.add(cancelButton);
		getContentPane().setLayout(new BorderLayout(6, 6));
		getContentPane().add(fields, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		// HIDE_ON_CLOSE keeps the dialog for reuse; closing the window runs neither button's
		// action.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
		setLocationRelativeTo(owner);
	}

	/** Shows the saved choices and whether the training is on. */
	public final void refresh() {
		activeBox.setSelected(active);
		// The saved count is used directly as the combo index.
		countBox.setSelectedIndex(settings.getBalloonCount());
		int formation = 0;
		// A reverse lookup of the stored formation value. A stored 2 matches index 4, and a value
		// that matches nothing leaves index 0, which is Random.
		for (int i = 0; i < FORMATION_VALUES.length; i++) {
			if (FORMATION_VALUES[i] == settings.getFormation()) {
				formation = i;
			}
		}
		formationBox.setSelectedIndex(formation);
		// Boxed to Integer to match the number model of the spinner.
		radiusSpinner.setValue(Integer.valueOf(settings.getRadius()));
		lengthBox.setSelectedIndex(settings.getScaleIndex());
		difficultyBox.setSelectedIndex(settings.getDifficulty());
	}

	/** Whether the user left the training switched on (OK with the box ticked). */
	public final boolean isTrainingActive() {
		return active;
	}
}
