/*
 * Keeps the preview image, the info panel, the side panel's buttons and its status label in step
 * with the airport chosen in a JList. The choice can come from a direct call to selectIndex or
 * from a list selection event. Both paths share lastIndex, so an airport that is already shown is
 * skipped, unless selectIndex is forced. A negative index, or any exception while loading, clears
 * the preview, the info panel and the buttons, and resets lastIndex to -1.
 */
package app.ui.dialog;

import java.util.ResourceBundle;

import javax.swing.JList;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import app.paths.ModelCatalog;

final class AirportSelectionHandler implements ListSelectionListener {
	
	private PreviewPanel preview;
	private JList list;
	private AirportInfoPanel infoPanel;
	private SkyBoxChooserDialog sidePanel;
	/**
	 * Index of the airport now shown, or -1 when nothing is shown. It is assigned before loading
	 * starts, and the catch blocks put it back to -1, so the same index can be tried again after a
	 * failure.
	 */
	private int lastIndex;
	private ResourceBundle bundle;
	
	public AirportSelectionHandler(JList list, PreviewPanel preview, AirportInfoPanel infoPanel, SkyBoxChooserDialog sidePanel, ResourceBundle bundle) {
		this.list = list;
		this.preview = preview;
		this.infoPanel = infoPanel;
		this.sidePanel = sidePanel;
		lastIndex=-1;
		this.bundle = bundle;
	}
	
	//select the airport at the given list index; an unchanged index is only reloaded when forced, otherwise the selection is cleared
	public final void selectIndex(int index, boolean forced) {		
		try {
			// An unchanged index without forced falls to the else branch and clears the display.
			// For example, lastIndex 3 with selectIndex(3, false) clears the views instead of
			// keeping them.
			if (index>=0 && (index!=lastIndex || forced)) {
				lastIndex = index;
				preview.loadImage(((Airport)(list.getModel().getElementAt(index))).getImagePath());
				infoPanel.setAirport(((Airport)(list.getModel().getElementAt(index))));
				// The buttons are enabled only when ModelCatalog.selectModelFromPath returns true
				// for the airport's model path.
				sidePanel.setButtonsEnabled(ModelCatalog.selectModelFromPath(((Airport)(list.getModel().getElementAt(index))).getModelPath()));
				// The status label may not exist yet, so it is null-checked before each write.
				if (sidePanel.statusLabel != null) {
					if (((Airport)(list.getModel().getElementAt(index))).hasCrashObjects()) {
						sidePanel.statusLabel.setText("   "+bundle.getString("airportType")+": "+((Airport)(list.getModel().getElementAt(index))).getType()+" "+bundle.getString("withCrashObjects"));	
					}
					else { 
						sidePanel.statusLabel.setText("   "+bundle.getString("airportType")+": "+((Airport)(list.getModel().getElementAt(index))).getType());	
					}
				}
			}
			else {
				preview.loadImage(null);
				infoPanel.setAirport(null);
				sidePanel.setButtonsEnabled(false);
				lastIndex=-1;
				if (sidePanel.statusLabel == null) return;
				sidePanel.statusLabel.setText("");	
			}
		}
		catch (Exception e) {
			preview.loadImage(null);
			infoPanel.setAirport(null);
			sidePanel.setButtonsEnabled(false);
			lastIndex = -1;
		}
	}
	
	//select an airport from the list
	public final void valueChanged(ListSelectionEvent e) {
		// Events that leave the selected index unchanged are ignored. This also skips an index
		// that selectIndex has already loaded.
		if (list.getSelectedIndex()==lastIndex) return;			
		lastIndex = list.getSelectedIndex();
		try {
			if (list.getSelectedIndex()>=0) {
				preview.loadImage(((Airport)(list.getSelectedValue())).getImagePath());
				infoPanel.setAirport(((Airport)(list.getSelectedValue())));
				sidePanel.setButtonsEnabled(ModelCatalog.selectModelFromPath(((Airport)(list.getSelectedValue())).getModelPath()));
				if (sidePanel.statusLabel != null) {
					if (((Airport)(list.getSelectedValue())).hasCrashObjects()) {
						sidePanel.statusLabel.setText("   "+bundle.getString("airportType")+": "+((Airport)(list.getSelectedValue())).getType()+" "+bundle.getString("withCrashObjects"));
								
					}
					else {
						sidePanel.statusLabel.setText("   "+bundle.getString("airportType")+": "+((Airport)(list.getSelectedValue())).getType());
					}
				}
			}
			else {
				preview.loadImage(null);
				infoPanel.setAirport(null);
				sidePanel.setButtonsEnabled(false);
				lastIndex = -1;
				if (sidePanel.statusLabel == null) return;
				sidePanel.statusLabel.setText("");
			}
		}
		catch (Exception exception) {
			preview.loadImage(null);
			infoPanel.setAirport(null);
			sidePanel.setButtonsEnabled(false);
			lastIndex = -1;
		}	
	}

}
