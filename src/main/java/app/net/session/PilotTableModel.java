/*
 * Keeps DefaultTableModel's column and row storage but reports every cell as not editable, so a
 * JTable never opens an editor; code can still change values through the model.
 */
package app.net.session;

import javax.swing.table.DefaultTableModel;

/**
 * Table model whose cells cannot be edited.
 */
public final class PilotTableModel extends DefaultTableModel {

	public PilotTableModel(String[] columnNames, int rowCount) {
		super(columnNames, rowCount);
	}

	@Override
	public final boolean isCellEditable(int row, int column) {
		return false;
	}
}
