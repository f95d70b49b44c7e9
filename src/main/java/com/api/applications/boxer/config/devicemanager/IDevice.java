/*
 * Declares what the program needs to know about a plate-like device beyond its protocol-parameter
 * role. This covers its name, label and version, its grid of rows and columns, the shape, size and
 * spacing of its wells, and the offset of the top-left well centre. It also covers bottom geometry
 * and material and its configuration file. Most numeric properties come with a separate String
 * label property that holds display text for that value; Plate, for example, sets the well width
 * label to "Well width". Plate implements the two calculated methods at the end from the bottom
 * height, bottom thickness and refractive index.
 */
package com.api.applications.boxer.config.devicemanager;

import com.api.applications.boxer.data.protocoldesign.IProtocolParameter;
import com.api.icsconnector.data.WellInfo;

import java.util.HashMap;

/**
 * The <code> IDevice </code> interface describes information about a device type.
 *
 */
public interface IDevice extends IProtocolParameter {
    
    public String getName();

	public void setName(String name);

	public String getLabel();

	public void setLabel(String label);

	public String getVersion();

	public void setVersion(String version);

	public int getRows();

	public void setRows(int rows);

	public int getColumns();

	public void setColumns(int columns);

	public String getRowsLabel();

	public void setRowsLabel(String rowsLabel);

	public double getTopLeftWellCenterOffsetHorizontal_MM();

	public void setTopLeftWellCenterOffsetHorizontal_MM(
			double topLeftWellCenterOffsetHorizontal_MM);

	public double getTopLeftWellCenterOffsetVertical_MM();

	public void setTopLeftWellCenterOffsetVertical_MM(double topLeftWellCenterOffsetVertical_MM);

	public String getTopLeftWellCenterOffsetLabel();

	public void setTopLeftWellCenterOffsetLabel(String topLeftWellCenterOffsetLabel);

	/**
	 * Only a getter is declared, so callers receive the map of WellInfo entries keyed by String
	 * rather than replace it.
	 */
	public HashMap<String, WellInfo> getWellMap();

	public String getWellParametersShape();

	public void setWellParametersShape(String wellParametersShape);

	public double getWellParametersWidth_MM();

	public void setWellParametersWidth_MM(double wellParametersWidth_MM);

	public double getWellParametersHeight_MM();

	public void setWellParametersHeight_MM(double wellParametersHeight_MM);

	public double getWellSpacingHorizontal_MM();

	public void setWellSpacingHorizontal_MM(double wellSpacingHorizontal_MM);

	public double getWellSpacingVertical_MM();

	public void setWellSpacingVertical_MM(double wellSpacingVertical_MM);

	public String getWellParametersShapeLabel();

	public void setWellParametersShapeLabel(String wellParametersShapeLabel);

	public String getWellParametersWidthLabel();

	public void setWellParametersWidthLabel(String wellParametersWidthLabel);

	public String getWellParametersHeightLabel();

	public void setWellParametersHeightLabel(String wellParametersHeightLabel);

	public String getWellSpacingLabel();

	public void setWellSpacingLabel(String wellSpacingLabel);
	
	public boolean isLocal();
	
	public void setLocal(boolean isLocal);

	public String getSubstrateMaterial();

	public void setSubstrateMaterial(String substrateMaterial);

	/**
	 * Read-only here; Plate divides the bottom thickness by this value in both calculated methods.
	 */
	public double getRefractiveIndex();

	public double getBottomHeight_mm();
	
	/**
	 * The bottom height is exposed in both millimetres and micrometres, each with its own setter.
	 */
	public double getBottomHeight_um();

	public void setBottomHeight_mm(double bottomHeight_mm);
	
	public void setBottomHeight_um(double bottomHeight_um);

	public String getBottomHeightLabel();

	public void setBottomHeightLabel(String bottomHeightLabel);

	public double getBottomHeightVariability_um();

	public void setBottomHeightVariability_um(double bottomHeightVariability_um);

	public void setBottomHeightVariabilityLabel(String bottomHeightVariabilityLabel);

	public String getBottomHeightVariabilityLabel();

	/**
	 * No setter is declared here; Plate adds setBottomThickness_um.
	 */
	public double getBottomThickness_um();
	
    public String getFileConfiguration();
    
    public void setFileConfiguration(String fileConfiguration);   
 
    public double calculateNominalFocus_um();
    
    public double getOpticalBottomThickness_um();

}
