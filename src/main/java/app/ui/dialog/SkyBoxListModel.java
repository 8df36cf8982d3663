/*
 * Reads the dialog's items array on every call, so it shows whichever array the dialog holds; a
 * null array counts as empty.
 */
package app.ui.dialog;

import javax.swing.AbstractListModel;

/**
 * List model reading the chooser's current items.
 */
final class SkyBoxListModel extends AbstractListModel {

	private SkyBoxChooserDialog dialog;

	SkyBoxListModel(SkyBoxChooserDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final int getSize() {
		return dialog.items == null ? 0 : dialog.items.length;
	}

	@Override
	public final Object getElementAt(int index) {
		return dialog.items[index];
	}
}
