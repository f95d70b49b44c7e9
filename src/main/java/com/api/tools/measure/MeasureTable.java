package com.api.tools.measure;

import com.api.framework.table.ColoredLineTable;

import javax.swing.ListSelectionModel;

/**
 * The table component specific to the measurement tool.
 */
public class MeasureTable extends ColoredLineTable
{
	/**
	 * Initializes the measurement tool table.
	 * 
	 * @param model The measurement data model this table is associated with.
	 */
	public MeasureTable(MeasureModel model)
	{
		super(model);
		// Together with single selection, a click selects exactly one whole row and never an
		// individual cell.
		setColumnSelectionAllowed(false);
		setShowGrid(true);
		setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
	}
}
