/*
 * Builds a modal dialog from localized bundle texts and records which button closed it. Because it
 * is modal, setVisible(true) blocks the caller until actionPerformed disposes the dialog, after
 * which isConfirmed gives the answer.
 */
package app.net.session;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

import app.locale.Localizer;
import app.menu.MainWindow;

/**
 * Modal question whether a session should really use a connection mode other than the default.
 * isConfirmed() is true only after OK; Cancel and the close button leave it false.
 */
public final class ConfirmDialog extends JDialog implements ActionListener {
	private JButton okButton;
	private JButton cancelButton;
	private boolean confirmed = false;

	public ConfirmDialog(MainWindow owner) {
		super(owner);
		setModal(true);
		ResourceBundle bundle = Localizer.getInstance().getBundle();
		// Wrapping the text in html lets the JLabel break the long warning into lines within the
		// fixed preferred size set below.
		JLabel text = new JLabel("<html>" + bundle.getString("connectionModeWarning") + "</html>");
		text.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		text.setPreferredSize(new Dimension(360, 80));
		this.okButton = new JButton(bundle.getString("buttonOK"));
		this.okButton.addActionListener(this);
		this.cancelButton = new JButton(bundle.getString("buttonCancel"));
		this.cancelButton.addActionListener(this);
		JPanel buttons = new JPanel();
		buttons.add(this.okButton);
		buttons.add(this.cancelButton);
		getContentPane().add(text, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setTitle(bundle.getString("createSession"));
		// Enter presses Cancel, so a hasty key press does not confirm.
		getRootPane().setDefaultButton(this.cancelButton);
		pack();
		setLocationRelativeTo(owner);
	}

	public final void actionPerformed(ActionEvent e) {
		// Both buttons share this listener; the event source decides the answer, so any source but
		// OK gives false.
		this.confirmed = e.getSource() == this.okButton;
		dispose();
	}

	public final boolean isConfirmed() {
		return this.confirmed;
	}
}
