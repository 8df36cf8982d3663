/*
 * Reads the info panel's current item when clicked and hands its address to the browser launcher;
 * does nothing when no item or no address is shown.
 */
package app.ui.dialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import utils.BrowserLaunch;

/**
 * Opens the web address of the item shown in the chooser's info panel in the browser.
 */
final class AddressActionListener implements ActionListener {

	private SkyBoxChooserDialog dialog;

	AddressActionListener(SkyBoxChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent e) {
		Airport airport = dialog.infoPanel.getAirport();
		if (airport != null && airport.getAddress() != null) {
			BrowserLaunch.openURL(airport.getAddress());
		}
	}
}
