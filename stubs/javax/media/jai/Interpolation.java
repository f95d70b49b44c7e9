/*
 * Stand-in for javax.media.jai.Interpolation of Java Advanced Imaging (JAI), which no package
 * registry serves. Nearest-neighbour and bilinear sampling of a raster at a point given in pixel
 * index coordinates (pixel (x, y) sits at (x, y)); points beyond the edge take the edge pixels.
 */
package javax.media.jai;

import java.awt.image.Raster;

public abstract class Interpolation
{
	public static final int INTERP_NEAREST = 0;
	public static final int INTERP_BILINEAR = 1;

	public static Interpolation getInstance(int type)
	{
		if (type == INTERP_NEAREST)
		{
			return new InterpolationNearest();
		}
		if (type == INTERP_BILINEAR)
		{
			return new Interpolation()
			{
				@Override
				double sample(Raster r, double x, double y, int band)
				{
					double fx = Math.floor(x);
					double fy = Math.floor(y);
					int x0 = clamp((int)fx, r.getMinX(), r.getWidth());
					int x1 = clamp((int)fx + 1, r.getMinX(), r.getWidth());
					int y0 = clamp((int)fy, r.getMinY(), r.getHeight());
					int y1 = clamp((int)fy + 1, r.getMinY(), r.getHeight());
					double ax = x - fx;
					double ay = y - fy;
					double top = r.getSampleDouble(x0, y0, band) * (1 - ax) + r.getSampleDouble(x1, y0, band) * ax;
					double bottom = r.getSampleDouble(x0, y1, band) * (1 - ax) + r.getSampleDouble(x1, y1, band) * ax;
					return top * (1 - ay) + bottom * ay;
				}
			};
		}
		// JAI also accepts INTERP_BICUBIC (2) and INTERP_BICUBIC_2 (3), but this stub throws for
		// them.
		throw new IllegalArgumentException("unsupported interpolation type " + type);
	}

	/** The value of band at (x, y) of r. */
	abstract double sample(Raster r, double x, double y, int band);

	static int clamp(int v, int min, int size)
	{
		return Math.max(min, Math.min(min + size - 1, v));
	}
}
