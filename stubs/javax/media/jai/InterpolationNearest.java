/*
 * Stand-in for javax.media.jai.InterpolationNearest of Java Advanced Imaging (JAI), which no
 * package registry serves: takes the pixel nearest to the point.
 */
package javax.media.jai;

import java.awt.image.Raster;

public class InterpolationNearest extends Interpolation
{
	public InterpolationNearest()
	{
	}

	@Override
	double sample(Raster r, double x, double y, int band)
	{
		int ix = clamp((int)Math.floor(x + 0.5), r.getMinX(), r.getWidth());
		int iy = clamp((int)Math.floor(y + 0.5), r.getMinY(), r.getHeight());
		return r.getSampleDouble(ix, iy, band);
	}
}
