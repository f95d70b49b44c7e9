/*
 * Wraps a ScannerImage for scripts. It exposes the image size, the camera position captured at
 * construction, the pixel data as 2-D arrays, channel-0 statistics, channel lookup, TIFF export
 * and a scaled BufferedImage. The two raw-data methods read the whole image into a byte buffer and
 * unpack one sample per pixel into an [x][y] array with the y axis flipped. convolve and
 * countCells pass that data or this object to ImageUtil. The settings are used to find the channel
 * and the objective and pixel width needed for TIFF export.
 */
package com.api.scripting.impl_p;

import com.api.applications.boxer.utils.ImageProcessingUtil;
import com.api.framework.geometry.Region5D;
import com.api.framework.util.Debug;
import com.api.framework.util.InterfaceByteArrayIO;
import com.api.icsconnector.hardware.ICCamera;
import com.api.image.FiveDImage;
import com.api.image.ImageUtil;
import com.api.image.formats.ScannerImage;
import com.api.image.processing.dataprocessors.ScalingProcessingAttributes;
import com.api.scripting.IJyChannel;
import com.api.scripting.IJySettings;
import com.api.scripting.IJySnapshotImage;

import java.awt.Point;
import java.awt.image.BufferedImage;
import java.util.Map;

public class JySnapshotImage implements IJySnapshotImage {

    final IJySettings m_Settings;
    final ScannerImage m_Image;
    /**
     * These positions are copied once in the constructor, so they do not follow later camera
     * moves.
     */
    private double m_PositionX;
    private double m_PositionY;
    private double m_PositionZ;

    public JySnapshotImage(final IJySettings settings, final ICCamera camera, final ScannerImage image) {

        m_PositionX = camera.getCameraPositionX_cc();
        m_PositionY = camera.getCameraPositionY_cc();
        m_PositionZ = camera.getCameraPositionZ_cc();
        m_Settings = settings;
        m_Image = image;
    }

    public int getColumns() {
        // Width and height both come from the active destination data, the same values the
        // raw-data methods use to size their arrays.
        return m_Image.getActiveDestinationNumDataColumns();
    }

    public int getRows() {
        return m_Image.getActiveDestinationNumDataRows();
    }

    public double getPositionX() {
        return m_PositionX;
    }

    public double getPositionY() {
        return m_PositionY;
    }

    public double getPositionZ() {
        return m_PositionZ;
    }

    public double getPixelSizeX() {
        // TODO: Put the real value here.
        return 0D;
    }

    public double getPixelSizeY() {
        // TODO: Put the real value here.
        return 0D;
    }

