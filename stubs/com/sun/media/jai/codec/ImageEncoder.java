/*
 * Stand-in for com.sun.media.jai.codec.ImageEncoder of the Java Advanced Imaging (JAI) codec
 * package, which no package registry serves: writes an image to the stream it was made for.
 */
package com.sun.media.jai.codec;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.io.IOException;

public interface ImageEncoder
{
	void encode(Raster ras, ColorModel cm) throws IOException;
}
