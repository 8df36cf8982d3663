/*
 * Accepts every item, so only the folder and favourites rules of the base class apply.
 */
package app.ui.dialog;

import app.menu.ConfigSource;

/**
 * Item provider without type, size or engine filters.
 */
final class UnfilteredItemProvider extends ItemProvider {

	UnfilteredItemProvider(ConfigSource configSource) {
		super(configSource);
	}

	@Override
	final boolean accept(Airport item) {
		return true;
	}
}
