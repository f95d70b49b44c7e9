/*
 * Stand-in for com.sun.media.jai.codec.TIFFEncodeParam of the Java Advanced Imaging (JAI) codec
 * package, which no package registry serves. Holds the TIFF compression tag value: 1 none,
 * 5 LZW, 32773 PackBits, 32946 deflate.
 */
package com.sun.media.jai.codec;

public class TIFFEncodeParam implements ImageEncodeParam
{
	private int compression = 1;

	public TIFFEncodeParam()
	{
	}

	public void setCompression(int compression)
	{
		this.compression = compression;
	}

	/** The name of the compression type in the javax.imageio TIFF writer, or null for none. */
	String getImageIOCompressionType()
	{
		switch (compression)
		{
			case 1:
				return null;
			case 5:
				return "LZW";
			case 32773:
				return "PackBits";
			case 32946:
				return "Deflate";
			default:
				throw new IllegalArgumentException("unsupported TIFF compression " + compression);
		}
	}
}