    /**
     * Returns every pixel as a float, indexed [x][y]. The values are unsigned and therefore
     * non-negative.
     */
    public float[][] getRawData() {
        // Query the image data type
        m_Image.getActiveDestinationDataType();

        // Get the data sizes
        int dataTypeLength = m_Image.getActiveDestinationDataTypeByteSize();

        // Get the byte array IO to handle the byte to number conversion
        InterfaceByteArrayIO imageDataIo = m_Image.getByteArrayIOObject();

        int imageWidth = m_Image.getActiveDestinationNumDataColumns();
        int imageHeight = m_Image.getActiveDestinationNumDataRows();

        // size is the pixel count. The buffer holds size times the sample size, for example 512 x
        // 512 x 2 = 524288 bytes for 16-bit data.
        final int size = imageWidth * imageHeight;

        final int firstSlice = 0;
        final int lastSlice = m_Image.getActiveDestinationNumDataRows() - 1;

        // Get the data
        byte[] imageData = new byte[size * dataTypeLength];
        final Region5D region = new Region5D(0, 0, firstSlice, firstSlice, lastSlice);
        m_Image.getDataAtDomain(region, imageData);
        int imageDataPosition = 0;

        // Fill up the array
        float[][] pixelValues = new float[imageWidth][imageHeight];

        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < imageWidth; x++) {

                // NOTE: Assumes unsigned byte or unsigned short!
                int value = dataTypeLength == 1 ? (imageData[imageDataPosition] & 0xFF)
                                                : imageDataIo.readUShort(imageDataPosition, imageData);
                // Rows are flipped: with a height of 3, data row 0 is stored at y index 2 and data
                // row 2 at y index 0.
                pixelValues[x][imageHeight - 1 - y] = value;
                // Advances by the reported sample size.
                imageDataPosition += dataTypeLength;
            }
        }

        return pixelValues;
    }

    /**
     * Same unpacking and row flip as getRawData, but into ints. convolve uses this version.
     */
    public int[][] getRawDataInt() {
        // Query the image data type
        m_Image.getActiveDestinationDataType();

        // Get the data sizes
        int dataTypeLength = m_Image.getActiveDestinationDataTypeByteSize();

        // Get the byte array IO to handle the byte to number conversion
        InterfaceByteArrayIO imageDataIo = m_Image.getByteArrayIOObject();

        int imageWidth = m_Image.getActiveDestinationNumDataColumns();
        int imageHeight = m_Image.getActiveDestinationNumDataRows();

        final int size = imageWidth * imageHeight;

        final int firstSlice = 0;
        final int lastSlice = m_Image.getActiveDestinationNumDataRows() - 1;

        // Get the data
        byte[] imageData = new byte[size * dataTypeLength];
        final Region5D region = new Region5D(0, 0, firstSlice, firstSlice, lastSlice);
        m_Image.getDataAtDomain(region, imageData);
        int imageDataPosition = 0;

        // Fill up the array
        int[][] pixelValues = new int[imageWidth][imageHeight];

        for (int y = 0; y < imageHeight; y++) {
            for (int x = 0; x < imageWidth; x++) {

                // NOTE: Assumes unsigned byte or unsigned short!
                int value = dataTypeLength == 1 ? (imageData[imageDataPosition] & 0xFF)
                                                : imageDataIo.readUShort(imageDataPosition, imageData);
                pixelValues[x][imageHeight - 1 - y] = value;
                imageDataPosition += dataTypeLength;
            }
        }

        return pixelValues;
    }

    public Map<Point, Float> convolve(final float radius, final float minLevel, final int binning, final int[][] kernel) {
        // A fresh int copy of the pixels is built on every call.
        return ImageUtil.convolve(radius, minLevel, binning, getRawDataInt(), kernel);
    }

    public Map<Point, Float> countCells(final double radius, final double minLevel, final double sphericity) {
        // Passes this object, so the cell counting reads the image through this interface.
        return ImageUtil.countCells(this, radius, minLevel, sphericity);
    }

    public double getMinimum() {
        // Minimum, maximum and mean all come from the stored statistics of file channel 0.
        return m_Image.getFileChannelMinValue(0);
    }

    public double getMaximum() {
        return m_Image.getFileChannelMaxValue(0);
    }

    public double getMean() {
        return m_Image.getFileChannelMeanValue(0);
    }

    /**
     * The image's channel index selects from the settings' channel list. A negative or too-large
     * index returns null. getChannels rebuilds that list on each call, so the returned channel is
     * a new object.
     */
    public IJyChannel getChannel() {
        final int index = m_Image.getChannelIndex();
        if (index < 0 || index >= m_Settings.getChannels().size()) {
            return null;
        }
        return m_Settings.getChannels().get(index);
    }

    public boolean saveAsTiff(final String filename) {
        boolean success = false;

        // m_Image is declared as ScannerImage, so this check fails only when it is null. In that
        // case a warning is logged and false is returned.
        if (m_Image instanceof ScannerImage) {
            try {
                // Any exception from the save is caught and printed, and the method then returns
                // false.
                ImageProcessingUtil.saveTiffImage(filename, m_Image, (float) m_Settings.getCamera().getObjective().getMagnification(),
                                                  m_Settings.getCamera().getPixelWidth(),
                                                  m_Settings.getCamera().getPixelWidth());
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        } else {
            Debug.warn("Image of incorrect type. Cannot save to TIFF file.");
        }

        return success;
    }

    public void print(int tabs) {
        // The positions are printed as whole um, Z with one decimal place, and the mean with two
        // decimal places.
        Debug.info("<SnapshotImage "
                            + String.format("Columns=\"%d\" ", getColumns())
                            + String.format("Rows=\"%d\" ", getRows())
                            + String.format("PositionX=\"%.0fum\" ", getPositionX())
                            + String.format("PositionY=\"%.0fum\" ", getPositionY())
                            + String.format("PositionZ=\"%.1fum\" ", getPositionZ())
                            + "RawData=\"...\" "
                            + String.format("Minimum=\"%.0f\" ", getMinimum())
                            + String.format("Maximum=\"%.0f\" ", getMaximum())
                            + String.format("Mean=\"%.2f\" ", getMean())
                            + ">");
        // getChannel may return null, in which case no channel is printed.
        final IJyChannel channel = getChannel();
        if (channel != null) {
            channel.print(tabs);
        }
        Debug.info("</SnapshotImage>");
    }

    /**
     * A single scaling entry with gamma 1 maps channel 0's stored min..max linearly onto the
     * display range.
     */
    public BufferedImage asBufferedImage() {
        final ScalingProcessingAttributes[] scalingProcessingAttributes = new ScalingProcessingAttributes[1];
        ScalingProcessingAttributes attributes = new ScalingProcessingAttributes();

        attributes.setDisplayGamma(1.0f);
        attributes.setDisplayMin(m_Image.getFileChannelMinValue(0));
        attributes.setDisplayMax(m_Image.getFileChannelMaxValue(0));

        scalingProcessingAttributes[0] = attributes;
        // The larger image side is passed as the size limit; for example, 640 x 480 gives 640.
        return ImageUtil.downSampleImage(m_Image, m_Image.getImageWidth(), m_Image.getImageHeight(), Math.max(m_Image.getImageWidth(), m_Image.getImageHeight()), scalingProcessingAttributes); 
    }

    @Override
    public FiveDImage asScannerImage() {
        // Returns the wrapped image object itself.
        return m_Image;
    }
}
