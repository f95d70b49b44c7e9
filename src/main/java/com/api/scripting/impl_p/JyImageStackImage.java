/*
 * Exposes one Image record of an ImageStack to scripts. Metadata getters read straight from the
 * record, while the field, channel and time point are looked up in the stack's protocol on each
 * call and come back null when missing or out of range. The well is resolved once, at
 * construction, from the record's well label through a device well map. The raw-data and
 * image-conversion methods reload the file named by getPath plus getFilename on each call, reading
 * channel, z slice and time point 0.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.data.imagestack.Image;
import com.api.applications.boxer.data.imagestack.ImageStack;
import com.api.applications.boxer.data.protocoldesign.FieldOffsets;
import com.api.applications.boxer.data.protocoldesign.OffsetPoint;
import com.api.applications.boxer.data.protocoldesign.PlateMap;
import com.api.applications.boxer.data.protocoldesign.TimePoint;
import com.api.applications.boxer.data.protocoldesign.Wavelength;
import com.api.applications.boxer.utils.ImageProcessingUtil;
import com.api.framework.geometry.Region5D;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.image.ImageUtil;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.scripting.IJyChannel;
import com.api.scripting.IJyDevice;
import com.api.scripting.IJyFFCInfo;
import com.api.scripting.IJyField;
import com.api.scripting.IJyImageStackImage;
import com.api.scripting.IJyTimePoint;
import com.api.scripting.IJyWell;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class JyImageStackImage implements IJyImageStackImage {
	private final Image m_Image;
	private final IJyWell m_Well;
	private ImageStack m_ImageStack;

	// Methods

	public JyImageStackImage(ImageStack imageStack, Image image) {
		m_Image = image;
		m_ImageStack = imageStack;

		// Builds its own settings and device for this one image; code wrapping many images uses
		// the other constructor with a shared device.
		IJyDevice device = (new JySettings(imageStack.getProtocol())).getDevice();

		m_Well = device.getWellMap().get(ImageStack.makeIdFromLabel(m_Image.getWellLabel()));
	}

	/**
	 * Use this when a device is going to get reused for each image in the image stack
	 * @param device
	 * @param imageStack
	 * @param image
	 */
	public JyImageStackImage(IJyDevice device, ImageStack imageStack, Image image) {
		m_Image = image;
		m_ImageStack = imageStack;

		m_Well = device.getWellMap().get(ImageStack.makeIdFromLabel(m_Image.getWellLabel()));
	}

	/**
	 * Loads the file, reads the whole plane at channel, z slice and time point 0 as bytes, then
	 * converts each sample by its byte width: 1 as an unsigned byte, 4 as a float and any other
	 * width as an unsigned short. The bytes are row-major but the result is indexed [column][row];
	 * for a 2-column, 3-row, 2-byte image the buffer holds 12 bytes and the sample at column 1,
	 * row 0 starts at byte 2.
	 */
	@Override
	public float[][] getRawData() {
		// Create a 5D object from the file path and channel identifier
		String fullFileName = getPath() + File.separator + getFilename();
		// The same fixed channel identifier is passed to the loader by every pixel method in this
		// class.
		String channelIdentifier = "DAPI | DAPI";
		FiveDImage fiveDImage = ImageUtil.loadImageFromFile(fullFileName, channelIdentifier);

		// Retrieve the data type and byte size for that 5D image
		fiveDImage.getActiveDestinationDataType();
		int dataTypeByteSize = fiveDImage.getActiveDestinationDataTypeByteSize();

		// Retrieve the byte array I/O object for that 5D image
		InterfaceByteArrayIO byteArrayIOObject = fiveDImage.getByteArrayIOObject();

		// Retrieve the data image metadata associated with that 5D image
		int columnNum = fiveDImage.getActiveDestinationNumDataColumns();
		int rowNum = fiveDImage.getActiveDestinationNumDataRows();
		int totalPixelCount = columnNum * rowNum;
		int lastValidRow = fiveDImage.getActiveDestinationNumDataRows() - 1;
		int channelNum = 0;
		int zSliceNum = 0;
		int timePointNum = 0;

		// Retrieve the data for that 5D image and domain
		byte[] rawByteArray = new byte[totalPixelCount * dataTypeByteSize];
		Region5D region = new Region5D(channelNum, zSliceNum, timePointNum, 0, lastValidRow);
		fiveDImage.getDataAtDomain(region, rawByteArray);

		// Copy the retrieved data into a [column][row] array
		float[][] rawBytes = new float[columnNum][rowNum];
		int arrayIndex = 0;
		for (int row = 0; row < rowNum; row++) {
			for (int col = 0; col < columnNum; col++) {
				rawBytes[col][row] = dataTypeByteSize == 1 ? (rawByteArray[arrayIndex] & 0xFF)
						: dataTypeByteSize == 4 ? byteArrayIOObject.readFloat(arrayIndex, rawByteArray)
						: byteArrayIOObject.readUShort(arrayIndex, rawByteArray);
				arrayIndex += dataTypeByteSize;
			}
		}

		return rawBytes;
	}

	/**
	 * Same read as getRawData, but 4-byte float samples are cast to int, which truncates toward
	 * zero; for example, 12.9 becomes 12.
	 */
	@Override
	public int[][] getRawDataInt() {
		// Create a 5D object from the file path and channel identifier
		String fullFileName = getPath() + File.separator + getFilename();
		String channelIdentifier = "DAPI | DAPI";
		FiveDImage fiveDImage = ImageUtil.loadImageFromFile(fullFileName, channelIdentifier);

		// Retrieve the data type and byte size for that 5D image
		fiveDImage.getActiveDestinationDataType();
		int dataTypeByteSize = fiveDImage.getActiveDestinationDataTypeByteSize();

		// Retrieve the byte array I/O object for that 5D image
		InterfaceByteArrayIO byteArrayIOObject = fiveDImage.getByteArrayIOObject();

		// Retrieve the data image metadata associated with that 5D image
		int columnNum = fiveDImage.getActiveDestinationNumDataColumns();
		int rowNum = fiveDImage.getActiveDestinationNumDataRows();
		int totalPixelCount = columnNum * rowNum;
		int lastValidRow = fiveDImage.getActiveDestinationNumDataRows() - 1;
		int channelNum = 0;
		int zSliceNum = 0;
		int timePointNum = 0;

		// Retrieve the data for that 5D image and domain
		byte[] rawByteArray = new byte[totalPixelCount * dataTypeByteSize];
		Region5D region = new Region5D(channelNum, zSliceNum, timePointNum, 0, lastValidRow);
		fiveDImage.getDataAtDomain(region, rawByteArray);

		// Copy the retrieved data into a [column][row] array
		int[][] rawBytes = new int[columnNum][rowNum];
		int arrayIndex = 0;
		for (int row = 0; row < rowNum; row++) {
			for (int col = 0; col < columnNum; col++) {
				rawBytes[col][row] = dataTypeByteSize == 1 ? (rawByteArray[arrayIndex] & 0xFF)
						: dataTypeByteSize == 4 ? (int)byteArrayIOObject.readFloat(arrayIndex, rawByteArray)
						: byteArrayIOObject.readUShort(arrayIndex, rawByteArray);
				arrayIndex += dataTypeByteSize;
			}
		}

		return rawBytes;
	}

	@Override
	public Map<Point, Float> convolve(float ellipseSigmaX, float ellipseSigmaY, int range, int[][] iLocalGradient) {
		// Reloads the pixels through getRawDataInt on every call and passes them with the caller's
		// parameters to ImageUtil.convolve.
		return ImageUtil.convolve(ellipseSigmaX, ellipseSigmaY, range, getRawDataInt(), iLocalGradient);
	}

	@Override
	public Map<Point, Float> countCells(double cellDiameterMinInPixels, double cellDiameterMaxInPixels, double threshold) {
		// Hands this wrapper itself to ImageUtil.countCells together with the diameter range and
		// threshold.
		return ImageUtil.countCells(this, cellDiameterMinInPixels, cellDiameterMaxInPixels, threshold);
	}

	// API

	@Override
	public String getPath() {
		// Returns the parent directory of the stored path, not the path itself, so joining it with
		// getFilename gives the full file name; a stored path of /data/run/a.tif yields /data/run.
		// A null stored path gives null.
		String result = m_Image.getPath();

		if (result != null) {
			File file = new File(m_Image.getPath());
			if (file != null) {
				result = file.getParent();
			}
		}
		return result;
	}

	@Override
	public String getFilename() {
		return m_Image.getFilename();
	}

	/**
	 * Width and height come from the stack's regular image size, not from the image file.
	 */
	@Override
	public int getColumns() {
		return m_ImageStack.findRegularImageWidth();
	}

	@Override
	public int getRows() {
		return m_ImageStack.findRegularImageHeight();
	}

	@Override
	public double getPositionX() {
		// Adds the X offset to the well center, whereas getPositionY below subtracts the Y offset.
		return getWell().getCenterPositionX() + getXOffsetFromWellCenter();
	}

	@Override
	public double getPositionY() {
		return getWell().getCenterPositionY() - getYOffsetFromWellCenter();
	}

	@Override
	public double getPositionZ() {
		return getFocusPosition();
	}

	@Override
	public double getPixelSizeX() {
		double m = m_ImageStack.getProtocol().getObjectiveLensInfo().getMagnification();
		int bin = m_ImageStack.getProtocol().getCamera().getBinningValue();

		// Pixel size is the CCD pixel size times binning divided by the objective magnification;
		// for example, 6.45 um with binning 2 and a 20x objective gives 0.645 um. The camera is
		// read from the scanner singleton, not from the protocol.
		return ICScanner.getSharedInstance().getCamera().getCCDPixelSizeX_um() * bin / m;
	}

	@Override
	public double getPixelSizeY() {
		double m = m_ImageStack.getProtocol().getObjectiveLensInfo().getMagnification();
		int bin = m_ImageStack.getProtocol().getCamera().getBinningValue();

		return ICScanner.getSharedInstance().getCamera().getCCDPixelSizeY_um() * bin / m;
	}

	@Override
	public IJyWell getWell() {
		return m_Well;
	}

	@Override
	public IJyField getField() {
		// Walks protocol, plate map, acquisition mode and field offsets and returns null if any is
		// missing. Among the offset points, the last one whose index equals this image's field
		// index wins, and no match leaves null.
		JyField result = null;

		if (m_ImageStack != null && m_ImageStack.getProtocol() != null) {
			PlateMap map = m_ImageStack.getProtocol().getPlateMap();

			if (map != null) {
				if (map.getAcquisitionMode() != null) {
					FieldOffsets fieldOffsets = map.getAcquisitionMode().getFieldOffsets();

					if (fieldOffsets != null) {
						int fieldIndex = m_Image.getFieldIndex();

						Set<OffsetPoint> fields = fieldOffsets.getOffset_point();

						if (fields != null) {

							for (OffsetPoint offsetPoint : fields) {
								if (offsetPoint != null) {
									// If the fields don't line up this will return NULL without crashing
									if (offsetPoint.getIndex() == fieldIndex) {
										result = new JyField(offsetPoint.getX(), offsetPoint.getY());
									}
								}
							}
						}
					}
				}
			}
		}

		return result;
	}

	@Override
	public int getChannelIndex() {
		return m_Image.getWaveIndex();
	}

	@Override
	public int getZSliceIndex() {
		return m_Image.getZIndex();
	}

	@Override
	public int getFieldIndex() {
		return m_Image.getFieldIndex();
	}

	@Override
	public int getTimePointIndex() {
		return m_Image.getTimeIndex();
	}

	@Override
	public double getXOffsetFromWellCenter() {
		return m_Image.getOffsetFromWellCenterX_um();
	}

	@Override
	public double getYOffsetFromWellCenter() {
		return m_Image.getOffsetFromWellCenterY_um();
	}

	@Override
	public double getFocusPosition() {
		return m_Image.getFocusPosition_cc_um();
	}

	@Override
	public IJyChannel getChannel() {
		JyChannel result = null;

		if (m_Image != null && m_ImageStack != null && m_ImageStack.getProtocol() != null) {
			List<Wavelength> wavelengths = m_ImageStack.getProtocol().getWavelengths();

			if (wavelengths != null) {
				int waveIndex = m_Image.getWaveIndex();

				// The wave index selects the protocol wavelength by list position; a negative or
				// too-large index gives null rather than an exception.
				if (waveIndex >= 0 && waveIndex < wavelengths.size()) {
					result = new JyChannel(wavelengths.get(waveIndex));
				}
			}
		}
		return result;
	}

	@Override
	public IJyTimePoint getTimePoint() {
		JyTimePoint timePoint = null;

		if (m_ImageStack != null && m_ImageStack.getProtocol() != null) {
			PlateMap map = m_ImageStack.getProtocol().getPlateMap();

			if (map != null) {
				if (map.getTimeSchedule() != null) {
					if (map.getTimeSchedule().getTimes() != null) {
						TimePoint[] tp = map.getTimeSchedule().getTimes().getTimePoints();

						if (tp != null) {
							int timeIndex = m_Image.getTimeIndex();

							// The time index selects the schedule entry by array position, with
							// out-of-range giving null; each call builds a fresh settings object
							// for the time point.
							if (timeIndex >= 0 && timeIndex < tp.length) {
								timePoint = new JyTimePoint(tp[timeIndex], new JySettings(m_ImageStack.getProtocol()));
							}
						}
					}
				}
			}
		}
		return timePoint;
	}

	@Override
	public int getCellCount() {
		return m_Image.getCell_count();
	}

	/**
	 * These statistics are read from the stored image record, not computed from pixel data.
	 */
	@Override
	public double getMinimum() {
		return Double.valueOf(m_Image.getMinimum());
	}

	@Override
	public double getMaximum() {
		return Double.valueOf(m_Image.getMaximum());
	}

	@Override
	public double getMean() {
		return Double.valueOf(m_Image.getMean());
	}

	@Override
	public IJyFFCInfo getFFC() {
		return null;
	}

	@Override
	public void print(int tab) {
		// Positions are rounded to whole micrometres and the mean to two decimals; channel, field
		// and time point entries are nested only when their lookup returns non-null.
		Debug.info("<ImageStackImage Path=\"" + getPath() + "\" Filename=\"" + getFilename() + "\" " + String.format("Columns=\"%d\" ", getColumns()) + String.format("Rows=\"%d\" ", getRows())
				+ String.format("PositionX=\"%.0fum\" ", getPositionX()) + String.format("PositionY=\"%.0fum\" ", getPositionY()) + String.format("PositionZ=\"%.0fum\" ", getPositionZ())
				+ String.format("Minimum=\"%.0f\" ", getMinimum()) + String.format("Maximum=\"%.0f\" ", getMaximum()) + String.format("Mean=\"%.2f\" ", getMean()) + ">");

		if (getChannel() != null) {
			getChannel().print(tab);
		}
		if (getField() != null) {
			getField().print(tab);
		}

		if (getTimePoint() != null) {
			getTimePoint().print(tab);
		}
		Debug.info("<ZSliceIndex index=\"" + getZSliceIndex() + "\"/>");
		Debug.info("</ImageStackImage>");
	}

	// Proprietary

	public Image getImage() {
		return m_Image;
	}

	@Override
	public BufferedImage asBufferedImage() {
		// Create a 5D object from the file path and channel identifier
		String fullFileName = getPath() + File.separator + getFilename();
		String channelIdentifier = "DAPI | DAPI";
		FiveDImage fiveDImage = ImageUtil.loadImageFromFile(fullFileName, channelIdentifier);

		// A single scaling entry maps the file's channel 0 minimum and maximum to the display
		// range with gamma 1.
		ScalingProcessingAttributes[] scalings = new ScalingProcessingAttributes[1];
		ScalingProcessingAttributes scalingAttributes = new ScalingProcessingAttributes();
		scalingAttributes.setDisplayGamma(1);
		scalingAttributes.setDisplayMin(fiveDImage.getFileChannelMinValue(0));
		scalingAttributes.setDisplayMax(fiveDImage.getFileChannelMaxValue(0));
		scalings[0] = scalingAttributes;

		// The larger of width and height is passed as the size argument, along with the full width
		// and height.
		return ImageUtil.downSampleImage(fiveDImage, fiveDImage.getImageWidth(), fiveDImage.getImageHeight(), Math.max(fiveDImage.getImageWidth(), fiveDImage.getImageHeight()), scalings);
	}

	@Override
	public FiveDImage asScannerImage() {
		// Create a 5D object from the file path and channel identifier
		String fullFileName = getPath() + File.separator + getFilename();
		String channelIdentifier = "DAPI | DAPI";
		FiveDImage result = ImageUtil.loadImageFromFile(fullFileName, channelIdentifier);

		// The freshly loaded image goes through ImageProcessingUtil.cacheImage, and that call's
		// result is returned.
		return ImageProcessingUtil.cacheImage(result);
	}
}
