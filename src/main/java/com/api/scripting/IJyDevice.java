/*
 * Describes a sample holder's geometry: the well grid in rows and columns, substrate and bottom
 * properties, well shape, size and spacing, the top-left well center offset, and its wells in a
 * map keyed by string. IJyPlate and IJySlide extend it with plate height, well volume and cover
 * slip details.
 */
package com.api.scripting;

import java.util.HashMap;

public interface IJyDevice {
    // ********************************************************************************
    // Plate Definition
    // ********************************************************************************
    
    String getName();
    
    String getVersion();
    
    int getRows();
    
    int getColumns();
    
	String getSubstrateMaterial();
	
	double getThickness();
	
	double getBottomHeight();
	
	double getBottomHeightVariability();
	
	String getWellShape();
	
	double getWellSize();
	
	double getWellSpacingHorizontal();
	
	double getWellSpacingVertical();
	
	double getTopLeftWellCenterOffsetHorizontal();
	
	double getTopLeftWellCenterOffsetVertical();
	
	HashMap<String, IJyWell> getWellMap();
		
    void print(int indent);
}
