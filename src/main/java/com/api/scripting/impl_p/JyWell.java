/*
 * Adapts a WellInfo record to the scripting well interface, passing nearly every getter straight
 * through to it, including the hit test isInsideWell. Positions, spacings and internal sizes come
 * from WellInfo's micrometre getters. The well is never reported as a control well. print logs all
 * values as one self-closing XML-like element through Debug.info.
 */
package com.api.scripting.impl_p;

import com.api.framework.util.Debug;
import com.api.icsconnector.data.WellInfo;
import com.api.scripting.IJyWell;

public class JyWell implements IJyWell {

	/**
	 * Set once and never checked for null, so a null WellInfo fails only when a getter is first
	 * called.
	 */
	final WellInfo m_WellInfo;

	public JyWell(WellInfo wellInfo) {

		m_WellInfo = wellInfo;
	}

	// --- IJyWell ---- //

	@Override
	public double getDefaultCenterPositionX() {

		// Nominal centre, as opposed to the current centre that getCenterPositionX returns.
		return m_WellInfo.getNominalCenterPositionX_um();
	}

	@Override
	public double getDefaultCenterPositionY() {

		return m_WellInfo.getNominalCenterPositionY_um();
	}

	@Override
	public double getCenterPositionX() {

		return m_WellInfo.getCenterPositionX_um();
	}

	@Override
	public double getCenterPositionY() {

		return m_WellInfo.getCenterPositionY_um();
	}

	@Override
	public double getExternalWidth() {

		// External width and height are the well spacing values rather than sizes of the well
		// itself; the internal sizes come from separate getters.
		return m_WellInfo.getWellSpacingX_um();
	}

	@Override
	public double getExternalHeight() {

		return m_WellInfo.getWellSpacingY_um();
	}

	@Override
	public int getRowIndex() {

		return m_WellInfo.getWellRow();
	}

	@Override
	public int getColumnIndex() {

		return m_WellInfo.getWellCol();
	}

	@Override
	public String getID() {

		return m_WellInfo.getWellID();
	}

	@Override
	public String getLabel() {

		return m_WellInfo.getGEWellLabel();
	}

	@Override
	public int getShape() {

		return m_WellInfo.getWellShape();
	}

	@Override
	public boolean isInsideWell(double locationX_um, double locationY_um) {

		return m_WellInfo.isInsideWell(locationX_um, locationY_um);
	}

	@Override
	public double getInternalWidth() {

		return m_WellInfo.getInternalWellWidth_um();
	}

	@Override
	public double getInternalHeight() {

		return m_WellInfo.getInternalWellHeight_um();
	}

	@Override
	public boolean isControlWell() {

		return false;
	}

	@Override
	public void print(int level) {

		Debug.info("<Well ID=\"" + getID() + "\" Label=\"" + getLabel() + "\" RowIndex=\"" + getRowIndex() + "\" ColumnIndex=\"" + getColumnIndex()
				+ "\" Shape=\"" + getShape() + "\" DefaultCenterPositionX=\"" + getDefaultCenterPositionX() + "mm\" DefaultCenterPositionY=\""
				+ getDefaultCenterPositionY() + "mm\" CenterPositionX=\"" + getCenterPositionX() + "mm\" CenterPositionY=\"" + getCenterPositionY()
				+ "mm\" ExternalWidth=\"" + getExternalWidth() + "mm\" ExternalHeight=\"" + getExternalHeight() + "mm\" InternalWidth=\""
				+ getInternalWidth() + "mm\" InternalHeight=\"" + getInternalHeight() + "mm\"/>");
	}
}
