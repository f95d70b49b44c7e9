/*
 * Extends the generic attributes with a JPEG compression quality that starts at 0.75.
 */
package com.api.image.formats.attributes;

public class JpegFileAttributesModel extends GenericFileAttributesModel implements IJpegFileAttributes {

	// [-------------------------------------------------------------------------------------------------]

	public JpegFileAttributesModel() {

		// The setter stores any float without a range check, so values outside 0..1 are kept as
		// given.
		setCompressionQuality(0.75f);
	}

	// [-------------------------------------------------------------------------------------------------------]
	/**
	 * Compression quality
	 */
	private float m_CompressionQuality;

	@Override
	public float getCompressionQuality() {
		return m_CompressionQuality;
	}

	public void setCompressionQuality(float nNewCompression) {
		m_CompressionQuality = nNewCompression;
	}

	// [-------------------------------------------------------------------------------------------------------]

}
