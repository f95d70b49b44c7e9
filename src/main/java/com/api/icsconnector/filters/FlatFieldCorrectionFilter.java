/*
 * Applies per-pixel flat-field correction to raw 16-bit camera buffers using an offset image and a
 * gain image stored on disk. Callers first set both calibration files and call loadDataFromFile,
 * which reads the images at full resolution. Next they call setBinning, which averages both images
 * into bin-sized blocks and turns gain into normalization factors. Only then can filter correct
 * each acquired buffer. The binned maps, their pixel count and the brightness offset are state
 * written by setBinning and read by filter, so a change of bin size changes how every later image
 * is corrected.
 */
package com.api.icsconnector.filters;

import com.api.framework.util.ByteArrayIOSwapped;
import com.api.framework.util.Debug;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.ImageUtil;
import com.api.iwl.util.DataTypeCastUtil;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.media.jai.JAI;
import javax.media.jai.PlanarImage;
import javax.media.jai.RenderedOp;

/**
 * Apply flat-field correction to an image. Perform flat-field correction to the source pixels on the fly based on the stored calibration images.
 * Flat-field correction method: corrected_pixel = (source_pixel(x,y) - offset_image(x,y)) * factor_image(x,y) + brightness_offset.
 * Different calibration gain and offset may exist for different combinations of excitation and emission wavelengths.
 * 
 */
public class FlatFieldCorrectionFilter 
{
    /**
     * Maximum pixel value
     */
    public static int m_MaxPixelValue = 65535;
    /**
     * These names identify the excitation/emission channel the calibration belongs to; here they
     * are only reported through getters and log output.
     */
    private String m_ExFilterName = null;
    private String m_EmFilterName = null;
    /**
     * Current bin size. The value -1 means no maps are built: filter then refuses to run, and the
     * next setBinning call is forced to recompute.
     */
    private int m_Binning = -1;
    /**
     * Full-resolution calibration size, taken from the offset image by loadDataFromFile or set
     * directly through the setters.
     */
    private int m_CorrImageWidth = -1;
    private int m_CorrImageHeight = -1;
    /**
     * Brightness added back after correction. It starts at 100, but setBinning replaces it with
     * the camera bias level for the new bin size.
     */
    private double m_Offset = 100;
    private File m_OffsetImageFile = null;
    private File m_GainImageFile = null;
    /**
     * These stay -1 until a setter receives an existing file; the date and time getters treat -1
     * as having no calibration.
     */
    private long m_OffsetImageFileLastModifiedTime = -1;
    private long m_GainImageFileLastModifiedTime = -1;
    /**
     * Raw 16-bit pixels of both calibration images at full resolution, kept so the maps can be
     * rebuilt for any bin size.
     */
    private short[] m_OffsetImageSource = null;
    private short[] m_GainImageSource = null;
    /**
     * Both maps are sized to the full image; after binning, only the first
     * m_CurrentRequiredBufferSize entries are meaningful.
     */
    private float[] m_OffsetMap = null;
    private float[] m_FactorMap = null;
    /**
     * Pixel count of the binned maps; filter requires an image buffer of exactly twice this many
     * bytes.
     */
    private int m_CurrentRequiredBufferSize = -1;
    private ByteArrayIOSwapped m_ByteArrayIO = null;

    /**
     * Creates a new FlatFieldCorrectionFilter object.
     * @param exFilterName
     * @param emFilterName
     */
    public FlatFieldCorrectionFilter(String exFilterName, String emFilterName) {
        m_ExFilterName = exFilterName;
        m_EmFilterName = emFilterName;
        m_ByteArrayIO = new ByteArrayIOSwapped();
        // The maximum is static and shared by all instances, so each new filter overwrites it with
        // the camera's value. The scanner's shared camera must be available at this point.
        m_MaxPixelValue = ICScanner.getSharedInstance().getCamera().getMaxDigitalValue();
    }

    /**
     * retrieves excitation filter name
     * @return excitation filter name
     */
    public String getExFilterName() {
        return m_ExFilterName;
    }

    /**
     * retrieves emission filter name
     * @return emission filter name
     */
    public String getEmFilterName() {
        return m_EmFilterName;
    }

