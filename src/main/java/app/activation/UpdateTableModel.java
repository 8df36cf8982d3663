/*
 * A table model whose rows grow on demand: setValueAt appends empty rows until the addressed row
 * exists. For each new row it records whether loading was on at that moment. Row data and these
 * remote flags are guarded by the model's monitor, because a loader thread writes cells while the
 * event thread reads them. Change notification always reaches listeners on the event thread.
 */
package app.activation;

import java.awt.EventQueue;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * The update table: 0 download (ticked = update), 1 name, 2 remote version, 3 local version,
 * 4 installed, 5 outdated (the last two only while the dialog checks them). A row exists once a
 * cell of it is written; rows written after setLoading(true) are remote items, whose download box
 * can be ticked, rows written after setLoading(false) are local items only.
 */
final class UpdateTableModel extends AbstractTableModel {
	private static final String[] COLUMNS = { "Update", "Name", "Remote version", "Local version", "Installed", "Outdated" };

	private final UpdateDialog dialog;
	private final Vector<Object[]> rows = new Vector<Object[]>();
	private final Vector<Boolean> remote = new Vector<Boolean>();
	private boolean loading;

	/** The filled rows. */
	int rowCount;

	UpdateTableModel(UpdateDialog dialog) {
		this.dialog = dialog;
	}

	final synchronized void setLoading(boolean loading) {
		this.loading = loading;
	}

	public final synchronized int getRowCount() {
		return rowCount;
	}

	public final int getColumnCount() {
		// The column count follows the dialog's flags. With both off there are 4 columns, with
		// only checkInstalled there are 5, and with checkOutdated there are 6 whatever
		// checkInstalled is.
		return dialog.checkOutdated ? 6 : dialog.checkInstalled ? 5 : 4;
	}

	public final String getColumnName(int column) {
		return COLUMNS[column];
	}

	public final Class getColumnClass(int column) {
		return column == 0 || column >= 4 ? Boolean.class : String.class;
	}

	public final synchronized boolean isCellEditable(int row, int column) {
		// Column 0 is editable only for rows created while loading was true; that flag was fixed
		// when the row was appended and does not change later.
		return column == 0 ? remote.get(row) : column == 4 ? dialog.checkInstalled : column == 5 && dialog.checkOutdated;
	}

	public final synchronized Object getValueAt(int row, int column) {
		// Rows not yet created read as null instead of throwing.
		return row < rowCount ? rows.get(row)[column] : null;
	}

	public final void setValueAt(Object value, int row, int column) {
		synchronized (this) {
			while (rowCount <= row) {
				rows.add(new Object[COLUMNS.length]);
				remote.add(loading);
				rowCount++;
			}
			// Rows skipped over by the loop above stay all-null until their own cells are written.
			rows.get(row)[column] = value;
		}
		// Swing listeners must be told on the event thread, so a write from the loader thread
		// posts the notification there instead of firing it directly.
		if (EventQueue.isDispatchThread()) {
			fireTableDataChanged();
		} else {
			EventQueue.invokeLater(this::fireTableDataChanged);
		}
	}
}
