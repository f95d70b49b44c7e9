package com.api.image;

/**
 * Constants used by the <code>FiveDImage</code> class and its related
 * objects.
 *
 * @see com.api.image.FiveDImage
 */
public interface FiveDImageConstants
{
    /**
     * Number of dimensions of the image.
     */
    public final static int IF_NUM_DIMENSIONS = 3;

    /**
     * X reference id (0).
     */
    public final static int IF_REF_X = 0;

    /**
     * Y reference id (1).
     */
    public final static int IF_REF_Y = 1;

    /**
     * Z reference id (2).
     */
    public final static int IF_REF_Z = 2;


    /**
     * Maximum supported image channels
     */
    public final static int MAX_SUPPORTED_CHANNELS = 15;


    // Pixel Size Unit
    //
    /** Pixel size measurement is unknown */
    public final static int IF_PIXELSIZE_UNIT_UNKNOWN = -1;
    /** Pixel size measurement is in pixels */
    public final static int IF_PIXELSIZE_UNIT_PIXELS = 0;
    /** Pixel size measurement is in millimeters */
    public final static int IF_PIXELSIZE_UNIT_MILLIMETERS = 1;
    /** Pixel size measurement is in micrometers */
    public final static int IF_PIXELSIZE_UNIT_MICROMETERS = 2;
    /** Pixel size measurement is in nanometers */
    public final static int IF_PIXELSIZE_UNIT_NANOMETERS = 3;


    // Temporal units.
    //
    /** Temporal units are unknown */
    public final static int IF_TEMPORAL_UNIT_UNKNOWN = -1;
    /** Temporal units are seconds */
    public final static int IF_TEMPORAL_UNIT_SECONDS = 0;
    /** Temporal units are milliseconds */
    public final static int IF_TEMPORAL_UNIT_MILLISECONDS = 1;

    /**
     * Default Gamma value.  A gamma value of 1.0 means that the image
     * pixel values were not corrected.
     */
    public final static float IF_DEFAULT_GAMMA = 1.0f;


    /**
     * Image coloring methods used in single channel images.
     */
    public enum SingleChannelColoringMethod
    {
        /**
         * The enum order defines ordinal(); reordering the values changes any stored or compared
         * ordinals.
         */
        SINGLE_CHANNEL_COLORING_CLOSEST_WAVELENGTH,
        SINGLE_CHANNEL_COLORING_GREYSCALE
    };

    /**
     * Image coloring methods used in multi-channel images
     */
    public enum MultiChannelColoringMethod
    {
        /**
         * Its ordinal is 0; new values should be added at the end so existing ordinals stay the
         * same.
         */
        MULTI_CHANNEL_COLORING_CLOSEST_WAVELENGTH,

        // Color applied with blue, green, and red channels and colors and
        // all others turned off.
        //
        MULTI_CHANNEL_COLORING_B_G_R_OFF

    };

    /**
     * Photometric interpretation values representing the color space
     * of pixel data.
     *
     * @see com.api.image.formats.FileFormat
     */
    public enum ImagePhotometricInterp
    {
        /**
         * Photmetric interpretation is not known.
         */
        PHOTOMETRIC_INTERP_UNKNOWN,

        /**
         * Black and white image
         */
        PHOTOMETRIC_INTERP_MONOCHROME,


        /**
         * Black and white image where 1 is black and 0 is white(opposite
         * of normal interpretation).
         */
        PHOTOMETRIC_INTERP_BW,


        /**
         * A greyscale or color map image.
         */
        PHOTOMETRIC_INTERP_COLORMAP,


        /**
         * RGB source image data.
         */
        PHOTOMETRIC_INTERP_RGB
    }
}
