/*
 * Writes scanner images to disk as monochrome 16-bit TIFF files, and copies a frame into a newly
 * allocated in-memory scanner image. Both save methods follow the same sequence: copy the source
 * into a new TiffImage, add resolution and sample-range tags through _addResolutionTags, add
 * flat-field tags (saveFFCTiffImage only), then save with unsigned-short pixels and close. A null
 * source image makes either save method return without writing anything. Every member is static
 * and the private constructor blocks instantiation.
 */
package com.api.applications.boxer.utils;

import com.api.framework.applications.BaseApplication;
import com.api.framework.geometry.Region5D;
import com.api.icsconnector.hardware.ICScanner;
import com.api.image.FiveDImage;
import com.api.image.FiveDImageConstants;
import com.api.image.exception.FailedToAllocateMemoryException;
import com.api.image.formats.ScannerImage;
import com.api.image.formats.TiffImage;
import com.api.image.formats.TiffImageConstants;
import com.api.image.formats.attributes.TiffFileAttributesModel;
import com.api.image.formats.tiff.IFDEntry;
import com.api.image.processing.dataprocessors.DataProcessor;
import com.api.image.processing.readers.MemoryImageReader;

public class ImageProcessingUtil 
{
	private ImageProcessingUtil()
	{		
	}

	/**
	 * Writes only the resolution and sample-range tags besides the pixel data; exceptions from
	 * copy or save propagate to the caller.
	 */
	public static void saveTiffImage(String fullPathFileName, ScannerImage image, float objectiveMagnificationFactor, double pixelXInMicroMeters, double pixelYInMicroMeters)
	throws Exception
	{
		if (null != image)
		{
			TiffImage tiffImage = new TiffImage();
			tiffImage.copy(image);
			
			_addResolutionTags(tiffImage, objectiveMagnificationFactor, pixelXInMicroMeters, pixelYInMicroMeters);
	
			TiffFileAttributesModel tiffImageAttributes = new TiffFileAttributesModel();
			tiffImageAttributes.setTransformPixelType(DataProcessor.DATATYPE_USHORT);
			tiffImageAttributes.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
			tiffImage.save5DImage(image, null, fullPathFileName, tiffImageAttributes);
			tiffImage.close();
		}
	}
	