    /**
     * retrieves current binning value
     * @return
     */
    public int getBinning() {
        return m_Binning;
    }

    /**
     * Sets binning value. This also computes the offset and factor maps according to the bin size.
     * @param bin
     */
    public void setBinning(int bin) {
        // An unchanged bin size skips the rebuild; loadDataFromFile relies on this by resetting
        // the bin size to -1. The source arrays must already be loaded, since the code below reads
        // them.
        if (bin != m_Binning) {
            m_Binning = bin;

            m_CurrentRequiredBufferSize = m_CorrImageWidth
                * m_CorrImageHeight;

            // At bin 1 the unsigned source pixels are copied straight into the float maps.
            if (bin == 1) {
                for (int i = 0; i < m_CurrentRequiredBufferSize; i++) {
                    m_OffsetMap[i] = DataTypeCastUtil.ushortToFloat(m_OffsetImageSource[i]);
                    m_FactorMap[i] = DataTypeCastUtil.ushortToFloat(m_GainImageSource[i]);
                }
            } else {
                int oldW = m_CorrImageWidth;
                int oldH = m_CorrImageHeight;
                // Integer division drops leftover rows and columns: a 1001 x 1001 image at bin 2
                // gives 500 x 500, and the bounds below skip row and column 1000.
                int newW =  oldW / bin;
                int newH = oldH / bin;

                m_CurrentRequiredBufferSize = newW * newH;

                short[] count = new short[m_CurrentRequiredBufferSize];

                // The maps are summed with += below, so the region in use must be zeroed first;
                // otherwise results from an earlier bin size would leak into the sums.
                for (int i = 0; i < m_CurrentRequiredBufferSize; i++) {
                    count[i] = 0;
                    m_OffsetMap[i] = 0;
                    m_FactorMap[i] = 0;
                }

                int corr_buff_size = m_CurrentRequiredBufferSize;

                int nDecY = 0;
                int nDecX = 0;

                int yBound = newH * bin;
                int xBound = newW * bin;
                int oldPixIdx = 0;
                int newPixIdx = 0;

                for (int y = 0; y < yBound; y++) {
                    // oldPixIdx is the row start in the full image; newPixIdx is the row start in
                    // the binned map.
                    oldPixIdx = y * oldW;
                    nDecY = y / bin;
                    newPixIdx = nDecY * newW;

                    // Each source pixel is added to the block it falls in. At bin 2, source pixels
                    // (0,0), (1,0), (0,1) and (1,1) all land in binned pixel 0, so count[0]
                    // reaches 4.
                    for (int x = 0; x < xBound; x++) {
                        nDecX = x / bin;
                        m_OffsetMap[newPixIdx + nDecX] += DataTypeCastUtil
                            .ushortToFloat(m_OffsetImageSource[oldPixIdx + x]);
                        m_FactorMap[newPixIdx + nDecX] += DataTypeCastUtil
                            .ushortToFloat(m_GainImageSource[oldPixIdx + x]);
                        count[newPixIdx + nDecX]++;
                    }
                }

                // This loop turns block sums into averages; the count check prevents division by
                // zero.
                for (int i = 0; i < corr_buff_size; i++) {
                    if (count[i] > 0) {
                        m_OffsetMap[i] /= (float) count[i];
                        m_FactorMap[i] /= (float) count[i];
                    }
                }
            }

            // The bias for the new bin size is read after the maps are built; filter adds it as
            // the brightness offset.
            m_Offset = ICScanner.getSharedInstance().getCamera().getBiasLevel(m_Binning);
            float max = -Float.MAX_VALUE;

            // The brightest binned gain pixel sets the normalization target.
            for (int i = 0; i < m_CurrentRequiredBufferSize; i++) {
                if (max < m_FactorMap[i]) {
                    max = m_FactorMap[i];
                }
            }

            // A maximum below the bias suggests an unusable gain image; in that case the bias
            // serves as the target instead.
            if (max < m_Offset) {
                Debug.warn("Invalid gain image. Max value=" + max);
                max = (float) m_Offset;
            }

            // Each factor becomes max / gain, so the brightest pixel gets 1.0 and dimmer pixels
            // are scaled up: with max 4000, a gain of 2000 gives a factor of 2.0. Pixels with zero
            // gain keep a factor of 0, so filter outputs only the brightness offset for them.
            for (int i = 0; i < m_CurrentRequiredBufferSize; i++) {
                if (m_FactorMap[i] > 0) {
                    m_FactorMap[i] = max / m_FactorMap[i];
                }
            }
        }
    }
    
