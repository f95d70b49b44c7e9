/*
 * Shows a parameter map as a two-column Swing table, with the key in column 0 and an editable
 * value in column 1. Rows are located by position in the map's entry set, so row order follows the
 * HashMap's iteration order. The change code resets to 0 on setParams and becomes the base code
 * plus one after any edit, so callers can poll it for unsaved changes.
 */
package com.api.applications.boxer.data.analysis;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

public class AnalysisParameterTableModel extends AbstractTableModel {

	private HashMap<String, Object> m_Data = null;
	private Vector<String> m_Columns = new Vector<String>();
	private int m_ChangeCode = 0;
	private int m_BaseCode = 3400;

	public AnalysisParameterTableModel(){

		m_Columns.add( "Parameter" );
		m_Columns.add( "Value" );
	}

	public int getChangeCode() {
		return m_ChangeCode;
	}
	public void setChangeCode(int changeCode){
		m_ChangeCode = changeCode;
	}

	public void setParams( HashMap<String, Object> data ){

		m_Data = data;
		m_ChangeCode = 0;

		fireTableDataChanged();
	}

	public HashMap<String, Object> getParams(){
		return m_Data;
	}

	public int getRowCount() {
		return m_Data.size();
	}

	public int getColumnCount() {
		return m_Columns.size();
	}

	public Object getValueAt(int rowIndex, int colIndex) {

		// Each lookup builds a fresh array of entries; row 2 picks the third entry in iteration
		// order.
		Map.Entry entry = (Map.Entry)m_Data.entrySet().toArray()[rowIndex];

		if( colIndex == 0 )
			return entry.getKey();
		else
			return entry.getValue();
	}

	public String getColumnName( int colIndex ){
		return m_Columns.elementAt( colIndex );
	}
	
	public boolean isCellEditable( int rowIndex, int colIndex ){
		
		if( colIndex != 1 ) return false;
			
		return true;
	}

	public void setValueAt( Object value, int rowIndex, int colIndex ){
	
		if( colIndex == 0 ) return;
		
		Map.Entry entry = (Map.Entry)m_Data.entrySet().toArray()[rowIndex];
		// The model keeps the caller's map itself rather than a copy, so the new value is written
		// straight into the map given to setParams.
		entry.setValue( value );
		
		// Mark the parameters as changed
		m_ChangeCode = m_BaseCode + 1; 
		
		fireTableCellUpdated( rowIndex, colIndex );
	}



}
