/*
 * Holds where one source region of interest lands in a five-dimensional destination: the RoiBox
 * plus a channel index, a z-section index and a time point index. The constructor fills all four
 * values, and the setters replace them one at a time. isEqual matches two instances on the three
 * destination indexes alone.
 */
package com.api.image.formats.attributes;

import com.api.framework.geometry.RoiBox;

/**
 * Composite image attributes model: a source ROI domain together with the
 * destination channel, z-section and time point indexes.
 */
public class FiveDImageCompositeAttributes implements ICompositeImageAttributes {

	// ---------------------------------------------------------------------------------------------]

	public FiveDImageCompositeAttributes(RoiBox sourceRoi, int nDestChannelIndex, int nDestZIndex,
			int nDestTimePointIndex) {
		// The RoiBox reference is stored as given, not copied; null is accepted and later returned
		// as is.
		m_Roi = sourceRoi;

		// Target destination channel, z-section and time point dimension indexes
		m_DestChannelIndex = nDestChannelIndex;
		m_DestZSectionIndex = nDestZIndex;
		m_DestTimePointIndex = nDestTimePointIndex;
	}

	// ---------------------------------------------------------------------------------------------]

	private RoiBox m_Roi;

	@Override
	public RoiBox getSourceRoiDomain() {
		return m_Roi;
	}
	
	@Override
	public void setSourceRoiDomain(RoiBox roi) {
		// No check is made on the new box; it simply replaces the stored reference.
		m_Roi = roi;
	}

	// ---------------------------------------------------------------------------------------------]

	private int m_DestChannelIndex;

	@Override
	public int getDestinationChannelIndex() {
		return m_DestChannelIndex;
	}
	
	@Override
	public void setDestinationChannelIndex(int dextChanIndx) {
		m_DestChannelIndex = dextChanIndx;
	}

	// ---------------------------------------------------------------------------------------------]

	private int m_DestZSectionIndex;

	@Override
	public int getDestinationZSectionIndex() {
		return m_DestZSectionIndex;
	}
	
	@Override
	public void setDestinationZSectionIndex(int destZIndx) {
		m_DestZSectionIndex = destZIndx;
	}

	// ---------------------------------------------------------------------------------------------]

	private int m_DestTimePointIndex;

	@Override
	public int getDestinationTimePointIndex() {
		return m_DestTimePointIndex;
	}
	
	@Override
	public void setDestinationTimePointIndex(int destTpIndx) {
		m_DestTimePointIndex = destTpIndx;
	}

	// ---------------------------------------------------------------------------------------------]
	/**
	 * Ignores the source ROI.
	 */
	@Override
	public boolean isEqual(ICompositeImageAttributes imgAttr) {

		// A null argument skips the comparison and yields false.
		boolean retEqual = false;

		// Compare the destination indexes only
		if (imgAttr != null) {
			// All three destination indexes must match. For example, channel 1, z 4, time 0 equals
			// another channel 1, z 4, time 0 even when their ROIs differ, but it does not equal
			// channel 1, z 4, time 1.
			if (this.m_DestChannelIndex == imgAttr.getDestinationChannelIndex()
					&& this.m_DestZSectionIndex == imgAttr.getDestinationZSectionIndex()
					&& this.m_DestTimePointIndex == imgAttr.getDestinationTimePointIndex()) {
				retEqual = true;
			}
		}

		return retEqual;
	}

	// ---------------------------------------------------------------------------------------------]
}
