/*
 * Lazily created single dialog that copies a user-chosen file into the current helicopter's model
 * folder and then reloads that helicopter. Everything it needs comes from the owning MainWindow:
 * the helicopter path, the settings that remember the chooser folder, the player's flight model
 * that names the target file, and the reload call. A missing window or helicopter, a cancelled
 * chooser or a failed copy each end the call early. Only a successful copy triggers the reload.
 */
package app.physics;

import java.awt.Frame;
import java.io.File;

import javax.swing.JFileChooser;

import app.dialog.ErrorDialog;
import app.dialog.FileTools;
import app.locale.Localizer;
import app.menu.MainWindow;
import app.paths.ResourcePaths;
import app.zaldetro.FlightModel;

/**
 * Imports a settings file (such as the stabilisation system's parameter file) into the folder of
 * the current helicopter, under the name its settings give (StabilisationFile). The file chooser starts in ApplicationSettings.getVBarPath(), which then
 * remembers the folder chosen; after the copy the helicopter is loaded again so its model reads
 * the imported file.
 */
public final class ImportDialog {

	private static ImportDialog instance = null;

	private ImportDialog() {
	}

	public static ImportDialog getInstance() {
		if (instance == null) {
			instance = new ImportDialog();
		}
		return instance;
	}

	/** Shows the file chooser (modal) and imports the chosen file; does nothing on cancel. */
	public final void show(Frame owner) {
		// Any other owner is ignored without a message, since the path, settings and reload all
		// live on MainWindow.
		if (!(owner instanceof MainWindow)) {
			return;
		}
		MainWindow window = (MainWindow) owner;
		String heliPath = window.getContext().getHelicopterPath();
		// With no helicopter loaded there is no folder to import into.
		if (heliPath == null) {
			return;
		}
		JFileChooser chooser = new JFileChooser(window.getSettings().getVBarPath());
		chooser.setDialogTitle(Localizer.getInstance().getBundle().getString("importVstabi"));
		// Cancel or an empty selection returns before the remembered folder is changed.
		if (chooser.showOpenDialog(owner) != JFileChooser.APPROVE_OPTION || chooser.getSelectedFile() == null) {
			return;
		}
		File source = chooser.getSelectedFile();
		// The folder is stored before the copy, so it is remembered even when the copy then fails.
		window.getSettings().setVBarPath(source.getParentFile().getAbsolutePath());
		// The player's physics body must be a FlightModel; any other type fails this cast with a
		// ClassCastException.
		String name = ((FlightModel) window.getContext().getPlayerObject().getPhysicsBody()).getStabilisationFile();
		// The three parts are joined by plain concatenation, with no separator added between them.
		String target = ResourcePaths.getModelsPath() + ResourcePaths.getParentDirectory(heliPath) + name;
		try {
			FileTools.copyFile(source.getAbsolutePath(), target);
		} catch (Exception ex) {
			// Any copy failure is shown to the user and the reload is skipped, so the running
			// model keeps its old file.
			new ErrorDialog(owner, "Cannot import " + source.getName() + ": " + ex.getMessage());
			return;
		}
		window.loadHelicopter(heliPath);
	}
}
