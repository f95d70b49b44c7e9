/*
 * Stand-in for javax.media.jai.RasterFactory of Java Advanced Imaging (JAI), which no package
 * registry serves. Hands on to java.awt.image.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.image.BandedSampleModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class RasterFactory
{
	public static SampleModel createBandedSampleModel(int dataType, int width, int height, int numBands)
	{
		return new BandedSampleModel(dataType, width, height, numBands);
	}

	public static WritableRaster createWritableRaster(SampleModel sampleModel, DataBuffer dataBuffer, Point location)
	{
		return Raster.createWritableRaster(sampleModel, dataBuffer, location);
	}
}
