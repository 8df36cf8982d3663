/*
 * Keeps the folder and favourites settings; getItems walks the entries in order and builds a fresh
 * array of items each call, with the subclass's accept as the last test.
 */
package app.ui.dialog;

import java.util.Vector;

import app.activation.HelicopterEntry;
import app.menu.ConfigSource;

/**
 * Turns the entries of a content list into the chooser's items: those of the current folder
 * (before any setFolder, the folder of the first entry, which is the combo's first folder), only
 * favourites if asked, and only those the subclass accepts.
 */
abstract class ItemProvider {

	protected ConfigSource configSource;

	private String folder = null;

	private boolean favoritesOnly = false;

	ItemProvider(ConfigSource configSource) {
		this.configSource = configSource;
	}

	final void setFolder(String folder) {
		this.folder = folder;
	}

	final void setFavoritesOnly(boolean favoritesOnly) {
		this.favoritesOnly = favoritesOnly;
	}

	final Airport[] getItems(Vector entries) {
		Vector<Airport> items = new Vector<Airport>();
		String current = folder;
		for (int i = 0; i < entries.size(); i++) {
			HelicopterEntry entry = (HelicopterEntry) entries.get(i);
			// With no folder set, the first entry's folder is adopted for this call only; the
			// field stays null.
			if (current == null) {
				current = entry.getFolder();
			}
			if (!entry.getFolder().equals(current)) {
				continue;
			}
			// Without a config source no entry counts as a favourite, so favourites-only gives an
			// empty list.
			if (favoritesOnly && (configSource == null || !configSource.isFavorite(entry.getFileName()))) {
				continue;
			}
			// Builds the item, reading its XML, before accept so filters can read its values.
			Airport item = new Airport(entry);
			if (accept(item)) {
				items.add(item);
			}
		}
		return items.toArray(new Airport[items.size()]);
	}

	/** Whether the item passes this provider's filters. */
	abstract boolean accept(Airport item);
}
