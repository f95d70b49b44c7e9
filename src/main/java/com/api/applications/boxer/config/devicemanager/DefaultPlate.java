/*
 * Builds a Plate with no acquisition protocol and fills in every geometric and material value of
 * one named 96-well plate through the ordinary setters.
 */
package com.api.applications.boxer.config.devicemanager;

import com.api.applications.boxer.data.protocoldesign.ProtocolConfigConstants;

import java.io.File;

/**
 * 
 * The <code>DefaultPlate</code> class is a <code>Plate</code> preset with default plate values.
 *
 */

public class DefaultPlate extends Plate {
	
	public DefaultPlate(){
		super(null);
		String plateName = "PE ViewPlate-96 6005182 96-well plate";
		setName(plateName);
		// The path joins the user repository folder, the plate name and the plate file suffix, so
		// it depends on the name set just above.
		setFileConfiguration(PlateConfig.getUserRepositoryPath() + File.separator + plateName + ProtocolConfigConstants.XPLT_SUFFIX);
		setPlateHeight_mm(14.6);
		setBottomThickness_um(720.0);
		setBottomHeight_mm(2.7);
		setBottomHeightVariability_um(0.0);
		setSubstrateMaterial("Plastic");
		setWellVolume_ul(360.0);
		// 8 rows by 12 columns give the 96 wells, spaced 9.0 mm apart both ways.
		setRows(8);
		setColumns(12);
		setWellParametersShape("Round");
		setWellParametersWidth_MM(6.5);
		setWellParametersHeight_MM(6.5);
		setTopLeftWellCenterOffsetHorizontal_MM(14.5);
		setTopLeftWellCenterOffsetVertical_MM(11.0);
		setWellSpacingHorizontal_MM(9.0);
		setWellSpacingVertical_MM(9.0);
	}
	
}
