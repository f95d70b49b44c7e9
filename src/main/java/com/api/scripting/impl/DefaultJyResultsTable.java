/*
 * Read-only snapshot of a results table. It copies the column names and the row list when
 * constructed, sorts the rows by the text of their first cell, and returns cells only within the
 * table's bounds.
 */
package com.api.scripting.impl;

import com.api.scripting.IJyResultsTable;

import java.util.Collections;
import java.util.Comparator;
import java.util.Vector;

public class DefaultJyResultsTable implements IJyResultsTable
{
	Vector<Vector<Object>>	m_Data		= null;
    private Vector<String> m_Columns;

	public DefaultJyResultsTable(Vector<String> colNames, Vector<Vector<Object>> data)
	{
		m_Columns = (Vector<String>)colNames.clone();
		// Only the outer vectors are copied, so the row vectors are still shared with the caller.
		m_Data = (Vector<Vector<Object>>)data.clone();

		// The sort is by text, so first cells "B2", "A10" and "A2" come out as "A10", "A2", "B2";
		// an empty row sorts as "".
		Collections.sort(m_Data, new Comparer());
	}

	public int getNumRows()
	{
		return m_Data.size();
	}

	public int getNumCols()
	{
		// The column count comes from the first row, not from the column names, and it is 0 when
		// there are no rows.
		return getNumRows() > 0 ? m_Data.get(0).size() : 0;
	}

	public String getColName(int col)
	{
		return m_Columns.get(col);
	}

	public Object getDataAt(int row, int col)
	{
		Object ret = null;

		// Out-of-range positions return null instead of throwing; getColName does not check its
		// index.
		if( row < 0 || col < 0 || row >= getNumRows() || col >= getNumCols() )
			ret = null;
		else
			ret = m_Data.get(row).get(col);

		return ret;
	}

    private class Comparer implements Comparator<Vector<Object>>
    {
        public int compare (Vector<Object> v1, Vector<Object> v2) {

            return (v1.size() > 0 ? v1.get(0).toString() : "").compareTo(v2.size() > 0 ? v2.get(0).toString() : "");
        }
    }
}
