/*
 * Holds three filter values set by the chooser and checks each item's XML values against them in
 * accept, which the base class applies while building the items.
 */
package app.ui.dialog;

import app.menu.ConfigSource;

/**
 * Item provider with the helicopter filters: type (0 all, 1 scale, 2 trainer, 3 coax, 4 multi),
 * size (0 all, 1 small, 2 450, 3 500, 4 600, 5 700) and engine (0 all, 1 electric, 2 gasoline).
 * An item passes a filter that is not 0 only if its value equals the filter's.
 */
final class FilteredItemProvider extends ItemProvider {

	private int typeFilter = 0, sizeFilter = 0, engineFilter = 0;

	FilteredItemProvider(ConfigSource configSource) {
		super(configSource);
	}

	final void setTypeFilter(int filter) {
		typeFilter = filter;
	}

	final void setSizeFilter(int filter) {
		sizeFilter = filter;
	}

	final void setEngineFilter(int filter) {
		engineFilter = filter;
	}

	@Override
	final boolean accept(Airport item) {
		// E.g. type 2, size 0, engine 1 passes a trainer of any size with an electric engine, but
		// not an item of unknown type (0).
		return (typeFilter == 0 || item.getModelType() == typeFilter)
				&& (sizeFilter == 0 || item.getModelSize() == sizeFilter)
				&& (engineFilter == 0 || item.getEngineType() == engineFilter);
	}
}