    /**
     * sets corrected image width
     * @param width
     */
    public void setFilterImageWidth(int width) {
        m_CorrImageWidth = width;
    }

    /**
     * retrieves corrected image height
     * @return
     */
    public int getFilterImageHeight() {
        return m_CorrImageHeight;
    }

    public void setFilterImageHeight(int height) {
        m_CorrImageHeight = height;
    }

    /**
     * retrieves calibration offset value
     * @return
     */
    public double getOffset() {
        return this.m_Offset;
    }

    /**
     * Sets calibration offset
     * @param offset
     */
    public void setOffset(double offset) {
        m_Offset = offset;
    }

    /**
     * retrieves offset calibration file
     * @return File
     */
    public File getOffsetImageFile() {
        return this.m_OffsetImageFile;
    }

    /**
     * retrieves offset calibration file name
     * @return file name
     */
    public String getOffsetImageFileName() {
        String fileName = null;

        if (this.m_OffsetImageFile != null) {
            fileName = this.m_OffsetImageFile.getName();
        }

        return fileName;
    }

    /**
     * Sets offset/bias calibration file
     * @param file
     */
    public void setOffsetImageFile(File file) {
        m_OffsetImageFile = file;

        // The modification time is recorded only for a file that exists; otherwise the earlier
        // time is kept.
        if ((m_OffsetImageFile != null) && (m_OffsetImageFile.exists())) {
            m_OffsetImageFileLastModifiedTime = m_OffsetImageFile.lastModified();
        }
    }

    /**
     * retrieves calibration created date
     * @return
     */
    public String getCalibrationFileCreatedDate() {
        String calibrationDate = null;

        // Both the date and the time come from the gain file's modification time, formatted in the
        // default time zone.
        if (m_GainImageFileLastModifiedTime != -1) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
            calibrationDate = formatter.format(new Date(m_GainImageFileLastModifiedTime));
        }

