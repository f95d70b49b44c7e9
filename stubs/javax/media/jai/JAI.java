/*
 * Stand-in for javax.media.jai.JAI of Java Advanced Imaging (JAI), which no package registry
 * serves. JAI.create carries out at once, on java.awt.image and javax.imageio, the operations the
 * project names: fileload, filestore, encode, crop, affine, scale, multiplyconst, addcollection,
 * rescale, format, extrema, histogram, lookup and bandmerge. Rendering hints are ignored.
 * Integral results are rounded to the nearest value and clamped to the range of the data type.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.NoninvertibleTransformException;
import java.awt.geom.Point2D;
import java.awt.image.BandedSampleModel;
import java.awt.image.ColorModel;
import java.awt.image.DataBuffer;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.awt.image.renderable.ParameterBlock;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.util.Collection;
import java.util.Vector;

import javax.imageio.ImageIO;

public final class JAI
{
	private JAI()
	{
	}

	public static RenderedOp create(String opName, Object param)
	{
		return create(opName, new ParameterBlock().add(param), null);
	}

	public static RenderedOp create(String opName, RenderedImage src, Object param1, Object param2)
	{
		return create(opName, new ParameterBlock().addSource(src).add(param1).add(param2), null);
	}

	public static RenderedOp create(String opName, RenderedImage src, Object param1, Object param2, Object param3)
	{
		return create(opName, new ParameterBlock().addSource(src).add(param1).add(param2).add(param3), null);
	}

	public static RenderedOp create(String opName, ParameterBlock pb)
	{
		return create(opName, pb, null);
	}

	public static RenderedOp create(String opName, ParameterBlock pb, RenderingHints hints)
	{
		switch (opName.toLowerCase())
		{
			case "fileload":
				return fileload((String)pb.getObjectParameter(0));
			case "filestore":
				return store(pb, false);
			case "encode":
				return store(pb, true);
			case "crop":
				return crop(pb);
			case "affine":
				return affine(pb);
			case "scale":
				return scale(pb);
			case "multiplyconst":
				return multiplyConst(pb);
			case "addcollection":
				return addCollection(pb);
			case "rescale":
				return rescale(pb);
			case "format":
				return format(pb);
			case "extrema":
				return extrema(pb);
			case "histogram":
				return histogram(pb);
			case "lookup":
				return lookup(pb);
			case "bandmerge":
				return bandMerge(pb);
			default:
				throw new IllegalArgumentException("operation not supported: " + opName);
		}
	}

	private static RenderedOp fileload(String path)
	{
		try
		{
			// The file is decoded through javax.imageio, so only formats with an installed ImageIO
			// reader load; JAI's own fileload decodes through its codec package instead.
			java.awt.image.BufferedImage image = ImageIO.read(new File(path));
			if (image == null)
			{
				throw new IllegalArgumentException("no reader for " + path);
			}
			return new RenderedOp(image.getRaster(), image.getColorModel(), null);
		}
		catch (IOException e)
		{
			throw new IllegalArgumentException("cannot read " + path, e);
		}
	}

	/** filestore: path, format; encode: output stream, format. The last parameter is ignored. */
	private static RenderedOp store(ParameterBlock pb, boolean toStream)
	{
		PlanarImage src = source(pb, 0);
		String format = (pb.getNumParameters() > 1 && pb.getObjectParameter(1) != null)
			? (String)pb.getObjectParameter(1) : "tiff";
		try
		{
			boolean written;
			if (toStream)
			{
				// The format name is resolved against javax.imageio writers, not JAI's codec
				// encoders, so a format or colour model that no ImageIO writer accepts makes
				// ImageIO.write return false and ends in the IllegalArgumentException below.
				written = ImageIO.write(src.getAsBufferedImage(), format, (OutputStream)pb.getObjectParameter(0));
			}
			else
			{
				written = ImageIO.write(src.getAsBufferedImage(), format, new File((String)pb.getObjectParameter(0)));
			}
			if (!written)
			{
				throw new IllegalArgumentException("no " + format + " writer for this image");
			}
		}
		catch (IOException e)
		{
			throw new UncheckedIOException(e);
		}
		return result(src.raster, src.colorModel, pb);
	}

	/** Parameters x, y, width, height; the region must lie inside the source. */
	private static RenderedOp crop(ParameterBlock pb)
	{
		PlanarImage src = source(pb, 0);
		float x = number(pb, 0).floatValue();
		float y = number(pb, 1).floatValue();
		int x0 = (int)Math.floor(x);
		int y0 = (int)Math.floor(y);
		Rectangle region = new Rectangle(x0, y0, (int)Math.ceil(x + number(pb, 2).floatValue()) - x0,
			(int)Math.ceil(y + number(pb, 3).floatValue()) - y0);
		if (region.isEmpty() || !src.getBounds().contains(region))
		{
			throw new IllegalArgumentException("crop region " + region + " is not inside " + src.getBounds());
		}
		return result(src.getData(region), src.colorModel, pb);
	}

	/**
	 * Parameters: AffineTransform, Interpolation. The transform maps source pixel (x, y) to
	 * destination pixel (x', y'); the destination covers the mapped source pixels, and a
	 * destination pixel that maps back outside the source is 0.
	 */
	private static RenderedOp affine(ParameterBlock pb)
	{
		PlanarImage src = source(pb, 0);
		AffineTransform transform = (AffineTransform)pb.getObjectParameter(0);
		Interpolation interp = (pb.getNumParameters() > 1 && pb.getObjectParameter(1) != null)
			? (Interpolation)pb.getObjectParameter(1) : new InterpolationNearest();
		AffineTransform inverse;
		try
		{
			inverse = transform.createInverse();
		}
		catch (NoninvertibleTransformException e)
		{
			throw new IllegalArgumentException(e);
		}
		Raster s = src.raster;
		double[] corners = { s.getMinX(), s.getMinY(), s.getMinX() + s.getWidth() - 1, s.getMinY(),
			s.getMinX(), s.getMinY() + s.getHeight() - 1, s.getMinX() + s.getWidth() - 1, s.getMinY() + s.getHeight() - 1 };
		transform.transform(corners, 0, corners, 0, 4);
		double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
		for (int i = 0; i < 8; i += 2)
		{
			minX = Math.min(minX, corners[i]);
			maxX = Math.max(maxX, corners[i]);
			minY = Math.min(minY, corners[i + 1]);
			maxY = Math.max(maxY, corners[i + 1]);
		}
		int dx0 = (int)Math.round(minX);
		int dy0 = (int)Math.round(minY);
		WritableRaster dst = s.createCompatibleWritableRaster(dx0, dy0, (int)Math.round(maxX) - dx0 + 1,
			(int)Math.round(maxY) - dy0 + 1);
		Point2D.Double p = new Point2D.Double();
		for (int y = dst.getMinY(); y < dst.getMinY() + dst.getHeight(); y++)
		{
			for (int x = dst.getMinX(); x < dst.getMinX() + dst.getWidth(); x++)
			{
				p.setLocation(x, y);
				inverse.transform(p, p);
				long nx = Math.round(p.x);
				long ny = Math.round(p.y);
				boolean inside = nx >= s.getMinX() && nx < s.getMinX() + s.getWidth() && ny >= s.getMinY()
					&& ny < s.getMinY() + s.getHeight();
				for (int b = 0; b < s.getNumBands(); b++)
				{
					dst.setSample(x, y, b, inside ? fit(interp.sample(s, p.x, p.y, b), dst, b) : 0);
				}
			}
		}
		return result(dst, src.colorModel, pb);
	}

	/**
	 * Parameters xScale, yScale, xTrans, yTrans, Interpolation. Destination pixel centres map
	 * back to the source as x = (x' + 0.5 - xTrans) / xScale - 0.5.
	 */
	private static RenderedOp scale(ParameterBlock pb)
	{
		PlanarImage src = source(pb, 0);
		double xScale = floatParam(pb, 0, 1.0f);
		double yScale = floatParam(pb, 1, 1.0f);
		double xTrans = floatParam(pb, 2, 0.0f);
		double yTrans = floatParam(pb, 3, 0.0f);
		Interpolation interp = (pb.getNumParameters() > 4 && pb.getObjectParameter(4) != null)
			? (Interpolation)pb.getObjectParameter(4) : new InterpolationNearest();
		Raster s = src.raster;
		int dx0 = (int)Math.round(s.getMinX() * xScale + xTrans);
		int dy0 = (int)Math.round(s.getMinY() * yScale + yTrans);
		int dx1 = (int)Math.round((s.getMinX() + s.getWidth()) * xScale + xTrans);
		int dy1 = (int)Math.round((s.getMinY() + s.getHeight()) * yScale + yTrans);
		WritableRaster dst = s.createCompatibleWritableRaster(dx0, dy0, Math.max(1, dx1 - dx0), Math.max(1, dy1 - dy0));
		for (int y = dst.getMinY(); y < dst.getMinY() + dst.getHeight(); y++)
		{
			double sy = (y + 0.5 - yTrans) / yScale - 0.5;
			for (int x = dst.getMinX(); x < dst.getMinX() + dst.getWidth(); x++)
			{
				double sx = (x + 0.5 - xTrans) / xScale - 0.5;
				for (int b = 0; b < s.getNumBands(); b++)
				{
					dst.setSample(x, y, b, fit(interp.sample(s, sx, sy, b), dst, b));
				}
			}
		}
		return result(dst, src.colorModel, pb);
	}

	/** Parameter double[] constants, one per band (a single one serves every band). */
	private static RenderedOp multiplyConst(ParameterBlock pb)
	{
		PlanarImage src = source(pb, 0);
		double[] constants = (double[])pb.getObjectParameter(0);
		return linear(src, constants, new double[] { 0.0 }, pb);
	}

	/** Parameters double[] constants and double[] offsets: dst = src * constant + offset. */
	private static RenderedOp rescale(ParameterBlock pb)
	{
		PlanarImage src = source(pb, 0);
		return linear(src, (double[])pb.getObjectParameter(0), (double[])pb.getObjectParameter(1), pb);
	}

	private static RenderedOp linear(PlanarImage src, double[] constants, double[] offsets, ParameterBlock pb)
	{
		Raster s = src.raster;
		WritableRaster dst = s.createCompatibleWritableRaster(s.getMinX(), s.getMinY(), s.getWidth(), s.getHeight());
		double[] row = new double[s.getWidth()];
		for (int b = 0; b < s.getNumBands(); b++)
		{
			double c = constants[constants.length > b ? b : 0];
			double o = offsets[offsets.length > b ? b : 0];
			for (int y = s.getMinY(); y < s.getMinY() + s.getHeight(); y++)
			{
				s.getSamples(s.getMinX(), y, s.getWidth(), 1, b, row);
				for (int i = 0; i < row.length; i++)
				{
					row[i] = fit(row[i] * c + o, dst, b);
				}
				dst.setSamples(s.getMinX(), y, s.getWidth(), 1, b, row);
			}
		}
		return result(dst, src.colorModel, pb);
	}

	/** Source 0 is a collection of images; the sum over their common area, typed as the first. */
	private static RenderedOp addCollection(ParameterBlock pb)
	{
		Vector<PlanarImage> images = new Vector<PlanarImage>();
		for (Object o : (Collection<?>)pb.getSource(0))
		{
			images.add(PlanarImage.wrapRenderedImage((RenderedImage)o));
		}
		Rectangle area = images.get(0).getBounds();
		for (PlanarImage image : images)
		{
			area = area.intersection(image.getBounds());
		}
		Raster first = images.get(0).raster;
		WritableRaster dst = first.createCompatibleWritableRaster(area.x, area.y, area.width, area.height);
		double[] sum = new double[area.width];
		double[] row = new double[area.width];
		for (int b = 0; b < first.getNumBands(); b++)
		{
			for (int y = area.y; y < area.y + area.height; y++)
			{
				java.util.Arrays.fill(sum, 0.0);
				for (PlanarImage image : images)
				{
					image.raster.getSamples(area.x, y, area.width, 1, b, row);
					for (int i = 0; i < row.length; i++)
					{
						sum[i] += row[i];
					}
				}
				for (int i = 0; i < sum.length; i++)
				{
					sum[i] = fit(sum[i], dst, b);
				}
				dst.setSamples(area.x, y, area.width, 1, b, sum);
			}
		}
		return result(dst, images.get(0).colorModel, pb);
	}

	/** Parameter: the DataBuffer type of the result. */
	private static RenderedOp format(ParameterBlock pb)
	{
		PlanarImage src = source(pb, 0);
		int type = number(pb, 0).intValue();
		Raster s = src.raster;
		SampleModel sm = new BandedSampleModel(type, s.getWidth(), s.getHeight(), s.getNumBands());
		WritableRaster dst = Raster.createWritableRaster(sm, new Point(s.getMinX(), s.getMinY()));
		double[] row = new double[s.getWidth()];
		for (int b = 0; b < s.getNumBands(); b++)
		{
			for (int y = s.getMinY(); y < s.getMinY() + s.getHeight(); y++)
			{
				s.getSamples(s.getMinX(), y, s.getWidth(), 1, b, row);
				for (int i = 0; i < row.length; i++)
				{
					row[i] = fit(row[i], dst, b);
				}
				dst.setSamples(s.getMinX(), y, s.getWidth(), 1, b, row);
			}
		}
		return result(dst, PlanarImage.createColorModel(sm), pb);
	}

	/** Sets the properties "minimum" and "maximum" (double[] per band) and "extrema" (both). */
	private static RenderedOp extrema(ParameterBlock pb)
	{
		// Any ROI, xPeriod or yPeriod parameters are ignored here and every pixel of every band is
		// scanned, whereas JAI's extrema operation honours them.
		PlanarImage src = source(pb, 0);
		Raster s = src.raster;
		int numBands = s.getNumBands();
		double[] min = new double[numBands];
		double[] max = new double[numBands];
		double[] row = new double[s.getWidth()];
		for (int b = 0; b < numBands; b++)
		{
			min[b] = Double.MAX_VALUE;
			max[b] = -Double.MAX_VALUE;
			for (int y = s.getMinY(); y < s.getMinY() + s.getHeight(); y++)
			{
				s.getSamples(s.getMinX(), y, s.getWidth(), 1, b, row);
				for (double v : row)
				{
					min[b] = Math.min(min[b], v);
					max[b] = Math.max(max[b], v);
				}
			}
		}
		RenderedOp op = result(s, src.colorModel, pb);
		op.properties.put("minimum", min);
		op.properties.put("maximum", max);
		op.properties.put("extrema", new double[][] { min, max });
		return op;
	}

	/**
	 * Parameters ROI (only null), xPeriod, yPeriod, int[] numBins, double[] lowValue,
	 * double[] highValue; sets the property "histogram".
	 */
	private static RenderedOp histogram(ParameterBlock pb)
	{
		PlanarImage src = source(pb, 0);
		if (pb.getNumParameters() > 0 && pb.getObjectParameter(0) != null)
		{
			throw new IllegalArgumentException("a region of interest is not supported");
		}
		int xPeriod = (pb.getNumParameters() > 1) ? number(pb, 1).intValue() : 1;
		int yPeriod = (pb.getNumParameters() > 2) ? number(pb, 2).intValue() : 1;
		int[] numBins = (pb.getNumParameters() > 3) ? (int[])pb.getObjectParameter(3) : new int[] { 256 };
		double[] low = (pb.getNumParameters() > 4) ? (double[])pb.getObjectParameter(4) : new double[] { 0.0 };
		double[] high = (pb.getNumParameters() > 5) ? (double[])pb.getObjectParameter(5) : new double[] { 256.0 };
		Histogram histogram = new Histogram(src.raster.getNumBands(), numBins, low, high);
		histogram.countPixels(src.raster, xPeriod, yPeriod);
		RenderedOp op = result(src.raster, src.colorModel, pb);
		op.properties.put("histogram", histogram);
		return op;
	}

	/**
	 * Parameter LookupTableJAI. A one-band source through a table of n bands gives n bands;
	 * otherwise each band goes through its own table band (or the only one). The result is bytes.
	 */
	private static RenderedOp lookup(ParameterBlock pb)
	{
		PlanarImage src = source(pb, 0);
		LookupTableJAI table = (LookupTableJAI)pb.getObjectParameter(0);
		Raster s = src.raster;
		int tableBands = table.data.length;
		int numBands = (s.getNumBands() == 1) ? tableBands : s.getNumBands();
		SampleModel sm = new BandedSampleModel(DataBuffer.TYPE_BYTE, s.getWidth(), s.getHeight(), numBands);
		WritableRaster dst = Raster.createWritableRaster(sm, new Point(s.getMinX(), s.getMinY()));
		int[] row = new int[s.getWidth()];
		for (int b = 0; b < numBands; b++)
		{
			int srcBand = (s.getNumBands() == 1) ? 0 : b;
			int tableBand = Math.min(b, tableBands - 1);
			for (int y = s.getMinY(); y < s.getMinY() + s.getHeight(); y++)
			{
				s.getSamples(s.getMinX(), y, s.getWidth(), 1, srcBand, row);
				for (int i = 0; i < row.length; i++)
				{
					row[i] = table.lookup(tableBand, row[i]);
				}
				dst.setSamples(s.getMinX(), y, s.getWidth(), 1, b, row);
			}
		}
		return result(dst, PlanarImage.createColorModel(sm), pb);
	}

	/** The bands of all sources in order, over their common area; the sources share a data type. */
	private static RenderedOp bandMerge(ParameterBlock pb)
	{
		Vector<PlanarImage> images = new Vector<PlanarImage>();
		int numBands = 0;
		Rectangle area = null;
		for (int i = 0; i < pb.getNumSources(); i++)
		{
			PlanarImage image = source(pb, i);
			if (image.getSampleModel().getDataType() != source(pb, 0).getSampleModel().getDataType())
			{
				throw new IllegalArgumentException("bandmerge sources differ in data type");
			}
			images.add(image);
			numBands += image.raster.getNumBands();
			area = (area == null) ? image.getBounds() : area.intersection(image.getBounds());
		}
		SampleModel sm = new BandedSampleModel(images.get(0).getSampleModel().getDataType(), area.width, area.height,
			numBands);
		WritableRaster dst = Raster.createWritableRaster(sm, new Point(area.x, area.y));
		double[] row = new double[area.width];
		int band = 0;
		for (PlanarImage image : images)
		{
			for (int b = 0; b < image.raster.getNumBands(); b++, band++)
			{
				for (int y = area.y; y < area.y + area.height; y++)
				{
					image.raster.getSamples(area.x, y, area.width, 1, b, row);
					dst.setSamples(area.x, y, area.width, 1, band, row);
				}
			}
		}
		return result(dst, PlanarImage.createColorModel(sm), pb);
	}

	private static PlanarImage source(ParameterBlock pb, int index)
	{
		return PlanarImage.wrapRenderedImage((RenderedImage)pb.getSource(index));
	}

	private static Number number(ParameterBlock pb, int index)
	{
		return (Number)pb.getObjectParameter(index);
	}

	private static float floatParam(ParameterBlock pb, int index, float defaultValue)
	{
		return (pb.getNumParameters() > index) ? number(pb, index).floatValue() : defaultValue;
	}

	private static RenderedOp result(Raster raster, ColorModel cm, ParameterBlock pb)
	{
		if (cm != null && !cm.isCompatibleSampleModel(raster.getSampleModel()))
		{
			cm = PlanarImage.createColorModel(raster.getSampleModel());
		}
		Vector<RenderedImage> sources = new Vector<RenderedImage>();
		for (int i = 0; i < pb.getNumSources(); i++)
		{
			if (pb.getSource(i) instanceof RenderedImage)
			{
				sources.add((RenderedImage)pb.getSource(i));
			}
		}
		return new RenderedOp(raster, cm, sources);
	}

	/**
	 * v made fit for band b of r: rounded to the nearest integer and clamped to the sample range
	 * for integral data, unchanged for float and double.
	 */
	private static double fit(double v, Raster r, int b)
	{
		int type = r.getSampleModel().getDataType();
		if (type == DataBuffer.TYPE_FLOAT || type == DataBuffer.TYPE_DOUBLE)
		{
			return v;
		}
		double min;
		double max;
		if (type == DataBuffer.TYPE_SHORT)
		{
			min = Short.MIN_VALUE;
			max = Short.MAX_VALUE;
		}
		else if (type == DataBuffer.TYPE_INT && r.getSampleModel().getSampleSize(b) == 32)
		{
			min = Integer.MIN_VALUE;
			max = Integer.MAX_VALUE;
		}
		else
		{
			min = 0;
			max = (1L << r.getSampleModel().getSampleSize(b)) - 1;
		}
		return Math.max(min, Math.min(max, Math.floor(v + 0.5)));
	}
}
