package com.api.scripting;

import com.api.applications.boxer.config.ImageModeConfig;

/**
 * The image type names are resolved once, when the interface is initialized, from the indices in
 * ImageModeConfig, so getImagingMode values should be compared against these constants rather than
 * against literals.
 */
public interface IJyChannel {
        	// Image mode names
        	// The numerical indices of the image modes are defined in ImageModeConfig
        	String IMAGE_TYPE_2D = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D);
        	/**
        	 * Each constant maps one ImageModeConfig index to its name; adding a mode there needs
        	 * a matching constant here.
        	 */
        	String IMAGE_TYPE_2D_PSF_DECON = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D_PSF_DECON);
        	String IMAGE_TYPE_2D_REFL_DECON = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2D_REFL_DECON);
        	String IMAGE_TYPE_2_AND_HALF_D = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_2_AND_HALF_D);
        	String IMAGE_TYPE_SIGNAL_MAX = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_SIGNAL_MAX);
        	String IMAGE_TYPE_PHASE_CONTRAST = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_PHASE_CONTRAST);
        	String IMAGE_TYPE_DIC = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_DIC);
        	String IMAGE_TYPE_3D = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_3D);
        	String IMAGE_TYPE_3D_DECONVOLUTION = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_3D_DECONVOLUTION);        	
        	/**
        	 * The list must be kept in step with the image types defined in ImageModeConfig.
        	 */
        	String IMAGE_TYPE_FLAT_PHASE = ImageModeConfig.getImageTypeNameByIndex(ImageModeConfig.IMAGE_TYPE_FLAT_PHASE);        	

 // ********************************************************************************
    // Channel definition
    // ********************************************************************************

    // Channel name ("DAPI", "FITC", ...)
    String getName();
    
    // Channel label displayed in GUI ("Channel 1", "Channel 2", ...)
    String getLabel();
    
    // Wavelength pair (e.g. "360/460")
    String getWavelengthPair();

    // Wavelength pair (e.g. "P:DAPI", "EX:360,EM:460", "P:DAPI,EX:360,EM:460")
    String getWavelengthPair(boolean includeMonoName);
        
    // Name of the component (beamsplitter) used to select this channel.
    // E.g. "14/11chroic"
    String getPolychroicName();

    // Name of the excitation component (e.g. "400/11")
    String getExcitationFilterName();
    
    // Name of the emission component (e.g. "515/45")
    String getEmissionFilterName();
    
    // Exposure time in msec
    double getExposureTime_msec();
    
    // H-WAF offset of this channel
    double getHwafOffset();

    // Opening of aperture
    boolean getOpenAperture();
    
    // Laser power of this channel in percent
	int getLaserPower();
	
	// Opening of aperture in rows
    int getApertureRows();
    
    // Image mode
    String getImagingMode();
    
    // Z-section height in microns
    double getZSection();
    
    // Change of focus position between Z-sections of this channel
    double getZStep();
    
    // Number of Z-slices
    int getZSlice();
    
    // Focus offset from global focus in microns
    double getFocusOffset();

    
    /**
     * Indent sets the nesting depth of the printed text.
     */
    void print(int indent);
}
