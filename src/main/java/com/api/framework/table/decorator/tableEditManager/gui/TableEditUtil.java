package com.api.framework.table.decorator.tableEditManager.gui;

import com.api.framework.table.decorator.tableEditManager.TableEditModel;

import javax.swing.JTable;
import javax.swing.table.TableModel;

/**
 * A simple utility class for helping with the editable model.
 */
public final class TableEditUtil {

	private TableEditUtil() {
	}

	/**
	 * Adds edit management to a JTable and returns a reference to the installed
	 * model. This is method basically installs a TableEditModel and provided as a
	 * convenience.
	 *
	 * @param table
	 *          the JTable whose model which needs editing management
	 * @param editable
	 *          specifies whether the table is editable
	 * @return a reference to the TableEditModel wrapped around the preexisting
	 *         table model
	 */
	public static TableEditModel installEditManagement(JTable table,boolean editable) {
		// The JTable's current model becomes the wrapped data source. Afterwards the table shows
		// the TableEditModel, which passes reads and writes through to it. Change editability
		// through the returned model.
		TableModel existing = table.getModel();
		TableEditModel newModel = new TableEditModel(existing);
		newModel.setEditable(editable);
		table.setModel(newModel);
		return newModel;
	}
}
