package com.api.applications.boxer.data.imagestack;

/**
 * String keys for the property maps passed between XDCE processing steps; changing a value breaks
 * any reader still using the old key.
 */
public class XDCEManagerConstants {

    // --------------------------------------------------------------------------
    // XDCE daisy chain processing keys
    // ---------------------------------------------------------------------------
    public static final String CURRENT_DECON_JOB_KEY = "deconvolutionJob";
    /**
     * Keys for the current status, z index, tiff and image stack of the step being processed.
     */
    public static final String CURRENT_STATUS_KEY = "currentStatus";
    public static final String CURRENT_Z_KEY = "currentZIndex";
    public static final String CURRENT_TIFF_KEY = "currentTiff";
    public static final String CURRENT_TIFF_SAVED_SUCCESSFUL_KEY = "success";
    public static final String CURRENT_IMAGE_STACK_KEY = "imagestack";
    public static final String CURRENT_DECON_JOB_STACK_KEY = "3ddeconvolutionStack";
    public static final String CURRENT_DECON_JOB_IMAGE_KEY = "3ddeconvolutionImage";

    //these are for constants for the XDCE file name
    public static final String XDCE_PATH_KEY = "xdcepath";
    public static final String XDCE_NAME_KEY = "xdcename";
    public static final String XDCE_FILE_KEY = "xdcefile";
    public static final String XDCE_WRITE_REQUEST = "xdce_write";
    /**
     * File extension appended to XDCE output names.
     */
    public static final String XDCE_SUFFIX = ".xdce";

    //these are used to carry boolean options for the XDCE
    public static final String XDCE_COPYXDCE_KEY = "copyxdce";          //job
    /**
     * Entries marked job, host or INTERNAL show which side the option belongs to.
     */
    public static final String XDCE_TIMESERIES_KEY = "timeseries";      //job
    public static final String XDCE_PERFTIMEPOINTS_KEY = "performance_times";      //host
    public static final String XDCE_DESTFOLDER_KEY = "destfolder";      //host
    public static final String XDCE_ADDTOBATCH_KEY = "addtobatch";      //host
    public static final String XDCE_SINGLEIMAGE_KEY = "singleimage";    //host
    public static final String XDCE_RUNREPORTS_KEY = "runreports";      //host
    public static final String XDCE_CELLPROFILER_KEY = "runcellprofiler";//host
    /**
     * INTERNAL keys are filled in during processing rather than supplied as options.
     */
    public static final String XDCE_SAVETIFF_KEY = "savetiff";          //INTERNAL
    public static final String XDCE_TIFFPATH_KEY = "tiffpath";          //INTERNAL

    // imaging mode to store in the IXDCESpecs object
    public static final String XDCE_TIFFIMAGINGMODE_KEY = "imagingMode";

    // pixel size to store in the IXDCESpecs object
    public static final String XDCE_TIFF_CAMERABINNING_KEY = "cameraBinning";

    // obj mag to store in the IXDCESpecs object
    public static final String XDCE_TIFF_MAGNIFICATION_KEY = "objectiveMagnification";

    // ccd size microns x to store in the IXDCESpecs object
    public static final String XDCE_TIFF_CCDXMICRONS_KEY = "ccdXInMIcrons";

    // ccd size microns y to store in the IXDCESpecs object
    public static final String XDCE_TIFF_CCDYMICRONS_KEY = "ccdYInMicrons";

    /**
     * The key value differs from the constant name, so readers must use the constant.
     */
    public static final String XDCE_RUN_FOLLOW_ON_PROTOCOL = "runReviewScan";
}
