/*
 * Keeps the item shown and, on each setAirport, refills the read-only wrapped text area and
 * updates the address button that the caller created and owns. A null item clears the text and
 * disables the button.
 */
package app.ui.dialog;

import java.awt.BorderLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import app.locale.Localizer;

/**
 * Shows the comment of the chosen item in the language's comment style (falling back to the
 * default style) and labels the web-address button with the item's address, enabled only when
 * there is one.
 */
final class AirportInfoPanel extends JPanel {

	private JButton addressButton;

	private String commentStyle;

	private String defaultComment;

	private JTextArea commentArea;

	private Airport airport = null;

	AirportInfoPanel(JButton addressButton, String commentStyle, String defaultComment) {
		this.addressButton = addressButton;
		this.commentStyle = commentStyle;
		this.defaultComment = defaultComment;
		commentArea = new JTextArea();
		commentArea.setEditable(false);
		commentArea.setLineWrap(true);
		commentArea.setWrapStyleWord(true);
		setLayout(new BorderLayout());
		setBorder(BorderFactory.createTitledBorder(Localizer.getInstance().getBundle().getString("comment")));
		add(new JScrollPane(commentArea), BorderLayout.CENTER);
	}

	/**
	 * @param airport the item to show, or null to clear the panel
	 */
	final void setAirport(Airport airport) {
		this.airport = airport;
		String comment = null;
		String address = null;
		if (airport != null) {
			comment = airport.getComment(commentStyle);
			if (comment == null) {
				// Items without a comment in the language's style show the default style's text,
				// or nothing if that is missing too.
				comment = airport.getComment(defaultComment);
			}
			address = airport.getAddress();
		}
		commentArea.setText(comment == null ? "" : comment);
		// Scrolls back to the start so a long comment is shown from its first line.
		commentArea.setCaretPosition(0);
		if (address != null) {
			addressButton.setText(address);
			addressButton.setEnabled(true);
		} else {
			// No address leaves the button disabled, so its listener is not triggered.
			addressButton.setText(Localizer.getInstance().getBundle().getString("noAddress"));
			addressButton.setEnabled(false);
		}
	}

	/** The item shown, or null. */
	final Airport getAirport() {
		return airport;
	}
}
