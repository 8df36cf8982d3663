package app.dialog;

import java.awt.Component;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

/**
 * Simple error message dialog.
 *
 **/
public final class ErrorDialog extends JOptionPane
{
	/**
	 * Creates a new instance of a modal error dialog with the specified message.
	 * 
	 * @param parent the parent component.
	 * @param message message to be shown.
	 */
	public ErrorDialog( Component parent, String message )
	{
		super();
		
		super.setMessage( message );
		
		// createDialog returns a modal dialog centred on the parent, so setVisible below blocks
		// until the user closes it.
		JDialog dialog = super.createDialog( parent, "Error" );
		dialog.setAlwaysOnTop( true );
		// The fixed screen position replaces the centring on the parent done by createDialog.
		dialog.setLocation( 200, 200 );
		dialog.setVisible( true );
	}

	/**
	 * Creates a new instance of a error dialog with the specified message. The dialog
	 * may be either modal or non-modal.
	 * 
	 * @param parent the parent component.
	 * @param  message message to be shown.
	 * @param  modal true to create a modal dialog, false for a non-modal.
	 */
	public ErrorDialog( Component parent, String message, boolean modal )
	{
		super();

		super.setMessage( message );
		
		JDialog dialog = super.createDialog( parent, "Error" );
		// With false, setVisible returns at once and the constructor ends while the dialog stays
		// open.
		dialog.setModal( modal );
		dialog.setAlwaysOnTop( true );
		dialog.setVisible( true );
	}
}
