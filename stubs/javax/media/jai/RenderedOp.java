/*
 * Stand-in for javax.media.jai.RenderedOp of Java Advanced Imaging (JAI), which no package
 * registry serves. The result of JAI.create: the operation is carried out at once and the
 * result held, with the properties the operation sets (for example "histogram").
 */
package javax.media.jai;

import java.awt.image.ColorModel;
import java.awt.image.Raster;
import java.awt.image.RenderedImage;
import java.util.Vector;

public class RenderedOp extends PlanarImage
{
	RenderedOp(Raster raster, ColorModel colorModel, Vector<RenderedImage> sources)
	{
		super(raster, colorModel);
		this.sources = sources;
	}
}
