/*
 * Stand-in for javax.media.jai.PlanarImage of Java Advanced Imaging (JAI), which no package
 * registry serves. Written from the project's calls, on java.awt.image. Every image of this
 * stand-in is one tile: its whole raster, with origin (minX, minY).
 */
package javax.media.jai;

import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Transparency;
import java.awt.color.ColorSpace;
import java.awt.image.BufferedImage;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.ComponentSampleModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.awt.image.SampleModel;
import java.awt.image.WritableRaster;
import java.util.Hashtable;
import java.util.Vector;

public abstract class PlanarImage implements RenderedImage
{
	/** The whole image; its bounds are the image bounds. */
	Raster raster;
	ColorModel colorModel;
	Vector<RenderedImage> sources = null;
	final Hashtable<String, Object> properties = new Hashtable<String, Object>();

	PlanarImage(Raster raster, ColorModel colorModel)
	{
		this.raster = raster;
		this.colorModel = colorModel;
	}

	/**
	 * Returns the image itself if it is a PlanarImage; otherwise a PlanarImage over the same
	 * pixels (a BufferedImage's raster is shared, not copied).
	 */
	public static PlanarImage wrapRenderedImage(RenderedImage image)
	{
		if (image == null)
		{
			throw new IllegalArgumentException("image is null");
		}
		if (image instanceof PlanarImage)
		{
			return (PlanarImage)image;
		}
		// An image that is not a BufferedImage is read once through getData, which gives a copy,
		// so later changes to that image are not seen. JAI's adapter instead reads the tiles of
		// the wrapped image on demand.
		Raster r = (image instanceof BufferedImage) ? ((BufferedImage)image).getRaster() : image.getData();
		return new PlanarImage(r, image.getColorModel())
		{
		};
	}

	/**
	 * A ComponentColorModel for 1 (gray), 2 (gray, alpha), 3 (RGB) or 4 (RGB, alpha) bands of a
	 * component sample model; null for any other layout.
	 */
	public static ColorModel createColorModel(SampleModel sm)
	{
		int numBands = sm.getNumBands();
		if (!(sm instanceof ComponentSampleModel) || numBands < 1 || numBands > 4)
		{
			return null;
		}
		ColorSpace cs = ColorSpace.getInstance(numBands < 3 ? ColorSpace.CS_GRAY : ColorSpace.CS_sRGB);
		boolean alpha = (numBands == 2 || numBands == 4);
		return new ComponentColorModel(cs, alpha, false, alpha ? Transparency.TRANSLUCENT : Transparency.OPAQUE,
			sm.getDataType());
	}

	public Rectangle getBounds()
	{
		return raster.getBounds();
	}

	public int getMinX()
	{
		return raster.getMinX();
	}

	public int getMinY()
	{
		return raster.getMinY();
	}

	public int getWidth()
	{
		return raster.getWidth();
	}

	public int getHeight()
	{
		return raster.getHeight();
	}

	public SampleModel getSampleModel()
	{
		return raster.getSampleModel();
	}

	public ColorModel getColorModel()
	{
		return colorModel;
	}

	public Vector<RenderedImage> getSources()
	{
		return sources;
	}

	public Object getProperty(String name)
	{
		Object value = properties.get(name);
		return (value != null) ? value : Image.UndefinedProperty;
	}

	public String[] getPropertyNames()
	{
		return properties.isEmpty() ? null : properties.keySet().toArray(new String[0]);
	}

	public int getNumXTiles()
	{
		return 1;
	}

	public int getNumYTiles()
	{
		return 1;
	}

	public int getMinTileX()
	{
		return 0;
	}

	public int getMinTileY()
	{
		return 0;
	}

	public int getTileWidth()
	{
		return getWidth();
	}

	public int getTileHeight()
	{
		return getHeight();
	}

	public int getTileGridXOffset()
	{
		return getMinX();
	}

	public int getTileGridYOffset()
	{
		return getMinY();
	}

	public Raster getTile(int tileX, int tileY)
	{
		return (tileX == 0 && tileY == 0) ? raster : null;
	}

	public Raster getData()
	{
		return getData(getBounds());
	}

	/** A copy of the pixels in the region, which must lie inside the image. */
	public Raster getData(Rectangle region)
	{
		Raster child = raster.createChild(region.x, region.y, region.width, region.height, region.x, region.y, null);
		WritableRaster copy = child.createCompatibleWritableRaster(region.x, region.y, region.width, region.height);
		copy.setRect(child);
		return copy;
	}

	public WritableRaster copyData(WritableRaster dest)
	{
		if (dest == null)
		{
			dest = raster.createCompatibleWritableRaster(getMinX(), getMinY(), getWidth(), getHeight());
		}
		dest.setRect(raster);
		return dest;
	}

	/** A copy of the image as a BufferedImage, whose origin is always (0, 0). */
	public BufferedImage getAsBufferedImage()
	{
		ColorModel cm = (colorModel != null) ? colorModel : createColorModel(getSampleModel());
		if (cm == null)
		{
			throw new IllegalArgumentException("no color model for this image");
		}
		WritableRaster wr = Raster.createWritableRaster(getSampleModel(), new Point(0, 0));
		wr.setRect(-getMinX(), -getMinY(), raster);
		return new BufferedImage(cm, wr, cm.isAlphaPremultiplied(), null);
	}
}
