package app.dialog;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Information dialog.
 *
 **/
public final class InfoDialog extends JOptionPane
{
	/**
	 * Creates a new information dialog with the specified message and shows it.
	 * 
	 * @param parent the parent component.
	 * @param message message to be shown.
	 */
	public InfoDialog( Component parent, String message )
	{
		// Passing true shows the dialog at once, and the constructor blocks until the user closes
		// it.
		this( parent, message, true );
	}

	/**
	 * Creates a new information dialog with the specified message.
	 * 
	 * @param  parent the parent component.
	 * @param  message message to be shown.
	 * @param  visible true to show the dialog right away, false to leave it hidden.
	 */
	public InfoDialog( Component parent, String message, boolean visible )
	{
		super();

		super.setMessage( message );
		
		JDialog dialog = super.createDialog( parent, "Information" );
		// JOptionPane.createDialog returns a modal dialog, so true blocks here until it closes.
		// False builds the dialog but never shows it.
		dialog.setVisible( visible );
	}
}