	/**
	 * Uses the same save path as saveTiffImage, plus flat-field tags. The enabled branch records a
	 * measured flag, the exposure and, on confocal systems, the confocal position. The disabled
	 * branch records an unmeasured flag, the integration time and the black-image minimum and
	 * maximum. Parameters of the branch not taken are ignored.
	 */
	public static void saveFFCTiffImage(
        // Base information for all tiff images 
        String fullPathFileName             ,
        ScannerImage image                  ,
        float objectiveMagnificationFactor  ,
        double pixelXInMicroMeters          ,
        double pixelYInMicroMeters          ,
        
        boolean bFlatFieldEnabled           ,
        
        // Parameters for flat field correction enabled
        float cameraExposureTimeInSec       ,
        float confocalPosition              ,
        
        // Parameters for flat field correction disabled
        float integrationTimeInSec          ,
        int blackImageMinDigitalValue       ,
        int blackImageMaxDigitalValue)
	throws Exception
	{
        if (null != image)
        {
            TiffImage tiffImage = new TiffImage();
            tiffImage.copy(image);
            
            _addResolutionTags(tiffImage, objectiveMagnificationFactor, pixelXInMicroMeters, pixelYInMicroMeters);
            
            // Preparing flat field correction tags (private tags 65408-65413)
            if (bFlatFieldEnabled)
            {
                // Flat field correction enabled  
                tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_ISMEASURED, TiffImageConstants.TIFF_TYPE_SHORT, (short)1));
                // Exposure is stored as a rational over 1000000, rounded to the nearest
                // microsecond by adding 0.5 before truncation: 0.0254 s gives 25400/1000000.
                // Because the int cast truncates toward zero, this rounding holds only for
                // non-negative times.
                tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_EXPOSURE, TiffImageConstants.TIFF_TYPE_RATIONAL, (int)(cameraExposureTimeInSec * 1000000.0 + 0.5), (long)1000000));
                    if (BaseApplication.getInstance().isConfocal())
                    {
                        // Keeps one decimal as a rational over 10: 37.46 becomes 374.6 + 0.5 =
                        // 375.1, which truncates to 375/10.
                        tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_LASER_POWER, TiffImageConstants.TIFF_TYPE_RATIONAL, (int)(confocalPosition * 10.0 + 0.5), (long)10));
                    }
            }
            else
            {
                // Flat field correction disabled
                tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_ISMEASURED, TiffImageConstants.TIFF_TYPE_SHORT, (short)0));
                // Integration time is stored as milliseconds over 1000: 0.12345 s gives 123.45 +
                // 0.5, which truncates to 123/1000.
                tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_FLATNESS, TiffImageConstants.TIFF_TYPE_RATIONAL, (int)(integrationTimeInSec * 1000.0 + 0.5), (long)1000));
                tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_XSHIFT, TiffImageConstants.TIFF_TYPE_SLONG, blackImageMinDigitalValue));
                tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_API_MODELED_FFC_YSHIFT, TiffImageConstants.TIFF_TYPE_SLONG, blackImageMaxDigitalValue));
            }
    
            TiffFileAttributesModel tiffImageAttributes = new TiffFileAttributesModel();
            tiffImageAttributes.setTransformPixelType(DataProcessor.DATATYPE_USHORT);
            tiffImageAttributes.setPhotometricInterpretation(FiveDImageConstants.ImagePhotometricInterp.PHOTOMETRIC_INTERP_MONOCHROME);
            tiffImage.save5DImage(image, null, fullPathFileName, tiffImageAttributes);
            tiffImage.close();
        }
	}
	
    /**
     * The destination is built from the fixed arguments 2560, 2160, 1, 1, 1 with unsigned-short
     * data, not from the source's size, and its channel-0 maximum comes from the current camera.
     * If FailedToAllocateMemoryException is raised by the constructor, the method returns null; if
     * it is raised later, the partly filled image is returned. Other runtime exceptions propagate.
     */
    public static ScannerImage cacheImage(FiveDImage fiveDImage)
    {
		ScannerImage cachedImage = null;
		try
		{
			cachedImage = new ScannerImage(2560, 2160, 1, 1, 1, DataProcessor.DATATYPE_USHORT);
			cachedImage.setFileChannelMaxValue(0, ICScanner.getSharedInstance().getCamera().getMaxDigitalValue());
			cachedImage.copy(fiveDImage);
			// The cast requires the reader to be a MemoryImageReader; getDataAtDomain then writes
			// the source pixels into this byte array.
			byte [] pixels = ((MemoryImageReader) cachedImage.getDataReaderObject()).getDataBuffer(0, 0, 0);
			fiveDImage.getDataAtDomain(new Region5D(0, 0, 0, 0, fiveDImage.getImageHeight() - 1), null, 0, pixels);
		} catch (FailedToAllocateMemoryException e)
		{
			e.printStackTrace();
		}

		return cachedImage;
    }

	/**
	 * Resolution in pixels per centimetre is magnification × 10000 divided by the pixel size in
	 * µm, truncated: magnification 20 with 6.5 µm pixels gives 200000 / 6.5 = 30769.23, stored as
	 * 30769/1. A zero pixel size divides to Infinity, which the int cast turns into
	 * Integer.MAX_VALUE.
	 */
	private static void _addResolutionTags(TiffImage tiffImage, float objectiveMagnificationFactor, double pixelXInMicroMeters, double pixelYInMicroMeters)
	{
		// X and Y resolution (rational)
		tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_X_RESOLUTION, TiffImageConstants.TIFF_TYPE_RATIONAL, (int) ((objectiveMagnificationFactor * 10000.0F) / pixelXInMicroMeters), 1L));
		tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_Y_RESOLUTION, TiffImageConstants.TIFF_TYPE_RATIONAL, (int) ((objectiveMagnificationFactor * 10000.0F) / pixelYInMicroMeters), 1L));
		tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_RESOLUTION_UNIT, TiffImageConstants.TIFF_TYPE_SHORT, (short) TiffImageConstants.TIFF_RESOLUTIONUNIT_CENTIMETER));	// resolution unit: CENTIMETER
		// Min and max sample value
		tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MIN_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, (short) 0));
		// (short) -1 has the bit pattern 0xFFFF, which reads as 65535 in an unsigned TIFF SHORT.
		tiffImage.addTagEntry(new IFDEntry(TiffImageConstants.TIFF_TAG_MAX_SAMPLE_VALUE, TiffImageConstants.TIFF_TYPE_SHORT, (short) -1));
	}
}