        return calibrationDate;
    }

    /**
     * retrieves calibration file created time
     * @return calibration time
     */
    public String getCalibrationFileCreatedTime() {
        String calibrationTime = null;

        if (m_GainImageFileLastModifiedTime != -1) {
            SimpleDateFormat formatter = new SimpleDateFormat("HH:mm:ss");
            calibrationTime = formatter.format(new Date(m_GainImageFileLastModifiedTime));
        }

        return calibrationTime;
    }

    /**
     * retrieves gain calibration file
     * @return
     */
    public File getGainImageFile() {
        return this.m_GainImageFile;
    }

    /**
     * retrieves calibration image file name
     * @return File name
     */
    public String getGainImageFileName() {
        String fileName = null;

        if (m_GainImageFile != null) {
            fileName = m_GainImageFile.getName();
        }

        return fileName;
    }

    /**
     * sets gain calibration file
     * @param file gain calibration file path
     */
    public void setGainImageFile(File file) {
        m_GainImageFile = file;

        if ((m_GainImageFile != null) && (m_GainImageFile.exists())) {
            m_GainImageFileLastModifiedTime = m_GainImageFile.lastModified();
        }
    }

    /**
     * Method to return offset image file saved time
     * @return
     */
    public long getOffsetImageFileLastModifiedTime() {
        return m_OffsetImageFileLastModifiedTime;
    }

    /**
     * Method to return image file saved time
     * @return file saved time
     */
    public long getGainImageFileLastModifiedTime() {
        return m_GainImageFileLastModifiedTime;
    }
       
    /**
     * loads offset and gain source images
     */
    public void loadDataFromFile() {
        // Both files must be set before this call. The offset image's width and height are used as
        // the calibration size for both images.
        PlanarImage pi = JAI.create("fileload", m_OffsetImageFile.getAbsolutePath());
        RenderedOp gainImage = JAI.create("fileload", m_GainImageFile.getAbsolutePath());
        m_CorrImageWidth = pi.getWidth();
        m_CorrImageHeight = pi.getHeight();
        this.m_OffsetImageSource = ImageUtil.retrieveDataFromUShortImage(pi);
        m_GainImageSource = ImageUtil.retrieveDataFromUShortImage(gainImage);
        // The maps are sized to the full-resolution images, so a map for any bin size fits inside
        // them.
        m_OffsetMap = new float[m_OffsetImageSource.length];
        m_FactorMap = new float[m_GainImageSource.length];
        // The new maps are empty, so the next setBinning must recompute them.
        m_Binning = -1;
    }
       
    /**
     * Corrects a buffer of 16-bit pixels in place and reports whether it did so. The size argument
     * is a byte count, and the loop processes w * h pixels.
     */
    public boolean filter( byte[] oBuff, int size, int w, int h) {
        boolean result = true;

        // setBinning must run after loadDataFromFile before any image can be corrected.
        if (m_Binning < 1) {
            Debug.warn(this, "Programming error. Binning has not been set.");
            return false;
        }

        // Each pixel takes two bytes, so a binned 500 x 500 map needs a 500000-byte buffer. Any
        // other size leaves the buffer unchanged and returns false.
        if (size == m_CurrentRequiredBufferSize * 2) {
            Debug.info("Calculating flat-field correction for channel " + m_ExFilterName + "/"
                    + m_EmFilterName + " with binning " + m_Binning + " and offset "
                    + m_Offset + "...");

            int index = 0;
            double newPixVal = 0;
            // w * h must not exceed the binned map size, because the maps are indexed by the same
            // pixel number.
            int totalNumOfPixels = w * h;

            for (int i = 0; i < totalNumOfPixels; i++) {
                // Example: a raw value of 1200, a map offset of 100, a factor of 2.0 and a
                // brightness offset of 100 give (1200 - 100) * 2.0 + 100 = 2300.
                newPixVal = ((m_ByteArrayIO.readUShort(index, oBuff) - m_OffsetMap[i]) * m_FactorMap[i]) + m_Offset;

                // The result is clamped between 0 and the camera maximum before the int cast,
                // which then drops the fraction.
                if (newPixVal < 0) {
                    newPixVal = 0;
                } else if (newPixVal > m_MaxPixelValue) {
                    newPixVal = m_MaxPixelValue;
                }

                m_ByteArrayIO.writeUShort((int) newPixVal, index, oBuff);
                index += 2;
            }
        } else {
            Debug.warn(this, "The acquired image size (" + size + ") doesn't match the calibration image size (" + (m_CurrentRequiredBufferSize * 2) + ")");
            result = false;
        }

        return result;
    }

    /**
     * Output calibration information.
     */
    public void showInfo() {
        System.out.println(" m_ExFilterName                    = " + m_ExFilterName);
        System.out.println(" m_EmFilterName                    = " + m_EmFilterName);
        System.out.println(" m_Binning                         = " + m_Binning);
        System.out.println(" m_CorrImageWidth                  = " + m_CorrImageWidth);
        System.out.println(" m_CorrImageHeight                 = " + m_CorrImageHeight);
        System.out.println(" m_Offset                          = " + m_Offset);
        System.out.println(" m_CurrentRequiredBufferSize       = " + m_CurrentRequiredBufferSize);
        // Both calibration files must be set here, because their paths are printed without a null
        // check.
        System.out.println(" m_OffsetImageFilePath             = " + m_OffsetImageFile.getAbsolutePath());
        System.out.println(" m_GainImageFilePath               = " + m_GainImageFile.getAbsolutePath());
        System.out.println(" m_OffsetImageFileLastModifiedTime = " + m_OffsetImageFileLastModifiedTime);
        System.out.println(" m_GainImageFileLastModifiedTime   = " + m_GainImageFileLastModifiedTime);
        System.out.println(" Calibration file created date     = " + getCalibrationFileCreatedDate());
        System.out.println(" Calibration file created time     = " + getCalibrationFileCreatedTime());
        System.out.println(" m_OffsetImageSource.length        = " + (m_OffsetImageSource != null ? m_OffsetImageSource.length : -1));
        System.out.println(" m_GainImageSource.length          = " + (m_GainImageSource != null ? m_GainImageSource.length : -1));
    }
}
