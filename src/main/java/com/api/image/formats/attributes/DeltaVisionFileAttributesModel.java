package com.api.image.formats.attributes;

import com.api.image.formats.DeltaVisionConstants;

/**
 * Used as a ViewModel/Container object for Delta Vision (.DV) targeted image
 * formats. Sub-type aspects of the Generic attributes model.
 */
public class DeltaVisionFileAttributesModel extends GenericFileAttributesModel
		implements IDeltaVisionFileAttributes {

	// [------------------------------------------------------------------------------------------------------]

	public DeltaVisionFileAttributesModel() {
		_init();
	}

	/**
	 * Generic values are copied first and _init runs after, so the Delta Vision defaults
	 * (comments, labels, NaN pixel sizes, lens ID 0) always replace nothing from the source; the
	 * source's photometric interpretation survives.
	 */
	public DeltaVisionFileAttributesModel(GenericFileAttributesModel genericAttr) {
		// Shares the source's color map array rather than copying it, since copyGenericAttributes
		// assigns the reference.
		copyGenericAttributes(genericAttr);
		_init();
	}

	// [------------------------------------------------------------------------------------------------------]

	private void _init() {
		// Fixed capacity of 10 comments; getComment and setComment throw
		// ArrayIndexOutOfBoundsException outside 0..9.
		m_Comments = new String[10];
		m_ChannelLabels = new String[5];

		// The image type defaults to normal until setImageType is called.
		m_ImageType = DeltaVisionConstants.DVImageType.DVI_IMAGETYPE_NORMAL;

		// Init the pixel size array
		m_PixelSize_um = new double[3];

		// NaN marks a dimension whose pixel size is not applicable, so callers must test with
		// Double.isNaN rather than ==.
		m_PixelSize_um[0] = Double.NaN;
		m_PixelSize_um[1] = Double.NaN;
		m_PixelSize_um[2] = Double.NaN;

		// Clear out Channel label names
		for (int nIndex = 0; nIndex < 5; nIndex++) {
			// New String arrays already hold null, so this loop only restates the default; null
			// means no label.
			m_ChannelLabels[nIndex] = null;
		}

		m_LensID = 0;
	}

	// [------------------------------------------------------------------------------------------------------]

	@Override
	public String getComment(int nIndex) {
		// No bounds check here, unlike getChannelLabel; an index outside 0..9 throws.
		return m_Comments[nIndex];
	}

	public void setComment(int nIndex, String strValue) {
		m_Comments[nIndex] = strValue;
	}

	@Override
	public int getNumberComments() {
		// Counts only the leading run of non-null comments: with comments at 0, 1 and 3, the
		// result is 2, and slot 3 is not counted.
		int nNumComments = 0;
		// Loop the comment array
		for (int nIndex = 0; nIndex < m_Comments.length; nIndex++) {
			if (m_Comments[nIndex] == null) {
				break;
			}
			// Increment our comment count
			nNumComments++;
		}
		return nNumComments;
	}

	// [------------------------------------------------------------------------------------------------------]

	// Image Type
	private DeltaVisionConstants.DVImageType m_ImageType;

	@Override
	public DeltaVisionConstants.DVImageType getImageType() {
		return m_ImageType;
	}

	// Setters
	public void setImageType(DeltaVisionConstants.DVImageType newType) {
		m_ImageType = newType;
	}

	// [------------------------------------------------------------------------------------------------------]

	private short m_LensID;

	@Override
	public short getLensID() {
		return m_LensID;
	}

	// Setters
	public void setLensID(short lensID) {
		m_LensID = lensID;
	}

	// [------------------------------------------------------------------------------------------------------]
	/**
	 * Creates/retrieves/manipulates the Pixel dimensions as measured in units of
	 * 'microns'. Value of NaN = pixel-size in this particular plane is not
	 * applicable.
	 */
	private double[] m_PixelSize_um;

	@Override
	public double getPixelDimension_um(int nIndex) {
		// Three entries, indexes 0..2; any other index throws ArrayIndexOutOfBoundsException.
		return m_PixelSize_um[nIndex];
	}

	// Setter
	public void setPixelDimension_um(int nDimensionIndex, double value) {
		m_PixelSize_um[nDimensionIndex] = value;
	}

	// [------------------------------------------------------------------------------------------------------]
	/**
	 * Comment strings.
	 */
	private String[] m_Comments;

	/**
	 * Creates/retrieves/manipulates the Channel Label names.
	 */
	private String[] m_ChannelLabels;

	@Override
	public String getChannelLabel(int nIndex) {
		String strLabel = null;
		// Out-of-range indexes return null instead of throwing, so null means either no label or a
		// bad index.
		if (nIndex >= 0 && nIndex < m_ChannelLabels.length) {
			strLabel = m_ChannelLabels[nIndex];
		}
		return strLabel;
	}

	public void setChannelLabel(int nIndex, String strChanLabel) {
		// Out-of-range indexes are silently ignored, with room for only 5 labels (0..4).
		if (nIndex >= 0 && nIndex < m_ChannelLabels.length) {
			m_ChannelLabels[nIndex] = strChanLabel;
		}
	}

	// [------------------------------------------------------------------------------------------------------]

}
