/*
 * Stand-in for com.sun.media.jai.codec.ImageCodec of the Java Advanced Imaging (JAI) codec
 * package, which no package registry serves. Encoders hand on to the javax.imageio writers
 * (TIFF through the JDK's own TIFF plug-in).
 */
package com.sun.media.jai.codec;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.WritableRaster;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

public abstract class ImageCodec
{
	/** An encoder writing format name (for example "tiff") to dst, or null if there is none. */
	public static ImageEncoder createImageEncoder(String name, OutputStream dst, ImageEncodeParam param)
	{
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(name);
		if (!writers.hasNext())
		{
			return null;
		}
		ImageWriter writer = writers.next();
		return new ImageEncoder()
		{
			@Override
			public void encode(Raster ras, ColorModel cm) throws IOException
			{
				WritableRaster wr = Raster.createWritableRaster(ras.getSampleModel(), new Point(0, 0));
				wr.setRect(-ras.getMinX(), -ras.getMinY(), ras);
				BufferedImage image = new BufferedImage(cm, wr, cm.isAlphaPremultiplied(), null);
				ImageWriteParam writeParam = writer.getDefaultWriteParam();
				if (param instanceof TIFFEncodeParam && ((TIFFEncodeParam)param).getImageIOCompressionType() != null)
				{
					writeParam.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
					writeParam.setCompressionType(((TIFFEncodeParam)param).getImageIOCompressionType());
				}
				ImageOutputStream out = ImageIO.createImageOutputStream(dst);
				try
				{
					writer.setOutput(out);
					writer.write(null, new IIOImage(image, null, null), writeParam);
				}
				finally
				{
					out.close();
					writer.dispose();
				}
			}
		};
	}
}
