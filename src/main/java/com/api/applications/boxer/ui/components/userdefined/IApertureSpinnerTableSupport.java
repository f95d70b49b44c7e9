/*
 * Row-indexed reads and writes of aperture settings, filter names and lock state for an aperture
 * spinner inside a table.
 */
package com.api.applications.boxer.ui.components.userdefined;

/**
 *  Supporting methods for the Aperture Spinner.
 */
public interface IApertureSpinnerTableSupport {

	Boolean isUILocked();
	Boolean isEdgeConfocalMode(int row);
	Boolean isOpenAperture(int row);
	String getExFilterName(int row);
	Double getAperture(int row);
	int getSelectedRow();
	void setAperture(int row, Double d);
}
