/*
 * Stand-in for javax.media.jai.TiledImage of Java Advanced Imaging (JAI), which no package
 * registry serves. A writable image of one tile; the tile grid offsets are taken but the whole
 * image is one raster laid out like the given sample model.
 */
package javax.media.jai;

import java.awt.Point;
import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;

public class TiledImage extends PlanarImage
{
	public TiledImage(int minX, int minY, int width, int height, int tileGridXOffset, int tileGridYOffset,
		SampleModel tileSampleModel, ColorModel colorModel)
	{
		// JAI takes the tile size from tileSampleModel; this stub drops its width and height.
		super(Raster.createWritableRaster(tileSampleModel.createCompatibleSampleModel(width, height),
			new Point(minX, minY)), colorModel);
	}

	/** Copies the part of r that overlaps this image into it. */
	public void setData(Raster r)
	{
		((WritableRaster)raster).setRect(r);
	}

	/** Copies the part of im that overlaps this image into it. */
	public void set(RenderedImage im)
	{
		setData(PlanarImage.wrapRenderedImage(im).raster);
	}
}
