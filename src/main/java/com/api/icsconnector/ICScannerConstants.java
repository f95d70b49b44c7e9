package com.api.icsconnector;

/**
 * Shared numeric and protocol constants. Several groups are integer codes whose values, not names,
 * must match what the other side of the protocol expects.
 */
public class ICScannerConstants
{
	// C A M E R A ||| C O N S T A N T S
	//
	// the max size of the camera buffer, in bytes
	public static final int  MAX_BUFFER_SIZE = 5529600;
		
	/**
	 * This constant defined the maximum value that can be represented as an unsigned 8 bit number, which is a reflection of canonical 
	 * color representations for RGB values and intensity values for images.
	 * <p>
	 */
	public static final int MAX_UNSIGNED_BYTE_VALUE = 255;
	
	/**
	 * This constant defined the maximum value that can be represented as an unsigned short, which is a reflection of an 8 bit camera or canonical 
	 * color representations for RGB values and intensity values for images (It's identical to the MAX_UNSIGNED_BYTE_VALUE).
	 * <p>
	 */
	public final static int MAX_8_BIT_UNSIGNED_SHORT_VALUE = 255;
	
	/**
	 * This constant defined the maximum value that can be represented as an unsigned short, which is a reflection of a 12 bit camera or canonical 
	 * color representations for RGB values and intensity values for images (It's 1 less than 4096).
	 * <p>
	 */
	public final static int MAX_12_BIT_UNSIGNED_SHORT_VALUE = 4095;
	
	/**
	 * This constant defined the maximum value that can be represented as an unsigned short, which is a reflection of a 16 bit camera or canonical 
	 * color representations for RGB values and intensity values for images.
	 * <p>
	 */
	public final static int MAX_16_BIT_UNSIGNED_SHORT_VALUE = 65535;
	
	//
	// end C A M E R A ||| C O N S T A N T S	

	//
    // A P E R T U R E
    //
    public static final int CONVENTIONAL_APERTURE = 0;

	// Z - S T A C K    S E T T I N G S
	// 
	public static final int SIGNAL_MAX_Z_SLICES        = 3;
	/**
	 * The Z-stack limits are counts of slices.
	 */
	public static final int PHASE_IMAGE_MAX_Z_SLICES   = 3;

    /***************************************************************************
     * PanelScan Defines
     **************************************************************************/
    public static final int PS_IMAGE_2D            = 0;
    /**
     * The panel scan image types are distinct integer codes, so a new type needs an unused value.
     */
    public static final int PS_IMAGE_OAI           = 1;
    public static final int PS_IMAGE_ZSTACK        = 2;
    public static final int PS_IMAGE_NONE          = 3;
    public static final int PS_MC_ZSTACK           = 4;
    public static final int PS_IMAGE_PROJECTION    = 5;
    
    public static final double LAF_FILTER_WIDTH_FACTOR = 1.0;

    /**
     * -1 marks a status that has not been determined yet, kept apart from the non-negative
     * results.
     */
    public static final int POLYCHROIC_OPTIMIZE_STATUS_UNKNOWN  = -1;
    public static final int POLYCHROIC_OPTIMIZE_STATUS_NORMAL   = 0;
    public static final int POLYCHROIC_OPTIMIZE_STATUS_WARN     = 1;	// need to optimize polychroic

    public static final int TLED_MODE_OFF       = 0;
    public static final int TLED_MODE_ON        = 1;
    public static final int TLED_MODE_TRIGGERED = 2;
    
    public static final int SHUTTER_MODE_NONE   = 0; // no shutters
    public static final int SHUTTER_MODE_LAMP   = 1; // lamp shutter
    public static final int SHUTTER_MODE_TLED   = 2; // TLED shutter
    public static final int SHUTTER_MODE_BOTH   = 3; // both the lamp shutter and the TLED are controlled using shutters.
    
    // System responsiveness criteria
    public static final Double MIN_EXPOSURE_TIME_FOR_OAI_SCAN_SEC = 0.09;

    // Flat field calibration expires after this time
    public static final long FLAT_FIELD_CALIBRATION_EXPIRED_TIME_MSECS = 1000*60*60*24*7;
    // 1000*60*60*24 = # of msecs in a day...so one week...

    public static final double STAGE_VELOCITY      = 40000.0;

    /**
     * The terminating character is the line feed, which is the last character of both terminators
     * below.
     */
    public static final char   CWX_TERM_CHAR               = '\n';  // term character
    public static final String CWX_LINE_TERMINATOR         = "\r\n";
    /**
     * As a Java literal this is a backslash followed by CR LF, three characters in all.
     */
    public static final String CWX_COMMAND_TERMINATOR      = "\\\r\n";

    /**
     * A response starting with this prefix is treated as an error.
     */
    public static final String CWX_ERROR_PREFIX            = "!";
    
} // end class ICScannerConstants
