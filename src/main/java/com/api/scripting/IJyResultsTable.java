/*
 * Tabular analysis results addressed by row and column index, with named columns.
 */
package com.api.scripting;

public interface IJyResultsTable {
	
	int getNumRows();
	int getNumCols();

	Object getDataAt(int row, int col);

	String getColName(int col);
}
