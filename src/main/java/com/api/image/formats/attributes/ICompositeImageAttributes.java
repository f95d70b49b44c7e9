/*
 * Declares the contract for describing where a source region of interest is placed in a
 * destination image. It has get and set pairs for the RoiBox and for the destination channel,
 * z-section and time point indexes, plus an equality check that looks only at the destination
 * side. FiveDImageCompositeAttributes implements it.
 */
package com.api.image.formats.attributes;

import com.api.framework.geometry.RoiBox;

/**
 * Composite image attributes: a source ROI domain together with the
 * destination channel, z-section and time point indexes.
 */
public interface ICompositeImageAttributes {

	// [------------------------------------------------------------------------------------------------------]

	public RoiBox getSourceRoiDomain();
	
	
	/**
	 * FiveDImageCompositeAttributes keeps the passed box reference without copying it.
	 */
	public void setSourceRoiDomain(RoiBox roi);

	// [------------------------------------------------------------------------------------------------------]
	
	public int getDestinationChannelIndex();
	
	
	public void setDestinationChannelIndex(int dextChanIndx);

	// [------------------------------------------------------------------------------------------------------]

	public int getDestinationZSectionIndex();
	
	public void setDestinationZSectionIndex(int destZIndx);

	// [------------------------------------------------------------------------------------------------------]

	public int getDestinationTimePointIndex();
	
	
	/**
	 * FiveDImageCompositeAttributes.isEqual reads the other object through these index getters, so
	 * any implementation is matched on the index values they return.
	 */
	public void setDestinationTimePointIndex(int destTpIndx);

	// [------------------------------------------------------------------------------------------------------]

	/**
	 * Ignores 'source-ROI' and only evaluates the 'destination-attributes'.
	 */
	public boolean isEqual(ICompositeImageAttributes imgAttr);
	
	// [------------------------------------------------------------------------------------------------------]
}
