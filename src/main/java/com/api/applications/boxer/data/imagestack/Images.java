package com.api.applications.boxer.data.imagestack;

import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICScanner;
import com.api.iwl.util.PerfUtil;

import java.awt.Dimension;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;
import javax.imageio.stream.FileImageInputStream;
import javax.imageio.stream.ImageInputStream;

/**
 * A collection of images.
 */
public class Images {

	/**
	 * The supported version of the Images data structure definition.
	 */
	private String version;

	/**
	 * The total number of images.
	 */
	private long num_images;

	/**
	 * The path to the images that make up this ImageStack.
	 */
	private String path;

	/**
	 * A collection of images
	 */
	private LinkedHashSet<Image> imageSet;

	/**
	 * The image dimensions, cached after the first lookup.
	 */
	private Dimension m_Dimensions;
	
	/**
	 * Contains image format.
	 */
	private String image_format = "TIFF";
	
	public LinkedHashSet<Image> getImageSet() {
		return imageSet;
	}

	public void setImageSet(LinkedHashSet<Image> imageSet) {
		this.imageSet = imageSet;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public long getNumberOfImages() {
		return num_images;
	}

	public void setNumberOfImages(long num_images) {
		this.num_images = num_images;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getImage_format() {
		return image_format;
	}

	public void setImage_format(String image_format) {
		this.image_format = image_format;
	}

	public List<Image> getSortedImages() {
		List<Image> result = new ArrayList<Image>( imageSet );
		Collections.sort(result, new ImageComparator1());
		return result;
	}
	
	/**
	 * Rebuilds the set in sorted order. LinkedHashSet keeps insertion order, so clearing and
	 * re-adding is what fixes the order.
	 */
	public void sortImages() {
		List<Image> idx = getSortedImages();
		imageSet.clear();
		imageSet.addAll(idx);
	}

	/**
	 * Reads the dimensions of the images that make up this image stack.
	 * 
	 * This value is read once per instantiation and once set will not be
	 * updated.
	 * 
	 * Until an image file is read, the dimensions are estimated from the
	 * camera size divided by the value passed in on super scale.
	 * 
	 * @param superScale
	 *            An integer value used to divide the camera dimensions to
	 *            calculate the estimated dimension.
	 * @return The dimension of the read image or the estimated dimension.
	 */
	public Dimension getImageDimensions(int superScale) {
		// Returns the cached value after the first call, even if superScale differs on later
		// calls.
		final PerfUtil.PerfMark perf0 = PerfUtil.getSharedInstance().get(this);
		
		if (m_Dimensions != null)
			return m_Dimensions;

		// This camera-based estimate is what gets returned if no image can be read. superScale
		// must not be zero. Example: a camera of 2048 columns with superScale 2 gives a width of
		// 1024.
		m_Dimensions = new Dimension(ICScanner.getSharedInstance().getCamera().getColumns() / superScale,
									ICScanner.getSharedInstance().getCamera().getRows() / superScale);
		Iterator<Image> it = getImageSet().iterator();
		outerloop: while (it.hasNext()) {
			Image element = it.next();
			String filePath = element.getPath();
			if (filePath == null) {
				continue outerloop; // omit images without a file
			}

			// A TIFF reader is always used, whatever the image_format field says.
			Iterator<ImageReader> iter = ImageIO.getImageReadersBySuffix("tif");
			if (!iter.hasNext()) {
				Debug.warn("No reader found for given format: tif");
				continue outerloop; // try with the next image
			}
			ImageReader reader = iter.next(); // grab the first image reader
			ImageInputStream stream = null;
			try {
				stream = new FileImageInputStream(new File(filePath));

				reader.setInput(stream); // use this image reader

				// find out the image dimensions if a valid path was set
				int width = reader.getWidth(reader.getMinIndex());
				int height = reader.getHeight(reader.getMinIndex());
				m_Dimensions = new Dimension(width, height);
				break outerloop; // the first readable image is enough

			} catch (IOException e) {
				Debug.warn(e.getMessage());
			} finally {
				try {
					// If the stream could not be opened, the search stops at this first failure
					// and no later image is tried, so the estimate is kept.
					if (stream == null) {
						Debug.warn("Using recorded dimensions, not actual image dimensions.");
						break outerloop;
					} else {
						stream.close();
					}

				} catch (Exception ex) {
					Debug.warn("Stream reader not closed");
				}
			}
		} // end while
		perf0.mark("Got image dimensions");
		return m_Dimensions;
	}

}
