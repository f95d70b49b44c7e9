/*
 * A JTable for analysis parameters that chooses a cell editor for each cell from the type of the
 * value in the model. This lets one column mix wavelength, choice, whole-number, decimal and text
 * parameters. Rows can be sorted by clicking headers, and the first model column never gets an
 * editor.
 */
package com.api.applications.boxer.ui.analysis;

import com.api.scripting.IJyAnalysis;
import com.api.scripting.impl.JyEnumerationParameter;
import com.api.scripting.impl.JyWavelengthParameter;

import java.awt.Insets;

import javax.swing.DefaultCellEditor;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableModel;

public class AnalysisParameterTable extends JTable {

	private IJyAnalysis.Mode m_Mode;

	public AnalysisParameterTable(TableModel model, IJyAnalysis.Mode m_Mode) {
		super(model);
		this.m_Mode = m_Mode;
		this.setAutoCreateRowSorter(true);
		this.setRowHeight(26);
		this.createDefaultEditors();
	}

	@Override
	public TableCellEditor getCellEditor(int row, int column) {
		TableCellEditor editor = null;

		//	The view may be sorted or reordered, so the parameter value
		//	is looked up at the corresponding model indices.
		int modelRow = convertRowIndexToModel(row);
		// The column is converted too, so the check below still finds the first model column after
		// the user drags columns around.
		int modelColumn = convertColumnIndexToModel(column);

		// Returning null for model column 0 leaves it with no editor, so JTable declines to edit
		// it at any view position.
		if (modelColumn == 0){
			return editor;
		}

		Object value = getModel().getValueAt(modelRow, modelColumn);

		if (value instanceof JyWavelengthParameter) {
			JyWavelengthParameter p = (JyWavelengthParameter)value;
			editor = new WavelengthEditor(p.getSettings(), p.getAllowNull());
		}
		else if (value instanceof JyEnumerationParameter) {
			JyEnumerationParameter p = (JyEnumerationParameter)value;
			editor = new EnumerationEditor(p.getChoices());
		}
		else if (value instanceof Integer) {
			// The integer editor gets the full int range, so only the type is checked, not the
			// size.
			editor = new IntegerEditor(Integer.MIN_VALUE, Integer.MAX_VALUE);
		}
		else if (value instanceof Double) {
			// -Double.MAX_VALUE is the most negative finite double, so any finite value passes the
			// range check.
			editor = new NumberEditor(-Double.MAX_VALUE, Double.MAX_VALUE);
		}
		else if (value instanceof String) {
			JTextField tf = new JTextField();
		    tf.setMargin(new Insets(0,0,0,0));
			editor = new DefaultCellEditor(tf);
		}
		else {
			// Any other type, such as a Boolean, falls back to JTable's default editor for the
			// column class.
			editor = super.getCellEditor(row, column);
		}
		return editor;
	}
}
