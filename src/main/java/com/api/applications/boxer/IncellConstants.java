package com.api.applications.boxer;

/**
 * All the BoxerGUI Constants
 *
 */
public interface IncellConstants {
    String APP_COPYRIGHT = "2010-2017";    // The copyright date range.
    /**
     * The simulator ID is defined as this value plus one, so the two IDs stay adjacent.
     */
    int ACQUISITION_APP_ID = 51684;         //Application ID constant for acquisition applications
    /**
     * Always one above ACQUISITION_APP_ID, i.e. 51685.
     */
    int SIMULATOR_APP_ID = ACQUISITION_APP_ID + 1; //Application ID constant for simulators
    String COMPANY_FOLDER_NAME = "Example Labs"; // The name used for a folder within a user folder for the company's products;
    String COMPANY_NAME = "Example Labs"; // The name used to designate values regarding the company
    String GE_USER_NAME = "username"; //The indicated user name
    String GE_ACCESS_NAME = "access"; //The key for access role
    String GE_ACCESS_ROLE_ADMINISTRATOR = "Administrator"; //The key for access role
    String GE_ACCESS_ROLE_DEVELOPER = "Developer"; //The key for access role
    String GE_ACCESS_ROLE_ANALYST = "Analyst"; //The key for access role
    String GE_ACCESS_ROLE_SERVICE = "Service"; //The key for access role
    String GE_ACCESS_ROLE_DEFAULT = "Default"; //The key for access role

    /**
     * Protocol lock states are ints 0 to 3, with 0 meaning unknown.
     */
    int CURRENT_PROTOCOL_TYPE_UNKNOWN = 0; //The value for unknown locked state
    int CURRENT_PROTOCOL_TYPE_LOCKED_BY_ADMIN = 1; //The value for protocol locked by Admin
    int CURRENT_PROTOCOL_TYPE_UNLOCKED_BY_ADMIN = 2; //The value for protocol unlocked by Admin
    int CURRENT_PROTOCOL_TYPE_DEFINED_BY_NONE_ADMIN_USER = 3; //The value for protocol defined by none admin user
    /**
     * HASH_A and HASH_B match the values Boolean.hashCode returns for true and false, and 31 is
     * the usual multiplier.
     */
    int HASH_A = 1231; //A constant value used to generate Hash key
    int HASH_B = 1237; //A constant value used to generate Hash key
    int HASH_P = 31; //A constant value used to generate Hash key
    /**
     * Plate footprint in micrometres, i.e. 127.76 mm by 85.48 mm.
     */
    double SBS_PLATE_SIZE_X_UM = 127760; //SBS Standard microtiter plate size in X direction.
    double SBS_PLATE_SIZE_Y_UM = 85480;  //SBS Standard microtiter plate size in Y direction.
    /**
     * Refractive indices are dimensionless and depend on the substrate material.
     */
    double RFI_PLASTIC = 1.5800;  //The RFI of plastic substrate.
    double RFI_POLYSTYRENE = 1.5914;  //The RFI of polystyrene substrate.
    double RFI_GLASS = 1.5150;  //The RFI of glass substrate.
    double RFI_CYCLOOLEFIN = 1.5330;  //The RFI of cyclicolefin substrate.
    double RFI_POLYCARBONATE = 1.5849;  //The RFI of polycarbonate substrate.
    double RFI_PMMA = 1.4914;  //The RFI of polymethylmetacrylate substrate.
    String MILLIMETER = "mm";
    /**
     * Unicode escapes keep the micro sign independent of the source file encoding.
     */
    String MICRON = "\u00B5m";
    String NANOMETER = "nm";
    String MILLILITER = "ml";
    String MICROLITER = "\u00B5l";
    String NANOLITER = "nl";
    String SQUARED = "\u00B2";  // superscript 2
    String LAMBDA = "\u03BB";
    
    // Identifier Tags and their values
    String IDENTIFIER_TAG_VERSION_NUM = "1.1"; // The identifier tags version number. 
    
    //Acquisition top right corner button tool tips
    String SETUP_BUTTON_TOOLTIP = "Setup an acquisition protocol. Acquire images interactively.";
    /**
     * The tooltips below are plain strings; those starting with <HTML> are rendered as HTML by
     * Swing.
     */
    String SCANNING_BUTTON_TOOLTIP = "View the active scan.";
    String REVIEW_BUTTON_TOOLTIP = "View images from a previous scan or from a scan in progress.";
    String RESULTS_BUTTON_TOOLTIP = "View results from a review scan analysis.";
    
    //Scan point parameter tool tip strings
     String TARGET_TEMP_TOOLTIP =   
        "<HTML>The target temperature of the microtiter plate. The corresponding heater set points are approximated from a thermal model involving heat transfer between "+
        "<BR>the bottom heater, the lid heater, the microtiter plate, and the target temperature."+
        "<BR>The actual temperature of the plate depends on the thermal properties of the microtiter plate and is therefore unknown."+
        "<BR>The typical time for temperature stabilization of the heaters is 30-60 minutes.";
    /**
     * Swing renders this text as HTML because it starts with <HTML>.
     */
    String LINK_3D_TOOLTIP =
        "<HTML>When selected, use the same 3D scan parameters for all appropriate channels.";
    /**
     * Explains how each autofocus mode chooses its Z offsets.
     */
    String AUTO_OFFSET_TOOLTIP = 
        "<HTML>Automatically determine the Z offset(s) between the AF result and the plane of best focus." +
        "<BR>Different AF methods will need different Z offsets, and the behavior of this procedure will depend on the AF settings.<BR>"+
        "<BR>Auto Offset Methods:<UL>"+
        "<LI>Laser AF only: start with laser AF and then use software AF to determine the Z offset(s) needed to achieve focus.<BR>"+
        "<LI>Software AF First wavelength: move to the known Z position and then use software AF to determine the focal plane of the first wavelength."+
        "<BR>Next, use software AF to determine the Z offset(s) of the remaining wavelengths. The first wavelength's shift will always be zero.<BR>"+
        "<LI>Software AF Every wavelength: set all Z offsets to 0.<BR>" +
        "<LI>Laser & Software AF First wavelength: similar to LAF only, but the first wavelength's shift will always be set to zero.<BR>" +
        "<LI>Laser & Software AF Every wavelength: set all Z offsets to 0.</UL></HTML>";
    
    // Expected minimum versions of ICS being used by the various imagers.
    int MIN_ICS_VERSION_MARK2  = 25978; // - mark2
    /**
     * Most imagers share the same minimum ICS version.
     */
    int MIN_ICS_VERSION_MAHI  = 25978; // - mahi
    int MIN_ICS_VERSION_BLINK  = 25978; // - blink
    int MIN_ICS_VERSION_BLUEFIN  = 25978; // - bluefin
    int MIN_ICS_VERSION_BOXER  = 25978; // - boxer
    /**
     * Lynx and BearCub accept an older minimum ICS version than the IN Cell imagers.
     */
    int MIN_ICS_VERSION_LYNX  = 25482; // - lynx
    int MIN_ICS_VERSION_BEARCUB  = 25482; // - bearcub

}
