/*
 * Stand-in for javax.media.jai.PixelAccessor of Java Advanced Imaging (JAI), which no package
 * registry serves. Unpacks the pixels of a raster into one array per band (see
 * UnpackedImageData); the arrays are always copies.
 */
package javax.media.jai;

import java.awt.Rectangle;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.SampleModel;

public class PixelAccessor
{
	private final int numBands;

	public PixelAccessor(SampleModel sm, ColorModel cm)
	{
		numBands = sm.getNumBands();
	}

	/**
	 * Each band comes back as its own copied array of width × height samples, row by row; JAI's
	 * PixelAccessor may return the raster's own arrays with offsets and strides.
	 */
	public UnpackedImageData getPixels(Raster raster, Rectangle rect, int type, boolean isDest)
	{
		int n = rect.width * rect.height;
		Object data;
		switch (type)
		{
			case DataBuffer.TYPE_BYTE:
				data = new byte[numBands][n];
				break;
			case DataBuffer.TYPE_USHORT:
			case DataBuffer.TYPE_SHORT:
				data = new short[numBands][n];
				break;
			case DataBuffer.TYPE_INT:
				data = new int[numBands][n];
				break;
			case DataBuffer.TYPE_FLOAT:
				data = new float[numBands][n];
				break;
			case DataBuffer.TYPE_DOUBLE:
				data = new double[numBands][n];
				break;
			default:
				throw new IllegalArgumentException("unknown data type " + type);
		}
		for (int b = 0; b < numBands; b++)
		{
			if (type == DataBuffer.TYPE_FLOAT)
			{
				raster.getSamples(rect.x, rect.y, rect.width, rect.height, b, ((float[][])data)[b]);
			}
			else if (type == DataBuffer.TYPE_DOUBLE)
			{
				raster.getSamples(rect.x, rect.y, rect.width, rect.height, b, ((double[][])data)[b]);
			}
			else if (type == DataBuffer.TYPE_INT)
			{
				raster.getSamples(rect.x, rect.y, rect.width, rect.height, b, ((int[][])data)[b]);
			}
			else
			{
				int[] samples = raster.getSamples(rect.x, rect.y, rect.width, rect.height, b, (int[])null);
				for (int i = 0; i < n; i++)
				{
					if (type == DataBuffer.TYPE_BYTE)
					{
						((byte[][])data)[b][i] = (byte)samples[i];
					}
					else
					{
						((short[][])data)[b][i] = (short)samples[i];
					}
				}
			}
		}
		return new UnpackedImageData(data);
	}
}
