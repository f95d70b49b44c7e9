/*
 * Describes one well: default and current center positions, external and internal width and
 * height, row and column index, ID, label, an integer shape code and a control-well flag.
 */
package com.api.scripting;

public interface IJyWell {
	// ********************************************************************************
	// Well definition
	// ********************************************************************************

	double getDefaultCenterPositionX();
	
	double getDefaultCenterPositionY();

	double getCenterPositionX();

	double getCenterPositionY();
	
	double getExternalWidth();

	double getExternalHeight();
	
	int getRowIndex();
	
	int getColumnIndex();
	
	String getID();
	
	String getLabel();
	
	int getShape();

	/**
	 * Tests whether an x, y position falls inside this well.
	 */
	boolean isInsideWell(double x, double y);
	
	double getInternalWidth();

	double getInternalHeight();
	
	boolean isControlWell();
	
	void print(int indent);
}
