package com.api.image.formats.attributes;

import com.api.image.FiveDImageConstants;
import com.api.image.formats.tiff.GenericTiffStyle;
import com.api.image.formats.tiff.TiffStyle;

/**
 * Used as a ViewModel/Container object for Tiff targeted image formats. Sub-type
 * aspects of the Generic attributes model.
 */
public class TiffFileAttributesModel extends GenericFileAttributesModel implements ITiffFileAttributes {

	// [-----------------------------------------------------------------------------------------]

	public TiffFileAttributesModel() {

		_init();
	}

	public TiffFileAttributesModel(GenericFileAttributesModel genericAttr) {
		// The order matters here. _init runs after the copy, so the photometric interpretation
		// taken from genericAttr is replaced with monochrome, while the other generic values stay
		// as copied.
		copyGenericAttributes(genericAttr);
		_init();
	}

	// [---------------------------------------------------------------------------------------------------------]

	private void _init() {

		m_MultiFrameTiffMode = -1;
		setUsingPackBitsCompression(false);
		// Each model gets its own new GenericTiffStyle instance, so no style is shared between
		// models until setTiffStyle stores one passed in.
		setTiffStyle(new GenericTiffStyle());
		// This writes the same field that was set to -1 just above, so getMultiFrameFormat returns
		// 0 on a new model.
		setMultiFrameFormat(0);
		// Replaces the unknown value set by the GenericFileAttributesModel constructor, so TIFF
		// models start as monochrome.
		setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
	}

	// [---------------------------------------------------------------------------------------------------------]
	/**
	 * TIFF style.
	 */
	private TiffStyle m_TiffStyle;

	@Override
	public TiffStyle getTiffStyle() {
		return m_TiffStyle;
	}

	// Setter(s)
	public void setTiffStyle(TiffStyle newStyle) {
		// The style is kept by reference, and null is not rejected.
		this.m_TiffStyle = newStyle;
	}

	// [---------------------------------------------------------------------------------------------------------]
	/**
	 * Compression Scheme
	 */
	private boolean m_isUsingPackBitsCompression;

	@Override
	public boolean isUsingPackBitsCompression() {
		return m_isUsingPackBitsCompression;
	}

	/**
	 * Setter
	 */
	public void setUsingPackBitsCompression(boolean New_Compression_Scheme) {
		// The _init default of false leaves PackBits compression off.
		m_isUsingPackBitsCompression = New_Compression_Scheme;
	}

	// [-----------------------------------------------------------------------------------------------------------]
	// Multi-frame Tiff Mode
	private int m_MultiFrameTiffMode;

	@Override
	public int getMultiFrameFormat() {
		return m_MultiFrameTiffMode;
	}
	
	// Setter
	public void setMultiFrameFormat(int newMMFormat) {
		// Any int is accepted; nothing ties the value to a known set of multi-frame codes.
		this.m_MultiFrameTiffMode = newMMFormat;
	}
	
	// [---------------------------------------------------------------------------------------------------------]
	/**
	 * Artist
	 */
	private String m_Artist;

	@Override
	public String getArtist() {
		// Returns null until setArtist is called; the same holds for the other text tag getters.
		return m_Artist;
	}

	// Setter
	public void setArtist(String newArtist) {
		m_Artist = newArtist;
	}

	// [-----------------------------------------------------------------------------------------------------------]
	/**
	 * Copyright
	 */
	private String m_Copyright;

	@Override
	public String getCopyright() {
		return m_Copyright;
	}

	// Setter
	public void setCopyright(String newCopyright) {
		m_Copyright = newCopyright;
	}

	// [-----------------------------------------------------------------------------------------------------------]
	/**
	 * Computer Host
	 */
	private String m_HostComputer;

	@Override
	public String getHostComputer() {
		return m_HostComputer;
	}

	// Setter
	public void setHostComputer(String newComputer) {
		m_HostComputer = newComputer;
	}

	// [-----------------------------------------------------------------------------------------------------------]
	/**
	 * Make
	 */
	private String m_Make;

	@Override
	public String getMake() {
		return m_Make;
	}

	// Setter
	public void setMake(String newMake) {
		m_Make = newMake;
	}

	// [-----------------------------------------------------------------------------------------------------------]
	/**
	 * Model
	 */
	private String m_Model;

	@Override
	public String getModel() {
		return m_Model;
	}

	// Setter
	public void setModel(String newModel) {
		m_Model = newModel;
	}

	// [-----------------------------------------------------------------------------------------------------------]
	/**
	 * Comments
	 */
	private String m_Comments;

	@Override
	public String getComments() {
		return m_Comments;
	}

	// Setter
	public void setComments(String newComment) {
		// A single string holds all comments here, unlike the indexed comment array in the Delta
		// Vision model.
		m_Comments = newComment;
	}

	// [-------------------------------------------------------------------------------------------------------]
	/**
	 * Multiple Strips supported?
	 */
	private boolean m_IsMultipleStripsSupported;

	@Override
	public boolean isMultipleStripsSupported() {
		return m_IsMultipleStripsSupported;
	}

	// [-------------------------------------------------------------------------------------------------------]
	/**
	 * Is Soft-Worx header information supported.
	 */
	private boolean m_IsSoftworxDescriptionSupported;

	@Override
	public boolean isSoftworxDescriptionSupported() {
		return m_IsSoftworxDescriptionSupported;
	}

	// [-------------------------------------------------------------------------------------------------------]


}
