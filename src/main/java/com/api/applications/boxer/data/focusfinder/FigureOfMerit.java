/*
 * Base for focus measures that map a stage Z position to a score, with subclasses adding one entry
 * per image in calculate. A repeated Z replaces the score but keeps its original place in the
 * insertion order.
 */
package com.api.applications.boxer.data.focusfinder;

import com.api.image.formats.ScannerImage;

import java.util.LinkedHashMap;

public abstract class FigureOfMerit {

	Boolean m_IsActive = false;
	LinkedHashMap< Double, Double > m_Data = new LinkedHashMap< Double, Double >();


	public LinkedHashMap< Double, Double > getData() {
		return m_Data;
	}


	public Boolean isActive() {
		return m_IsActive;
	}


	public void setActive( Boolean active ) {
		m_IsActive = active;
	}


	public void clearData(){
		m_Data.clear();
	}


	public abstract void calculate( ScannerImage si );

}
