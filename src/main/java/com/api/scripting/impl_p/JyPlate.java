/*
 * Adds plate-specific physical values (bottom thickness, plate height and well volume) to the
 * device wrapper it extends, and prints the plate as an XML-like tag through Debug.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.config.devicemanager.Plate;
import com.api.framework.util.Debug;
import com.api.scripting.IJyPlate;
import com.api.scripting.IJyWell;

public class JyPlate extends JyDevice implements IJyPlate {
	/**
	 * Holds the same object passed to super, typed as Plate so the plate-specific getters can
	 * reach it.
	 */
	Plate m_Plate = null;

	// Methods

	public JyPlate(Plate p) {
		super(p);

		m_Plate = p;
	}

	// API

	@Override
	public double getThickness() {
		return m_Plate.getBottomThickness_um();
	}

	@Override
	public double getPlateHeight() {
		return m_Plate.getPlateHeight_mm();
	}

	@Override
	public double getWellVolume() {
		return m_Plate.getWellVolume_ul();
	}

	@Override
	public void print(int tab) {
		// Units are appended to each value in the tag: thickness in um, lengths in mm and volume
		// in ul.
		Debug.info("<Plate Name=\"" + getName() + "\" Version=\"" + getVersion() + "\" Rows=\"" + getRows() + "\" Columns=\"" + getColumns() + "\" InterfaceType=\"" + getSubstrateMaterial() + "\""
				+ " Thickness=\"" + getThickness() + "um\" BottomHeight=\"" + getBottomHeight() + "mm\" WellShape=\"" + getWellShape() + "\" WellSize=\"" + getWellSize() + "mm\" WellVolume=\""
				+ getWellVolume() + "ul\" WellSpacingHorizontal=\"" + getWellSpacingHorizontal() + "mm\" WellSpacingVertical=\"" + getWellSpacingVertical() + "mm\" TopLeftWellCenterOffsetHorizontal=\""
				+ getTopLeftWellCenterOffsetHorizontal() + "mm\" TopLeftWellCenterOffsetVertical=\"" + getTopLeftWellCenterOffsetVertical() + "mm\" PlateHeight=\"" + getPlateHeight() + "mm\">");

		Debug.info("<WellMap>");

		int count = 0;
		// Prints at most four wells, taken in the well map's iteration order and indented by
		// eight.
		for (IJyWell well : getWellMap().values()) {
			if (count > 3)
				break;
			well.print(tab + 8);
			count++;
		}
		Debug.info("</WellMap>");

		Debug.info("</Plate>");
	}
}
