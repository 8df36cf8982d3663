/*
 * Puts the text into a read-only field of an option pane, shows it modally titled with the Edit
 * label, and disposes it after the user closes it.
 */
package app.ui.dialog;

import java.awt.Window;

import javax.swing.JDialog;
import javax.swing.JOptionPane;
import javax.swing.JTextField;

import app.locale.Localizer;

/**
 * Modal dialog showing a text that can be selected and copied (the chooser's Edit shows the
 * item's XML path with it). It is shown by the constructor, which returns once it is closed.
 */
final class MessageDialog extends JOptionPane {

	MessageDialog(Window owner, String message) {
		super();
		// A null message shows as "null".
		JTextField field = new JTextField(String.valueOf(message));
		field.setEditable(false);
		setMessage(field);
		JDialog dialog = createDialog(owner, Localizer.getInstance().getBundle().getString("buttonEdit"));
		dialog.setVisible(true);
		dialog.dispose();
	}
}
